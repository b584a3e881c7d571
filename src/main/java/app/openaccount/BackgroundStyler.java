/*
 * Swaps the backgrounds of form fields on many screens between a white and a red drawable, and
 * each field also gets one of four shape variants. The methods that take an id and a state look
 * the view up in the given Activity and pick that field's shape, sometimes using extra flags. They
 * then call setThemedBackground or setThemedBackgroundWithPadding, where a state of true means red
 * and false means white. The methods that take only an Activity (plus flags) reset a whole
 * screen's fields to white by calling setWhiteBackground directly. Both colours get their drawable
 * from whiteDrawableOf or redDrawableOf, so a shape string those mappers don't know falls back to
 * the plain land drawable. The class has no fields, and each call acts only on the views passed in
 * or looked up during that call.
 */
package app.openaccount;

import android.app.Activity;
import android.os.Build;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.solsanex.openaccount.R;

/**
 * 画面フィールドの背景（白／赤）を切り替えるユーティリティ。
 *
 * <p>引数:</p>
 * <ul>
 *   <li>id         … 対象 View のリソースID</li>
 *   <li>activity   … 対象画面の Activity（findViewById 用）</li>
 *   <li>state      … true なら赤テーマ、false なら白テーマ</li>
 *   <li>extState   … 背景の形状（"land" / "landLine" / "lower" / "frame"）</li>
 * </ul>
 */
public class BackgroundStyler {

    // ===== 白 / 赤 背景の切り替え =====

    /** state が true なら View に赤背景、false なら白背景を設定する。 */
    private static void setThemedBackground(View view, boolean state, String extState) {
        // Only state chooses the colour, and the shape string is passed through unchanged. A
        // caller that flips state on the same view with the same shape therefore gets matching red
        // and white variants; for example, state false with "lower" ends at bg_low_half_white.
        if (state) {
            setRedBackground(view, extState);
        } else {
            setWhiteBackground(view, extState);
        }
    }

    /** state が true なら TextView にパディング付きの赤背景、false なら白背景を設定する。 */
    private static void setThemedBackgroundWithPadding(View view, boolean state, String extState, Activity activity) {
        // Same split as setThemedBackground, but both branches cast the view to TextView and add
        // padding scaled by display density. The view passed here must therefore be a non-null
        // TextView.
        if (state) {
            setRedBackgroundWithPadding(view, extState, activity);
        } else {
            setWhiteBackgroundWithPadding(view, extState, activity);
        }
    }

    // ===== 共通ヘルパ =====

    /** extState に対応する白背景の描画リソースIDを返す。 */
    private static int whiteDrawableOf(String extState) {
        // Matching is exact and case-sensitive. Because the literal's equals is called, a null
        // extState is tolerated, and null, "land", "white" or any other string all reach the
        // default bg_land_white.
        if ("landLine".equals(extState)) {
            return R.drawable.bg_land_white_line;
        } else if ("lower".equals(extState)) {
            return R.drawable.bg_low_half_white;
        } else if ("frame".equals(extState)) {
            return R.drawable.bg_frame_white;
        } else {
            return R.drawable.bg_land_white;
        }
    }

    /** extState に対応する赤背景の描画リソースIDを返す。 */
    private static int redDrawableOf(String extState) {
        // Matches whiteDrawableOf shape for shape, so a field keeps its outline when it turns red.
        // Any unmatched value, including null, returns bg_land_red.
        if ("landLine".equals(extState)) {
            return R.drawable.bg_land_red_line;
        } else if ("lower".equals(extState)) {
            return R.drawable.bg_low_half_red;
        } else if ("frame".equals(extState)) {
            return R.drawable.bg_frame_red;
        } else {
            return R.drawable.bg_land_red;
        }
    }

    // ===== 画面固有のディスパッチ =====

    public static void setDenyEmailBackground(int id, Activity activity, boolean state) {
        // Toggles a single field: the id both finds the view and selects its shape in the switch
        // below. An id with no case is looked up but left unchanged.
        View view = activity.findViewById(id);
        // If the field is not in the current layout, the call returns quietly instead of failing
        // later in the switch.
        if (view == null) return;
        switch (id) {
            // lytDenyGuide uses the lower shape both here and in setDenyEmailBackgrounds, so
            // toggling it keeps the outline the reset gave it.
            case R.id.lytDenyGuide:
                setThemedBackground(view, state, "lower");
                break;
            case R.id.lytEmail:
                setThemedBackground(view, state, "land");
                break;
        }
    }

    /**
     * Resets this screen by turning both fields white with the same shapes the toggle above uses.
     * A missing view is skipped, because the instanceof checks in setWhiteBackground reject null.
     */
    public static void setDenyEmailBackgrounds(Activity activity) {
        setWhiteBackground(activity.findViewById(R.id.lytEmail), "land");
        setWhiteBackground(activity.findViewById(R.id.lytDenyGuide), "lower");
    }

    /**
     * cardType is read only for lytCardCash and lytRomanAlphabet, and it must be non-null for
     * those two ids because equals is called on it.
     */
    public static void setCardSelectBackground(int id, Activity activity, boolean state, String cardType) {
        View view = activity.findViewById(id);
        if (view == null) return;
        switch (id) {
            case R.id.lytCardCash:
                // Exactly one of the two card fields gets the lower shape for cardType "1" or "2",
                // and any other value leaves both as land. For "2", lytCardCash is lower and
                // lytRomanAlphabet is land; for "1", it is the other way round; for "3", both are
                // land.
                if (cardType.equals("2")) {
                    setThemedBackground(view, state, "lower");
                } else {
                    setThemedBackground(view, state, "land");
                }
                break;
            case R.id.lytRomanAlphabet:
                if (cardType.equals("1")) {
                    setThemedBackground(view, state, "lower");
                } else {
                    setThemedBackground(view, state, "land");
                }
                break;
            // lytEtcCard and lytDemand always use land in this toggle, whatever cardType holds,
            // while setCardOptionBackgrounds picks their reset shape from its own flags.
            case R.id.lytEtcCard:
            case R.id.lytDemand:
                setThemedBackground(view, state, "land");
                break;
            case R.id.lytEdtDriverLicense:
                setThemedBackground(view, state, "lower");
                break;
        }
    }

    public static void setFundTypeBackground(int id, Activity activity, boolean state, List<TextView> checkBoxList) {
        View view = activity.findViewById(id);
        if (view == null) return;
        switch (id) {
            case R.id.lytCont:
            case R.id.lytDirect:
                setThemedBackground(view, state, "lower");
                break;
            // For this id the looked-up view itself is not restyled. Only its companion
            // lytDpFundTypeOther and the check-box rows change, so the null check above just
            // decides whether anything happens. checkBoxList must be non-null here, and any null
            // entry in it is skipped by the instanceof chain.
            case R.id.lytDpFundType:
                setThemedBackground(activity.findViewById(R.id.lytDpFundTypeOther), state, "lower");
                for (TextView tv : checkBoxList) {
                    setThemedBackground(tv, state, "landLine");
                }
                break;
            // lytDpurpose also restyles its message row, its other row and every check box rather
            // than itself. Each gets the shape setPurposeBackgrounds uses for it on reset:
            // landLine for the message row and check boxes, land for the other row.
            case R.id.lytDpurpose:
                setThemedBackground(activity.findViewById(R.id.lytDpurposeMsg), state, "landLine");
                setThemedBackground(activity.findViewById(R.id.lytDpurposeOther), state, "land");
                for (TextView tv : checkBoxList) {
                    setThemedBackground(tv, state, "landLine");
                }
                break;
        }
    }

    /**
     * annualIncomeEnable is read only for lytSavingDeposit; every other case ignores it.
     */
    public static void setIncomeBackground(int id, Activity activity, boolean state, boolean annualIncomeEnable) {
        View view = activity.findViewById(id);
        if (view == null) return;
        switch (id) {
            case R.id.lytHouse:
            case R.id.lytSameLivingPerson:
            case R.id.lytMarital:
            case R.id.lytTotalLoan:
            case R.id.lytStartLiving:
                setThemedBackground(view, state, "land");
                break;
            // lytLoan also switches its message row lytLoanMsg, so the pair always shows the same
            // colour.
            case R.id.lytLoan:
                setThemedBackground(view, state, "land");
                setThemedBackground(activity.findViewById(R.id.lytLoanMsg), state, "land");
                break;
            case R.id.lytAnnualIncome:
                setThemedBackground(view, state, "lower");
                break;
            // When annualIncomeEnable is true, lytSavingDeposit uses land and lytAnnualIncome has
            // the lower shape. When it is false, lytSavingDeposit is lower itself. This is the
            // same choice setLoanBackgrounds makes on reset through dbSocietyFlg.
            case R.id.lytSavingDeposit:
                if (annualIncomeEnable) setThemedBackground(view, state, "land");
                else setThemedBackground(view, state, "lower");
                break;
        }
    }

    /**
     * Here id selects a group, not a view: 1 restyles the whole card-type list, 2 restyles the
     * credit-card selection pair, and any other value does nothing. Every view sent to the padded
     * variant must be a TextView present in the layout, because that path casts it without
     * checking.
     */
    public static void setCardTypeBackgrounds(int id, Activity activity, boolean state, boolean typeOricoCm, boolean typeCashSeparate) {
        if (1 == id) {
            // The card entries and group titles get a padding of 15 density-independent pixels on
            // top of their land or landLine drawable. The message rows from lytOrientMsg onward
            // use the plain variant, which sets no padding.
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType01), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType02), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType03), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType04), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType06), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType07), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType08), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType09), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType13), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType15), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType17), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType18), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtTypeOrientTitle), state, "landLine", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtTypeMultipleFuncTitle), state, "landLine", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtTypeOrdinaryTitle), state, "landLine", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtTypeGoldTitle), state, "landLine", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtOricoSeparateTitle), state, "landLine", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtTypeGoldSeparateTitle), state, "landLine", activity);
            setThemedBackground(activity.findViewById(R.id.lytOrientMsg), state, "landLine");
            setThemedBackground(activity.findViewById(R.id.txtCardTypeMsg01), state, "landLine");
            setThemedBackground(activity.findViewById(R.id.txtCardTypeMsg02), state, "landLine");
            setThemedBackground(activity.findViewById(R.id.txtCardTypeMsg03), state, "landLine");
            // txtCardTypeMsg07 and txtOricoCmMsg each take landLine when their flag is true and
            // lower when it is false, the same rule setCardTypeListBackgrounds uses on reset. For
            // example, typeCashSeparate false with state true gives txtCardTypeMsg07
            // bg_low_half_red.
            View cashSepView = activity.findViewById(R.id.txtCardTypeMsg07);
            if (typeCashSeparate) setThemedBackground(cashSepView, state, "landLine");
            else setThemedBackground(cashSepView, state, "lower");
            View oricoCm = activity.findViewById(R.id.txtOricoCmMsg);
            if (typeOricoCm) setThemedBackground(oricoCm, state, "landLine");
            else setThemedBackground(oricoCm, state, "lower");
            setThemedBackground(activity.findViewById(R.id.txtCardTypeMsg08), state, "land");
            setThemedBackground(activity.findViewById(R.id.txtCardTypeMsg10), state, "land");
            setThemedBackground(activity.findViewById(R.id.txtAnnualFee1), state, "land");
            // Among the fee and message rows of group 1, only txtAnnualFee2 uses lower; the other
            // fee and message rows keep land.
            setThemedBackground(activity.findViewById(R.id.txtAnnualFee2), state, "lower");
        } else if (2 == id) {
            // Group 2 touches only the selection image and the selection row.
            // setCardTypeListBackgrounds whitens both of them along with all of group 1.
            setThemedBackground(activity.findViewById(R.id.lytSelectCreditCardImg), state, "land");
            setThemedBackground(activity.findViewById(R.id.lytSelectCreditCard), state, "lower");
        }
    }

    /**
     * Resets both remittance blocks (the lytMt* and lytLd* rows) and every check box in the list
     * to white. checkBoxList must be non-null, and each TextView in it gets landLine.
     */
    public static void setRemittanceBackgrounds(Activity activity, List<TextView> checkBoxList) {
        setWhiteBackground(activity.findViewById(R.id.lytMtSendDealPurposeMsg), "land");
        setWhiteBackground(activity.findViewById(R.id.lytMtSendDealPurposeOther), "land");
        setWhiteBackground(activity.findViewById(R.id.lytMtRecDealPurposeMsg), "land");
        setWhiteBackground(activity.findViewById(R.id.lytMtRecDealPurposeOther), "land");
        setWhiteBackground(activity.findViewById(R.id.lytMtFrequency), "land");
        setWhiteBackground(activity.findViewById(R.id.lytMtAmount), "land");
        setWhiteBackground(activity.findViewById(R.id.lytMtCountry), "land");
        // lytMtCountry gets land at the line above, while its three name rows get landLine.
        // setCountryBackgrounds, and the lytMtCountry case of setDealPurposeBackgrounds, use
        // landLine for all four, so whichever reset runs last decides lytMtCountry's shape.
        setWhiteBackground(activity.findViewById(R.id.lytMtCountryName), "landLine");
        setWhiteBackground(activity.findViewById(R.id.lytMtCountryNameSelect), "landLine");
        setWhiteBackground(activity.findViewById(R.id.lytMtCountryNameSelectLine), "landLine");
        setWhiteBackground(activity.findViewById(R.id.lytMtFundTypeOther), "lower");

        setWhiteBackground(activity.findViewById(R.id.lytLdReasonUse), "land");
        setWhiteBackground(activity.findViewById(R.id.lytLdFrequency), "land");
        setWhiteBackground(activity.findViewById(R.id.lytLdAmount), "land");
        // Both fund-type other rows use the lower shape, the same shape the matching cases in
        // setDealPurposeBackgrounds toggle them with.
        setWhiteBackground(activity.findViewById(R.id.lytLdFundTypeOther), "lower");
        for (TextView tv : checkBoxList) {
            setWhiteBackground(tv, "landLine");
        }
    }

    /**
     * lytMileageName toggles with land and lytMileageNum with lower, the shapes
     * setMileageBackgrounds applies on reset.
     */
    public static void setMileageBackground(int id, Activity activity, boolean state) {
        View view = activity.findViewById(id);
        if (view == null) return;
        switch (id) {
            case R.id.lytMileageName:
                setThemedBackground(view, state, "land");
                break;
            case R.id.lytMileageNum:
                setThemedBackground(view, state, "lower");
                break;
        }
    }

    public static void setMileageBackgrounds(Activity activity) {
        setWhiteBackground(activity.findViewById(R.id.lytMileageName), "land");
        setWhiteBackground(activity.findViewById(R.id.lytMileageNum), "lower");
    }

    /**
     * Only lytTrans and lytLarge are handled: lytTrans uses land and lytLarge uses lower, and any
     * other id is looked up and ignored.
     */
    public static void setTransBackground(int id, Activity activity, boolean state, List<TextView> checkBoxList) {
        View view = activity.findViewById(id);
        if (view == null) return;
        switch (id) {
            case R.id.lytTrans:
                setThemedBackground(view, state, "land");
                break;
            case R.id.lytLarge:
                setThemedBackground(view, state, "lower");
                break;
        }
    }

    /**
     * Resets the purpose screen with the shapes setFundTypeBackground toggles: lower for lytCont,
     * lytDirect and lytDpFundTypeOther, and landLine for the message row and each check box.
     * checkBoxList must be non-null.
     */
    public static void setPurposeBackgrounds(Activity activity, List<TextView> checkBoxList) {
        setWhiteBackground(activity.findViewById(R.id.lytCont), "lower");
        setWhiteBackground(activity.findViewById(R.id.lytDirect), "lower");

        setWhiteBackground(activity.findViewById(R.id.lytDpurposeMsg), "landLine");
        setWhiteBackground(activity.findViewById(R.id.lytDpurposeOther), "land");
        setWhiteBackground(activity.findViewById(R.id.lytDpFundTypeOther), "lower");
        for (TextView tv : checkBoxList) {
            setWhiteBackground(tv, "landLine");
        }
    }

    /**
     * dbSocietyFlg decides which row ends with the lower shape. True gives lytSavingDeposit land
     * and lytAnnualIncome lower; false gives lytSavingDeposit lower and leaves lytAnnualIncome
     * untouched.
     */
    public static void setLoanBackgrounds(Activity activity, boolean dbSocietyFlg) {
        setWhiteBackground(activity.findViewById(R.id.lytMarital), "land");
        setWhiteBackground(activity.findViewById(R.id.lytSameLivingPerson), "land");
        setWhiteBackground(activity.findViewById(R.id.lytHouse), "land");
        setWhiteBackground(activity.findViewById(R.id.lytStartLiving), "land");
        setWhiteBackground(activity.findViewById(R.id.lytLoan), "land");
        setWhiteBackground(activity.findViewById(R.id.lytLoanMsg), "land");
        setWhiteBackground(activity.findViewById(R.id.lytTotalLoan), "land");
        if (dbSocietyFlg) {
            setWhiteBackground(activity.findViewById(R.id.lytSavingDeposit), "land");
            setWhiteBackground(activity.findViewById(R.id.lytAnnualIncome), "lower");
        } else {
            setWhiteBackground(activity.findViewById(R.id.lytSavingDeposit), "lower");
        }
    }

    /**
     * Whitens both card-type groups in one pass, undoing what setCardTypeBackgrounds changes for
     * selector 1 and selector 2. The padded calls need each of those ids to be a TextView present
     * in the layout.
     */
    public static void setCardTypeListBackgrounds(Activity activity, boolean typeOricoCm, boolean typeCashSeparate) {
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType01), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType02), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType03), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType04), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType06), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType07), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType08), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType09), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType13), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType15), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType17), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType18), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtTypeOrientTitle), "landLine", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtTypeMultipleFuncTitle), "landLine", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtTypeOrdinaryTitle), "landLine", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtOricoSeparateTitle), "landLine", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtTypeGoldTitle), "landLine", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtTypeGoldSeparateTitle), "landLine", activity);
        setWhiteBackground(activity.findViewById(R.id.lytOrientMsg), "landLine");
        setWhiteBackground(activity.findViewById(R.id.txtCardTypeMsg01), "landLine");
        setWhiteBackground(activity.findViewById(R.id.txtCardTypeMsg02), "landLine");
        setWhiteBackground(activity.findViewById(R.id.txtCardTypeMsg03), "landLine");

        // typeOricoCm true keeps txtOricoCmMsg as a lined land row, and false gives it lower;
        // typeCashSeparate sets txtCardTypeMsg07 the same way. Callers should pass the flags they
        // also give setCardTypeBackgrounds, so that the white and red outlines match.
        if (typeOricoCm) setWhiteBackground(activity.findViewById(R.id.txtOricoCmMsg), "landLine");
        else setWhiteBackground(activity.findViewById(R.id.txtOricoCmMsg), "lower");
        View cashSepView = activity.findViewById(R.id.txtCardTypeMsg07);
        if (typeCashSeparate) setWhiteBackground(cashSepView, "landLine");
        else setWhiteBackground(cashSepView, "lower");
        setWhiteBackground(activity.findViewById(R.id.txtCardTypeMsg08), "land");
        setWhiteBackground(activity.findViewById(R.id.txtCardTypeMsg10), "land");
        setWhiteBackground(activity.findViewById(R.id.txtAnnualFee1), "land");
        setWhiteBackground(activity.findViewById(R.id.txtAnnualFee2), "lower");

        setWhiteBackground(activity.findViewById(R.id.lytSelectCreditCardImg), "land");
        setWhiteBackground(activity.findViewById(R.id.lytSelectCreditCard), "lower");
    }

    /**
     * joinedEnable is read only for lytJoined.
     */
    public static void setJoinedBackground(int id, Activity activity, boolean state, boolean joinedEnable) {
        View view = activity.findViewById(id);
        if (view == null) return;
        switch (id) {
            case R.id.lytBusiness:
            case R.id.lytNumEmploy:
                setThemedBackground(view, state, "land");
                break;
            case R.id.lytNumCapital:
                setThemedBackground(view, state, "lower");
                break;
            // When joinedEnable is true, lytJoined takes the lower shape; otherwise it takes land.
            // setCompanyBackgrounds applies the same rule on reset, so the outline does not change
            // when the field turns red.
            case R.id.lytJoined:
                if (joinedEnable) setThemedBackground(view, state, "lower");
                else setThemedBackground(view, state, "land");
                break;
        }
    }

    /**
     * lytNumCapital is always lower, and lytJoined is lower only when joinedEnabled is true,
     * matching the toggle in setJoinedBackground.
     */
    public static void setCompanyBackgrounds(Activity activity, boolean joinedEnabled) {
        if (joinedEnabled) setWhiteBackground(activity.findViewById(R.id.lytJoined), "lower");
        else setWhiteBackground(activity.findViewById(R.id.lytJoined), "land");
        setWhiteBackground(activity.findViewById(R.id.lytBusiness), "land");
        setWhiteBackground(activity.findViewById(R.id.lytNumEmploy), "land");
        setWhiteBackground(activity.findViewById(R.id.lytNumCapital), "lower");
    }

    /**
     * Each pass field switches with land. When fullLevel is true, the trailing txtEndView also
     * switches colour with the lower shape; when it is false, txtEndView keeps whatever background
     * it had.
     */
    public static void setPassBackground(int id, Activity activity, boolean state, boolean fullLevel) {
        View view = activity.findViewById(id);
        if (view == null) return;
        switch (id) {
            case R.id.lytCashPass:
                setThemedBackground(view, state, "land");
                if (fullLevel) setThemedBackground(activity.findViewById(R.id.txtEndView), state, "lower");
                // カードローン欄は表示中の場合のみ背景を設定する
                View forCardloan = activity.findViewById(R.id.lytForCardloan);
                if (forCardloan.getVisibility() == View.VISIBLE) {
                    setThemedBackground(forCardloan, state, "land");
                }
                break;
            // The remaining cases repeat the same two steps. Only lytCashPass has the extra
            // card-loan row.
            case R.id.lytDirectPass:
                setThemedBackground(view, state, "land");
                if (fullLevel) setThemedBackground(activity.findViewById(R.id.txtEndView), state, "lower");
                break;
            case R.id.lytCreditPass:
                setThemedBackground(view, state, "land");
                if (fullLevel) setThemedBackground(activity.findViewById(R.id.txtEndView), state, "lower");
                break;
            case R.id.lytOricoPass:
                setThemedBackground(view, state, "land");
                if (fullLevel) setThemedBackground(activity.findViewById(R.id.txtEndView), state, "lower");
                break;
            case R.id.lytMileagePass:
                setThemedBackground(view, state, "land");
                if (fullLevel) setThemedBackground(activity.findViewById(R.id.txtEndView), state, "lower");
                break;
            case R.id.lytJcbDebitPass:
                setThemedBackground(view, state, "land");
                if (fullLevel) setThemedBackground(activity.findViewById(R.id.txtEndView), state, "lower");
                break;
            case R.id.lytJcbDebitFamPass:
                setThemedBackground(view, state, "land");
                if (fullLevel) setThemedBackground(activity.findViewById(R.id.txtEndView), state, "lower");
                break;
        }
    }

    /**
     * Resets all four country rows to white with landLine, the shape the lytMtCountry case in
     * setDealPurposeBackgrounds toggles them with.
     */
    public static void setCountryBackgrounds(Activity activity) {
        setWhiteBackground(activity.findViewById(R.id.lytMtCountry), "landLine");
        setWhiteBackground(activity.findViewById(R.id.lytMtCountryName), "landLine");
        setWhiteBackground(activity.findViewById(R.id.lytMtCountryNameSelect), "landLine");
        setWhiteBackground(activity.findViewById(R.id.lytMtCountryNameSelectLine), "landLine");
    }

    /**
     * The padding comes from display density. The view must be a non-null TextView, because it is
     * cast without a type check.
     */
    public static void setWhiteBackgroundWithPadding(View view, String extState, Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // SDK_INT is compared with the imported constant M. On the first branch the newly created
        // DisplayMetrics is replaced by the resources' metrics; on the second it is filled from
        // the default display. Only density is read afterwards, so either branch gives the same
        // density value.
        if (android.os.Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M) {
            displayMetrics = activity.getResources().getDisplayMetrics();
        } else {
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getMetrics(displayMetrics);
        }
        // 15 is scaled from density-independent pixels to pixels and truncated. A density of 2.0
        // gives 30 px, and 2.625 gives 39.375, which casts to 39.
        int padding = (int) (15 * displayMetrics.density);
        TextView tv = (TextView) view;
        tv.setBackgroundResource(whiteDrawableOf(extState));
        // The same padding is set on all four sides and replaces whatever padding the view had, so
        // a field restyled more than once ends with the same padding.
        tv.setPadding(padding, padding, padding, padding);
    }

    /**
     * Applies the red drawable for extState to a TextView, LinearLayout or RelativeLayout. A null
     * view or any other View type is left unchanged, because all three instanceof checks fail.
     * Subclasses such as EditText or Button match the TextView branch first.
     */
    public static void setRedBackground(View view, String extState) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setBackgroundResource(redDrawableOf(extState));
        } else if (view instanceof LinearLayout) {
            LinearLayout ll = (LinearLayout) view;
            ll.setBackgroundResource(redDrawableOf(extState));
        } else if (view instanceof RelativeLayout) {
            RelativeLayout rl = (RelativeLayout) view;
            rl.setBackgroundResource(redDrawableOf(extState));
        }
    }

    /**
     * Red counterpart of setWhiteBackgroundWithPadding, with the same density lookup and padding;
     * only the drawable mapper differs.
     */
    public static void setRedBackgroundWithPadding(View view, String extState, Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (android.os.Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M) {
            displayMetrics = activity.getResources().getDisplayMetrics();
        } else {
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getMetrics(displayMetrics);
        }
        // Same truncation as the white variant: a density of 1.5 gives 22.5, which becomes 22 px.
        int padding = (int) (15 * displayMetrics.density);
        TextView tv = (TextView) view;
        tv.setBackgroundResource(redDrawableOf(extState));
        tv.setPadding(padding, padding, padding, padding);
    }

    /**
     * White counterpart of setRedBackground. Because the instanceof chain tolerates null, screen
     * resets can pass views that are not in the current layout.
     */
    public static void setWhiteBackground(View view, String extState) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setBackgroundResource(whiteDrawableOf(extState));
        } else if (view instanceof LinearLayout) {
            LinearLayout ll = (LinearLayout) view;
            ll.setBackgroundResource(whiteDrawableOf(extState));
        } else if (view instanceof RelativeLayout) {
            RelativeLayout rl = (RelativeLayout) view;
            rl.setBackgroundResource(whiteDrawableOf(extState));
        }
    }

    /**
     * Resets the link screen fields to white, mostly with land.
     */
    public static void setPwebBackgrounds(Activity activity) {
        setWhiteBackground(activity.findViewById(R.id.lytAgreeCard), "land");
        setWhiteBackground(activity.findViewById(R.id.lytPwebNo), "land");
        setWhiteBackground(activity.findViewById(R.id.lytPwebYes), "land");
        setWhiteBackground(activity.findViewById(R.id.lytLimitAndSwing), "land");

        // lytAgreeCard is whitened twice. This later call replaces the land drawable set above, so
        // it ends with bg_low_half_white, the shape setLinkBackground toggles it with.
        setWhiteBackground(activity.findViewById(R.id.lytAgreeCard), "lower");
    }

    /**
     * Resets every pass row to land and txtEndView to lower. lytForCardloan is whitened whether or
     * not it is visible, while setPassBackground restyles it only when it is visible.
     */
    public static void setPassBackgrounds(Activity activity) {
        setWhiteBackground(activity.findViewById(R.id.lytCashPass), "land");
        setWhiteBackground(activity.findViewById(R.id.lytForCardloan), "land");
        setWhiteBackground(activity.findViewById(R.id.lytDirectPass), "land");
        setWhiteBackground(activity.findViewById(R.id.lytCreditPass), "land");
        setWhiteBackground(activity.findViewById(R.id.lytOricoPass), "land");
        setWhiteBackground(activity.findViewById(R.id.lytMileagePass), "land");
        setWhiteBackground(activity.findViewById(R.id.lytJcbDebitPass), "land");
        setWhiteBackground(activity.findViewById(R.id.lytJcbDebitFamPass), "land");
        setWhiteBackground(activity.findViewById(R.id.txtEndView), "lower");
    }

    /**
     * Toggles the single top row, always with the lower shape; setShopTopBackgrounds resets it
     * with the same shape.
     */
    public static void setShopTopBackground(Activity activity, boolean state) {
        setThemedBackground(activity.findViewById(R.id.lytShopTopAbove), state, "lower");
    }

    /**
     * lytOpenaccountShop also switches txtOccEndView with the lower shape, so the trailing row
     * follows the shop row's colour; lytExistOpenaccount changes only itself.
     */
    public static void setOpenaccountBackground(int id, Activity activity, boolean state) {
        View view = activity.findViewById(id);
        if (view == null) return;
        switch (id) {
            case R.id.lytExistOpenaccount:
                setThemedBackground(view, state, "land");
                break;
            case R.id.lytOpenaccountShop:
                setThemedBackground(view, state, "land");
                setThemedBackground(activity.findViewById(R.id.txtOccEndView), state, "lower");
                break;
        }
    }

    /**
     * Toggles the remittance purpose fields. For group ids such as lytMtSendDealPurpose, the
     * looked-up view only decides whether anything happens; its member rows and every check box
     * are restyled instead. checkBoxList must be non-null for the cases that iterate over it.
     */
    public static void setDealPurposeBackgrounds(int id, Activity activity, boolean state, final List<TextView> checkBoxList) {
        View view = activity.findViewById(id);
        if (view == null) return;
        switch (id) {
            case R.id.lytMtSendDealPurpose:
                setThemedBackground(activity.findViewById(R.id.lytMtSendDealPurposeMsg), state, "landLine");
                setThemedBackground(activity.findViewById(R.id.lytMtSendDealPurposeOther), state, "landLine");
                for (TextView tv : checkBoxList) {
                    setThemedBackground(tv, state, "landLine");
                }
                break;
            // Each of these three lytLd* rows restyles only itself with landLine, while
            // setRemittanceBackgrounds resets them with land.
            case R.id.lytLdReasonUse:
            case R.id.lytLdFrequency:
            case R.id.lytLdAmount:
                setThemedBackground(view, state, "landLine");
                break;
            // lytMtDealPurpose restyles both the send and the receive message and other rows,
            // covering what the two single-direction cases do separately.
            case R.id.lytMtDealPurpose:
                setThemedBackground(activity.findViewById(R.id.lytMtSendDealPurposeMsg), state, "landLine");
                setThemedBackground(activity.findViewById(R.id.lytMtSendDealPurposeOther), state, "landLine");
                setThemedBackground(activity.findViewById(R.id.lytMtRecDealPurposeMsg), state, "landLine");
                setThemedBackground(activity.findViewById(R.id.lytMtRecDealPurposeOther), state, "landLine");
                for (TextView tv : checkBoxList) {
                    setThemedBackground(tv, state, "landLine");
                }
                break;
            case R.id.lytMtRecDealPurpose:
                setThemedBackground(activity.findViewById(R.id.lytMtRecDealPurposeMsg), state, "landLine");
                setThemedBackground(activity.findViewById(R.id.lytMtRecDealPurposeOther), state, "landLine");
                for (TextView tv : checkBoxList) {
                    setThemedBackground(tv, state, "landLine");
                }
                break;
            // Fund-type groups restyle their other row with lower and each check box with
            // landLine, in both the lytMt* and lytLd* blocks.
            case R.id.lytMtFundType:
                setThemedBackground(activity.findViewById(R.id.lytMtFundTypeOther), state, "lower");
                for (TextView tv : checkBoxList) {
                    setThemedBackground(tv, state, "landLine");
                }
                break;
            case R.id.lytMtFrequency:
            case R.id.lytMtAmount:
                setThemedBackground(view, state, "landLine");
                break;
            case R.id.lytLdFundType:
                setThemedBackground(activity.findViewById(R.id.lytLdFundTypeOther), state, "lower");
                for (TextView tv : checkBoxList) {
                    setThemedBackground(tv, state, "landLine");
                }
                break;
            // lytMtCountry restyles itself and its three name rows together, all with landLine, so
            // the country block always shows one colour.
            case R.id.lytMtCountry:
                setThemedBackground(view, state, "landLine");
                setThemedBackground(activity.findViewById(R.id.lytMtCountryNameSelect), state, "landLine");
                setThemedBackground(activity.findViewById(R.id.lytMtCountryName), state, "landLine");
                setThemedBackground(activity.findViewById(R.id.lytMtCountryNameSelectLine), state, "landLine");
                break;
        }
    }

    /**
     * The "white" shape matches none of the cases in whiteDrawableOf, so those rows get the
     * default bg_land_white; only lytAgreeCard gets the lower shape. carrierPayment and familyCard
     * are set twice with the same resource, which gives the same result as setting them once.
     */
    public static void setCarrierBackgrounds(Activity activity) {
        setWhiteBackground(activity.findViewById(R.id.carrierPayment), "white");
        setWhiteBackground(activity.findViewById(R.id.familyCard), "white");
        setWhiteBackground(activity.findViewById(R.id.lytDebitCardType), "white");
        setWhiteBackground(activity.findViewById(R.id.lytAgreeCard), "lower");
        setWhiteBackground(activity.findViewById(R.id.carrierPayment), "white");
        setWhiteBackground(activity.findViewById(R.id.lytSpnCarrier), "white");
        setWhiteBackground(activity.findViewById(R.id.inputPhoneNumber), "white");
        setWhiteBackground(activity.findViewById(R.id.familyCard), "white");
        setWhiteBackground(activity.findViewById(R.id.familyName), "white");
        setWhiteBackground(activity.findViewById(R.id.familyKana), "white");
        setWhiteBackground(activity.findViewById(R.id.lytPersonBirth), "white");
        setWhiteBackground(activity.findViewById(R.id.cardName), "white");
        setWhiteBackground(activity.findViewById(R.id.lytPersonSex), "white");
        setWhiteBackground(activity.findViewById(R.id.familyRelation), "white");
    }

    /**
     * Resets the address fields, with lytJob as the only lower row, matching the shapes
     * setAddressBackground toggles.
     */
    public static void setAddressBackgrounds(Activity activity) {
        setWhiteBackground(activity.findViewById(R.id.lytAddZip), "land");
        setWhiteBackground(activity.findViewById(R.id.lytAddState), "land");
        setWhiteBackground(activity.findViewById(R.id.lytAddCity), "land");
        setWhiteBackground(activity.findViewById(R.id.lytHouse), "land");
        setWhiteBackground(activity.findViewById(R.id.lytCityKana), "land");
        setWhiteBackground(activity.findViewById(R.id.lytTel), "land");
        setWhiteBackground(activity.findViewById(R.id.lytMobTel), "land");
        setWhiteBackground(activity.findViewById(R.id.lytJob), "lower");
    }

    /**
     * Nine job rows toggle with land and only lytJobHeadOffice with lower; setJobBackgrounds also
     * resets lytJobHeadOffice to lower.
     */
    public static void setJobBackground(int id, Activity activity, boolean state) {
        View view = activity.findViewById(id);
        if (view == null) return;
        switch (id) {
            case R.id.lytCompany:
            case R.id.lytJobZip:
            case R.id.lytJobBill:
            case R.id.lytJobBillKana:
            case R.id.lytJobCity:
            case R.id.lytJobCityKana:
            case R.id.lytJobDetail:
            case R.id.lytJobState:
            case R.id.lytJobTel:
                setThemedBackground(view, state, "land");
                break;
            case R.id.lytJobHeadOffice:
                setThemedBackground(view, state, "lower");
                break;
        }
    }

    /**
     * As in setCardTypeBackgrounds, id selects group 1 or 2 rather than a view. This variant
     * covers a longer list (txtCardType10, 11, 12, 14 and 16 as well) and uses fixed shapes with
     * no flags.
     */
    public static void setCardTypesBackground(int id, Activity activity, boolean state) {
        if (1 == id) {
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType01), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType02), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType03), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType04), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType06), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType07), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType08), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType09), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType10), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType11), state, "land", activity);
            // txtCardType12 is the only padded entry with the lower shape;
            // setCardTypesAllBackgrounds resets it the same way.
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType12), state, "lower", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType13), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType14), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType15), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType16), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType17), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtCardType18), state, "land", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtTypeOrientTitle), state, "landLine", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtTypeMultipleFuncTitle), state, "landLine", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtTypeOrdinaryTitle), state, "landLine", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtTypeGoldTitle), state, "landLine", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtOricoSeparateTitle), state, "landLine", activity);
            setThemedBackgroundWithPadding(activity.findViewById(R.id.txtTypeGoldSeparateTitle), state, "landLine", activity);
            setThemedBackground(activity.findViewById(R.id.lytOrientMsg), state, "landLine");
            setThemedBackground(activity.findViewById(R.id.txtCardTypeMsg01), state, "landLine");
            setThemedBackground(activity.findViewById(R.id.txtCardTypeMsg02), state, "landLine");
            setThemedBackground(activity.findViewById(R.id.txtCardTypeMsg03), state, "landLine");
            // With no flags, txtCardTypeMsg07 and txtOricoCmMsg always take landLine here and
            // txtAnnualFee2 takes land, unlike the flag-driven choices in setCardTypeBackgrounds.
            setThemedBackground(activity.findViewById(R.id.txtCardTypeMsg07), state, "landLine");
            setThemedBackground(activity.findViewById(R.id.txtOricoCmMsg), state, "landLine");
            setThemedBackground(activity.findViewById(R.id.txtCardTypeMsg08), state, "land");
            setThemedBackground(activity.findViewById(R.id.txtCardTypeMsg10), state, "land");
            setThemedBackground(activity.findViewById(R.id.txtAnnualFee1), state, "land");
            setThemedBackground(activity.findViewById(R.id.txtAnnualFee2), state, "land");
        } else if (2 == id) {
            setThemedBackground(activity.findViewById(R.id.lytSelectCreditCardImg), state, "land");
            setThemedBackground(activity.findViewById(R.id.lytSelectCreditCard), state, "lower");
        }
    }

    /**
     * Reset counterpart of setOpenaccountBackground, including txtOccEndView with lower.
     */
    public static void setOpenaccountBackgrounds(Activity activity) {
        setWhiteBackground(activity.findViewById(R.id.lytExistOpenaccount), "land");
        setWhiteBackground(activity.findViewById(R.id.lytOpenaccountShop), "land");
        setWhiteBackground(activity.findViewById(R.id.txtOccEndView), "lower");
    }

    /**
     * Resets the single lytSuica row with the lower shape that setSuicaBackground toggles.
     */
    public static void setSuicaBackgrounds(Activity activity) {
        setWhiteBackground(activity.findViewById(R.id.lytSuica), "lower");
    }

    /**
     * Toggles one address field; lytJob is the only id with the lower shape, and unknown ids are
     * ignored.
     */
    public static void setAddressBackground(int id, Activity activity, boolean state) {
        View view = activity.findViewById(id);
        if (view == null) return;
        switch (id) {
            case R.id.lytAddZip:
            case R.id.lytAddState:
            case R.id.lytAddCity:
            case R.id.lytHouse:
            case R.id.lytCityKana:
            case R.id.lytTel:
            case R.id.lytMobTel:
                setThemedBackground(view, state, "land");
                break;
            case R.id.lytJob:
                setThemedBackground(view, state, "lower");
                break;
        }
    }

    /**
     * The flags choose which rows are reset with lower. anotherCardType makes lytRomanAlphabet
     * lower. lytCardCash is lower only when romanState is true and etcCardType is false. lytDemand
     * is lower unless etcCardType is true. For example, romanState true with etcCardType true
     * gives land for both lytCardCash and lytDemand.
     */
    public static void setCardOptionBackgrounds(Activity activity, boolean anotherCardType, boolean romanState, boolean etcCardType) {
        if (anotherCardType) setWhiteBackground(activity.findViewById(R.id.lytRomanAlphabet), "lower");
        else setWhiteBackground(activity.findViewById(R.id.lytRomanAlphabet), "land");
        setWhiteBackground(activity.findViewById(R.id.lytEtcCard), "land");
        if (romanState && !etcCardType)
            setWhiteBackground(activity.findViewById(R.id.lytCardCash), "lower");
        else setWhiteBackground(activity.findViewById(R.id.lytCardCash), "land");
        if (etcCardType) setWhiteBackground(activity.findViewById(R.id.lytDemand), "land");
        else setWhiteBackground(activity.findViewById(R.id.lytDemand), "lower");
        setWhiteBackground(activity.findViewById(R.id.lytEdtDriverLicense), "lower");
    }

    /**
     * Only lytSuica is handled, always with the lower shape.
     */
    public static void setSuicaBackground(int id, Activity activity, boolean state) {
        View view = activity.findViewById(id);
        if (view == null) return;
        switch (id) {
            case R.id.lytSuica:
                setThemedBackground(view, state, "lower");
                break;
        }
    }

    /**
     * Reset counterpart of setCardTypesBackground: whitens both of its groups with the same fixed
     * shapes. The padded ids must be TextViews present in the layout.
     */
    public static void setCardTypesAllBackgrounds(Activity activity) {
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType01), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType02), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType03), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType04), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType06), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType07), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType08), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType09), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType10), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType11), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType12), "lower", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType13), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType14), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType15), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType16), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType17), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtCardType18), "land", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtTypeOrientTitle), "landLine", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtTypeMultipleFuncTitle), "landLine", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtTypeOrdinaryTitle), "landLine", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtOricoSeparateTitle), "landLine", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtTypeGoldTitle), "landLine", activity);
        setWhiteBackgroundWithPadding(activity.findViewById(R.id.txtTypeGoldSeparateTitle), "landLine", activity);
        setWhiteBackground(activity.findViewById(R.id.lytOrientMsg), "landLine");
        setWhiteBackground(activity.findViewById(R.id.txtCardTypeMsg01), "landLine");
        setWhiteBackground(activity.findViewById(R.id.txtCardTypeMsg02), "landLine");
        setWhiteBackground(activity.findViewById(R.id.txtCardTypeMsg03), "landLine");
        setWhiteBackground(activity.findViewById(R.id.txtOricoCmMsg), "landLine");
        setWhiteBackground(activity.findViewById(R.id.txtCardTypeMsg07), "landLine");
        setWhiteBackground(activity.findViewById(R.id.txtCardTypeMsg08), "land");
        setWhiteBackground(activity.findViewById(R.id.txtCardTypeMsg10), "land");
        setWhiteBackground(activity.findViewById(R.id.txtAnnualFee1), "land");
        setWhiteBackground(activity.findViewById(R.id.txtAnnualFee2), "land");
        setWhiteBackground(activity.findViewById(R.id.lytSelectCreditCardImg), "land");
        setWhiteBackground(activity.findViewById(R.id.lytSelectCreditCard), "lower");
    }

    /**
     * lytJobTel is lower here but land in setJobBackground, so its shape depends on which of the
     * two toggles the screen calls. setSchoolBackgrounds resets it to lower to match this one.
     */
    public static void setJobDetailBackground(int id, Activity activity, boolean state) {
        View view = activity.findViewById(id);
        if (view == null) return;
        switch (id) {
            case R.id.lytJobZip:
            case R.id.lytJobState:
            case R.id.lytJobCity:
            case R.id.lytJobBill:
            case R.id.lytJobCityKana:
            case R.id.lytJobBillKana:
            case R.id.lytSchool:
                setThemedBackground(view, state, "land");
                break;
            case R.id.lytJobTel:
                setThemedBackground(view, state, "lower");
                break;
        }
    }

    /**
     * lytJobTel is land and lytJobHeadOffice is lower here, matching setJobBackground rather than
     * setJobDetailBackground.
     */
    public static void setJobBackgrounds(Activity activity) {
        setWhiteBackground(activity.findViewById(R.id.lytJobDetail), "land");
        setWhiteBackground(activity.findViewById(R.id.lytCompany), "land");
        setWhiteBackground(activity.findViewById(R.id.lytJobZip), "land");
        setWhiteBackground(activity.findViewById(R.id.lytJobState), "land");
        setWhiteBackground(activity.findViewById(R.id.lytJobCity), "land");
        setWhiteBackground(activity.findViewById(R.id.lytJobBill), "land");
        setWhiteBackground(activity.findViewById(R.id.lytJobCityKana), "land");
        setWhiteBackground(activity.findViewById(R.id.lytJobBillKana), "land");
        setWhiteBackground(activity.findViewById(R.id.lytJobTel), "land");
        setWhiteBackground(activity.findViewById(R.id.lytJobHeadOffice), "lower");
    }

    /**
     * lytPwebYes and lytPwebNo each also switch their link row, so the choice and its link change
     * together. lytAgreeCard is lower, matching the final call in setPwebBackgrounds.
     */
    public static void setLinkBackground(int id, Activity activity, boolean state) {
        View view = activity.findViewById(id);
        if (view == null) return;
        switch (id) {
            case R.id.lytLimitAndSwing:
                setThemedBackground(view, state, "land");
                break;
            case R.id.lytPwebYes:
                setThemedBackground(view, state, "land");
                setThemedBackground(activity.findViewById(R.id.lytLinkPwebYes), state, "land");
                break;
            case R.id.lytPwebNo:
                setThemedBackground(view, state, "land");
                setThemedBackground(activity.findViewById(R.id.lytLinkPwebNo), state, "land");
                break;
            case R.id.lytAgreeCard:
                setThemedBackground(view, state, "lower");
                break;
        }
    }

    /**
     * lytPersonSex is the only lower row, as in setPersonBackgrounds; the name, kana and birth
     * rows use land.
     */
    public static void setPersonBackground(int id, Activity activity, boolean state) {
        View view = activity.findViewById(id);
        if (view == null) return;
        switch (id) {
            case R.id.lytPersonBirth:
            case R.id.lytPersonName:
            case R.id.lytPersonNameKana:
                setThemedBackground(view, state, "land");
                break;
            case R.id.lytPersonSex:
                setThemedBackground(view, state, "lower");
                break;
        }
    }

    public static void setPersonBackgrounds(Activity activity) {
        setWhiteBackground(activity.findViewById(R.id.lytPersonName), "land");
        setWhiteBackground(activity.findViewById(R.id.lytPersonNameKana), "land");
        setWhiteBackground(activity.findViewById(R.id.lytPersonBirth), "land");
        setWhiteBackground(activity.findViewById(R.id.lytPersonSex), "lower");
    }

    /**
     * Eleven family and carrier fields toggle with land, and lytAgreeCard toggles with lower.
     * setCarrierBackgrounds reaches the same drawables on reset, because its "white" shape falls
     * back to land.
     */
    public static void setFamilyBackground(int id, Activity activity, boolean state) {
        View view = activity.findViewById(id);
        if (view == null) return;
        switch (id) {
            case R.id.cardName:
            case R.id.lytPersonBirth:
            case R.id.lytPersonSex:
            case R.id.familyName:
            case R.id.familyKana:
            case R.id.familyRelation:
            case R.id.lytDebitCardType:
            case R.id.carrierPayment:
            case R.id.lytSpnCarrier:
            case R.id.inputPhoneNumber:
            case R.id.familyCard:
                setThemedBackground(view, state, "land");
                break;
            case R.id.lytAgreeCard:
                setThemedBackground(view, state, "lower");
                break;
        }
    }

    /**
     * Resets the school screen. It shares the lytJob* ids with setJobBackgrounds but gives
     * lytJobTel the lower shape, matching setJobDetailBackground.
     */
    public static void setSchoolBackgrounds(Activity activity) {
        setWhiteBackground(activity.findViewById(R.id.lytSchool), "land");
        setWhiteBackground(activity.findViewById(R.id.lytJobZip), "land");
        setWhiteBackground(activity.findViewById(R.id.lytJobState), "land");
        setWhiteBackground(activity.findViewById(R.id.lytJobCity), "land");
        setWhiteBackground(activity.findViewById(R.id.lytJobBill), "land");
        setWhiteBackground(activity.findViewById(R.id.lytJobCityKana), "land");
        setWhiteBackground(activity.findViewById(R.id.lytJobBillKana), "land");
        setWhiteBackground(activity.findViewById(R.id.lytJobTel), "lower");
    }

    /**
     * Resets the single top row to lower, the shape setShopTopBackground toggles it with.
     */
    public static void setShopTopBackgrounds(Activity activity) {
        setWhiteBackground(activity.findViewById(R.id.lytShopTopAbove), "lower");
    }
}
