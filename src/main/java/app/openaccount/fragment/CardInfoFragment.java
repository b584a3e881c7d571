/*
 * Drives the card-information input screen of the account-opening flow: `onStart()` reads the
 * shared session, works out from the selected card type and loan and debit types which items
 * apply, shows or hides them, and drops stored values for items it hides. `onStart()` also fills
 * `fieldIds`, and `onPause()` copies the text of those fields back into the session. The Next
 * button runs `collectErrors()`, which validates the inputs, recolours item backgrounds using
 * `screenState`, and returns the error texts. The Next button then either shows those errors or
 * adds form field groups and opens the next screen. The "jcbFlag" preference, when "1", adds a
 * driver-license-number item and its validation.
 */
package app.openaccount.fragment;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.seldevex.idverification.domain.value.common.CardType;

import app.openaccount.BackgroundStyler;
import app.openaccount.Validators;
import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import app.account.form.SharedPrefs;
import app.document.model.DocumentCatalog;
import app.document.model.DocumentSession;
import app.model.ResultValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.solsanex.common.Validator;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/**
 * カード情報入力画面のフラグメント。
 */
public class CardInfoFragment extends Fragment {

    /**
     * Session taken from `BaseActivity.getSession()` in `onStart()`; it stays null until then, and
     * `onPause()`, `collectErrors()` and both click listeners read and write it.
     */
    DocumentSession cardData = null;

    /**
     * 項目キーと入力欄IDの対応
     */
    Map<String, Integer> fieldIds = null;

    /**
     * Becomes true in `onStart()` when the selected card type equals the value of catalog item
     * 12011, 12012 or 12031; while true, the ETC, cashing and billing items are hidden.
     */
    private boolean isCardMatched = false;

    /**
     * True when the card matches as for `isCardMatched` and, after defaults, the loan type is "4"
     * and the debit type is not "3"; it hides the same items as `isCardMatched`.
     */
    boolean isExcluded = false;

    /**
     * Set in `onStart()` when the card is not excluded and its type is one of 13 to 18; it hides
     * the billing item, shows `txtOricoOnlyMsg`, and changes which layout `collectErrors()`
     * recolours.
     */
    boolean isOricoOnly = false;

    /**
     * カード名義（ローマ字）をチェックする
     *
     * @param view      背景を切り替えるレイアウトのID
     * @param err       エラーリスト
     * @param lastName  姓
     * @param firstName 名
     * @return エラーがあればtrue
     */
    private boolean validateCardName(
            int view, List<String> err, String lastName, String firstName) {
        // Both names are checked before anything is added to `err`, so the background is set once,
        // to the error style if either part fails.
        FragmentActivity activity = getActivity();
        ArrayList<String> errors = new ArrayList<>();
        // 姓のチェック
        String romanAlphabetLastNameErr = Validators.checkAlphaUpper(
                lastName,
                getString(R.string.err_in_cardname_last),
                activity
        );

        // `checkAlphaUpper` signals a pass with an empty string, so any other returned text counts
        // as an error message.
        if (!"".equals(romanAlphabetLastNameErr)) {
            errors.add(romanAlphabetLastNameErr);
        }
        // 名のチェック
        String romanAlphabetFirstNameErr = Validators.checkAlphaUpper(
                firstName,
                getString(R.string.err_in_cardname_first),
                activity
        );

        if (!"".equals(romanAlphabetFirstNameErr)) {
            errors.add(romanAlphabetFirstNameErr);
        }

        // Returning true here makes `collectErrors()` skip the length check, so a name with a bad
        // character reports only the format error.
        if (errors.size() > 0) {
            err.addAll(errors);
            BackgroundStyler.setCardSelectBackground(view, getActivity(), true, screenState);
            return true;
        }
        BackgroundStyler.setCardSelectBackground(view, getActivity(), false, screenState);
        return false;
    }

    /**
     * エラー文言があればエラーリストに追加し、背景を切り替える
     *
     * @param errorText エラー文言
     * @param view 背景を切り替えるレイアウトのID
     * @param err エラーリスト
     * @return エラーがあればtrue
     */
    private boolean checkNotEmpty(String errorText, int view, List<String> err) {
        // `TextUtils.isEmpty` treats both null and "" as "no error", which resets the background
        // to normal; any other text is recorded and the error background is set.
        if (!TextUtils.isEmpty(errorText)) {
            err.add(errorText);

            BackgroundStyler.setCardSelectBackground(view, getActivity(), true, screenState);

            return true;
        }
        BackgroundStyler.setCardSelectBackground(view, getActivity(), false, screenState);
        return false;
    }

    public static Fragment newInstance() {
        Fragment it = new CardInfoFragment();
        Bundle b = new Bundle();
        // No arguments are put in the bundle; the screen reads everything from the session in onStart().
        it.setArguments(b);
        return it;
    }

    /**
     * Runs the checks in order: name format and length, then the cashing choice, then the license
     * number when the "jcbFlag" preference is "1". Each check also recolours its item's layout. An
     * empty returned list means the Next button may proceed. Some paths return early, so later
     * background updates are skipped on those paths.
     */
    private List<String> collectErrors() {
        final BaseActivity activity = (BaseActivity)getActivity();

        String romanAlphabetLastName = activity.getEditText(R.id.edtRomanAlphabetLastName);
        String romanAlphabetFirstName = activity.getEditText(R.id.edtRomanAlphabetFirstName);

        // 入力チェック
        List<String> err = new ArrayList<>();
        // ローマ字チェック
        if (!validateCardName(
                R.id.lytRomanAlphabet, err, romanAlphabetLastName, romanAlphabetFirstName)) {
            // ローマ字長さチェック
            int nameLength = String.format("%s%s",
                    romanAlphabetLastName, romanAlphabetFirstName).length();
            // The limit is the static value `T` on that class, and the same number is put into the
            // error text through `err_length`.
            int maxNameLength = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.T;
            if (nameLength > maxNameLength) {
                String descLen = getString(R.string.err_length, maxNameLength);
                // The joined text always has the `err_in_cardname` prefix, so it is never empty
                // and `checkNotEmpty` always records it and sets the error background.
                checkNotEmpty(String.format("%s%s", getString(R.string.err_in_cardname),
                        descLen), R.id.lytRomanAlphabet, err);
            }
        }

        // キャッシング希望額の選択チェック
        if (!isCardMatched && !isExcluded) {
            // The cashing choice is required only while that item is shown, which is when the card
            // is neither matched nor excluded in onStart().
            String demandAmountErr =
                    Validators.checkSelectedInMap(this.cardData.getFormValue("card_etc_cashing1"),
                            getString(R.string.err_in_cashing_desired), activity,
                            this.cardData.getCatalog().getCashingOptions());
            // `checkSelectedInMap` returns empty text when the stored value is one of the
            // catalog's cashing options, which resets the cashing background.
            checkNotEmpty(demandAmountErr, R.id.lytCardCash, err);
        }

        // The preference defaults to "0", so the license checks below run only when it was stored
        // as exactly "1".
        if (SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1")) {
            // 条件1：本人確認書類が運転免許証
            boolean isCondition1 = (this.cardData.getCardType() == CardType.DRIVER_LICENSE);
            // 条件2：対象のカード種別が選択されている
            boolean isCondition2 = Arrays.asList("01,02,03,04,06,07,08,09,13,15,17,18"
                    .split(",")).contains(this.cardData.getFormValue("card_sel_type"));
            // キャッシング希望額取得
            String mCardCash = this.cardData.getFormValue("card_etc_cashing1");

            // 条件3：キャッシング希望額が16101〜16103のいずれか
            boolean isCondition3 = false;

            // `isOrico` is true only when the stored cashing value differs from all three option
            // values for 16101, 16102 and 16103. For example, a value equal to option 16102's
            // value makes it false, so condition 3 becomes true.
            boolean isOrico = !((DocumentCatalog.CatalogItem)cardData.getCatalog()
                    .getCashingOptions().get("16101")).getValue()
                    .equals(mCardCash)
                    && !((DocumentCatalog.CatalogItem)cardData.getCatalog()
                    .getCashingOptions().get("16102")).getValue()
                    .equals(mCardCash)
                    && !((DocumentCatalog.CatalogItem)cardData.getCatalog()
                    .getCashingOptions().get("16103")).getValue()
                    .equals(mCardCash);
            if (!isOrico) {
                isCondition3 = true;
            }

            // 条件1,2を満たし、条件3を満たすかキャッシング希望額が未選択の場合は免許証番号をチェック
            if (isCondition1 && isCondition2) {
                // An empty cashing value means no choice has been made yet, and that also requires
                // the license number.
                if (isCondition3 || mCardCash.equals("") == true) {
                    (isOricoOnly ? activity.findViewById(R.id.lytCardCash)
                            : activity.findViewById(R.id.lytDemand)).setBackgroundResource(
                            R.drawable.bg_land_white);
                    String commentErr;
                    // 免許証番号
                    String remarks = activity.getEditText(R.id.edtDriverLicense);
                    if (remarks.length() == 0) {
                        // 必須エラーの場合
                        String errReq = getString(R.string.err_req);
                        commentErr = String.format(
                                "%s%s", getString(R.string.err_in_driver_license_no), errReq);
                    } else {
                        int licenseLength =
                                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.N;
                        // A valid number has exactly the length `N` and digits only; on success
                        // the method returns the errors collected so far without touching the
                        // license layout's background.
                        if (remarks.length() == licenseLength
                                && Validator.isDigits(remarks)) {
                            return err;
                        }
                        // 桁数・形式エラーの場合
                        commentErr = String.format("%s%s",
                                getString(R.string.err_in_driver_license_no),
                                getString(R.string.err_length_en_num_length, licenseLength));
                    }

                    // `commentErr` is never empty at this point, so this always records the error
                    // and sets the error background on the license layout.
                    checkNotEmpty(commentErr, R.id.lytEdtDriverLicense, err);
                    return err;
                }
                // Without `isOricoOnly`, nothing more is needed; with it, control falls through to
                // reset the cashing layout's background.
                if (!isOricoOnly) {
                    return err;
                }
            } else {
                if (!isOricoOnly) {
                    return err;
                }
            }

            // This runs only when `isOricoOnly` is true, and it replaces whatever background the
            // cashing check above set on `lytCardCash`.
            activity.findViewById(R.id.lytCardCash).setBackgroundResource(
                    R.drawable.bg_low_half_white);
        }


        return err;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        final BaseActivity activity = (BaseActivity)getActivity();
        // Each entry's key is also its session form key, so the field text is saved under that
        // key. fieldIds stays null until onStart() fills it. From onStart() it may also hold "license_no".
        for (Map.Entry<String, Integer> entry : this.fieldIds.entrySet()) {
            // `putStringResource` takes the session, the form key, the view ID and the activity;
            // `fieldIds` maps each key to the field that supplies its value.
            FormFieldGroups.putStringResource(
                    cardData, entry.getKey(), entry.getValue(), activity);
        }
    }

    @Override
    public void onResume() {
        // Each time the screen becomes visible, one analytics screen view is logged, with the
        // screen type and ID chosen from the application type.
        super.onResume();

        DocumentSession session = BaseActivity.getSession();
        String applyType = session.getFormValue("conf_applyType");

        Bundle bundle = new Bundle();

        String screenId;

        // `equals` is called on the literal, so a null or empty application type falls to the "01"
        // / "1-8" case. For example, "entry_work" for a special company gives "04" / "4-8".
        if ("entry_work".equals(applyType)) {
            if (((BaseActivity) getActivity()).isSpecialCompany(session)) {
                bundle.putString("screen_type", "04");
                screenId = "4-8";
            } else {
                bundle.putString("screen_type", "02");
                screenId = "2-8";
            }
        } else {
            bundle.putString("screen_type", "01");
            screenId = "1-8";
        }

        bundle.putString("screen_id", screenId);
        bundle.putString("screen_name", "カード情報入力画面");
        AnalyticsHelper.logScreenView(bundle);
    }

    /**
     * Style state passed to BackgroundStyler: "" by default, "1" when the ETC item is hidden, "2"
     * for orico-only, "3" when the license field is shown. Later assignments in onStart() override
     * earlier ones.
     */
    String screenState = "";

    /**
     * 初期処理.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The cast requires the host to be an `OpenAccountActivity`; `pushHistory` and the
        // `showFragment` calls in the Next handler depend on it.
        final OpenAccountActivity activity = (OpenAccountActivity)getActivity();
        cardData = BaseActivity.getSession();

        // 画面タイトル設定
        TextView titleText = activity.findViewById(R.id.txtHeadTitle);
        titleText.setText(R.string.head_title_ID_116);

        // 履歴追加
        activity.pushHistory(CardInfoFragment.class.getName());

        // 項目キーと入力欄IDの対応
        fieldIds = new HashMap<>();
        // `fieldIds` is rebuilt on every `onStart()`, so `onPause()` saves only the fields
        // registered for the current state. "license_no" is added later only when the "jcbFlag"
        // preference is "1".
        fieldIds.put("frname", R.id.edtRomanAlphabetLastName);
        fieldIds.put("lrname", R.id.edtRomanAlphabetFirstName);

        // This value is captured by the Next handler, which compares against it rather than
        // re-reading the session.
        String mSelCardType = this.cardData.getFormValue("card_sel_type");
        List<String> pays = Arrays.asList("01,04,05,08,09,10".split(","));
        // For these card types, the electric and gas spinners below leave out "E" and "C", "F",
        // "G", "H". Clearing matching stored values keeps the session from holding a choice the
        // spinner no longer offers.
        if (pays.contains(mSelCardType)) {
            // 電気料金支払い方法コードの値が"E"の場合はクリア
            if ("E".equals(this.cardData.getFormValue("card_claim_electricbill_flg"))) {
                this.cardData.removeFormValue("card_claim_electricbill_flg");
            }
            // ガス料金支払い方法コードの値が"C","F","G","H"の場合はガス料金支払い方法コードをクリア
            String gasFlg = this.cardData.getFormValue("card_claim_gas_flg");
            List<String> excgas = Arrays.asList("C,F,G,H".split(","));
            if (excgas.contains(gasFlg)) {
                this.cardData.removeFormValue("card_claim_gas_flg");
            }

        }

        boolean isjcb = SharedPrefs.getStringPref(
                activity, "jcbFlag", "0").equals("1");

        DocumentCatalog targetCatalogz = this.cardData.getCatalog();
        // The "jcbFlag" preference picks which card-type map is read; the same keys are then
        // looked up in that map.
        DocumentCatalog.CatalogItem itemz1 = ((Map<String, DocumentCatalog.CatalogItem>)
                (isjcb ? targetCatalogz.getJcbCardTypes() : targetCatalogz.getCardTypes()))
                .get("12011");

        // `itemz1` and `itemz2` are dereferenced without a null check below, while `itemz3`
        // (12031) is checked before use.
        targetCatalogz = this.cardData.getCatalog();        DocumentCatalog.CatalogItem itemz2 = ((Map<String,
                DocumentCatalog.CatalogItem>)(isjcb ? targetCatalogz.getJcbCardTypes()
                : targetCatalogz.getCardTypes()))
                .get("12012");

        DocumentCatalog.CatalogItem itemz3 = ((Map<String, DocumentCatalog.CatalogItem>)
                (isjcb ? this.cardData.getCatalog().getJcbCardTypes() :
                        this.cardData.getCatalog().getCardTypes()))
                .get("12031");

        String debitCardType = this.cardData.getFormValue("jcbdebit_type");
        String loanType = this.cardData.getFormValue("cardloan_type");
        // 未設定の場合の既定値（debitCardType：3, loanType：4)
        String mDebitCardType = "".equals(debitCardType) ? "3" : debitCardType;
        // An empty stored value counts as unset. For example, an unset loan type becomes "4", and
        // an unset debit type becomes "3", which prevents exclusion.
        String mLoanType = "".equals(loanType) ? "4" : loanType;

        // The flags are reset on each onStart() run. isCardMatched is only ever set to true here, so it
        // stays true for the life of this instance.
        isExcluded = false;
        isOricoOnly = false;

        // 選択カードが12011・12012・12031のいずれかに該当するか
        if ((itemz1.getValue().equals(mSelCardType)
                || itemz2.getValue().equals(mSelCardType)
                || (itemz3 != null && itemz3.getValue().equals(mSelCardType)))) {
            isCardMatched = true;
        }

        // Same card match as above, plus the loan and debit rule. For example, a matched card with
        // an unset loan type ("4") and a debit type of "1" is excluded, while the same card with
        // an unset debit type ("3") is only matched.
        if ((itemz1.getValue().equals(mSelCardType)
                || itemz2.getValue().equals(mSelCardType)
                || (itemz3 != null && itemz3.getValue().equals(mSelCardType)))
                && "4".equals(mLoanType) && !"3".equals(mDebitCardType)) {
            isExcluded = true;
        } else {
            // This else branch runs for any card that is not excluded, including matched ones, so
            // a matched card whose type is between 13 and 18 also sets `isOricoOnly`.
            List<String> orico = Arrays.asList("13,14,15,16,17,18".split(","));
            if (orico.contains(mSelCardType)) {
                isOricoOnly = true;
            }
        }


        // 保存されている氏名を表示する
        EditText frname = activity.findViewById(R.id.edtRomanAlphabetLastName);
        // Saved names are put back into the fields here, so text saved by `onPause()` reappears
        // when the screen starts again.
        frname.setText(cardData.getFormValue("frname"));
        EditText lrname = activity.findViewById(R.id.edtRomanAlphabetFirstName);
        lrname.setText(cardData.getFormValue("lrname"));

        // The ETC request item appears only when the card is neither matched nor excluded, which
        // is the same condition `collectErrors()` uses for the cashing check.
        if (!isCardMatched && !isExcluded) {
            // カード選択背景
            activity.findViewById(R.id.lytRomanAlphabet).setBackgroundResource(
                    R.drawable.bg_land_white);
            // 保存されている値を取得
            final String strEtcRequestFlg = cardData.getFormValue("card_etc_request_flg");
            final Map<String, DocumentCatalog.CatalogItem> etcRequestFlgList =
                    cardData.getCatalog().getEtcRequestOptions();
            final DocumentCatalog.CatalogItem etcFlg16002 = (DocumentCatalog.CatalogItem)
                    cardData.getCatalog().getEtcRequestOptions().get("16002");
            final TextView etcCard = activity.findViewById(R.id.txtEtcCard);
            // 未設定または16002の場合はチェックなし
            int drawable;
            // A missing choice and option 16002's value both show the unchecked state; any other
            // stored value shows the checked state.
            if ("".equals(strEtcRequestFlg) || etcFlg16002.getValue().equals(strEtcRequestFlg)) {
                // The view's tag holds the catalog key of the current state, and the click
                // listener reads it to decide which option to store next.
                etcCard.setTag("16002");
                drawable = R.drawable.check_off;
            } else {
                etcCard.setTag("16001");
                drawable = R.drawable.check_on;
            }
            etcCard.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
            // 項目表示
            activity.findViewById(R.id.txtTitleEtcCard).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.lytEtcCard).setVisibility(View.VISIBLE);
            // チェック切替イベントを設定
            etcCard.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each click stores the other option's catalog value and swaps the icon and
                    // tag together, so the tag and the session value stay in step.
                    String tag = (String)v.getTag();
                    TextView txtView = (TextView)v;
                    Map<String, DocumentCatalog.CatalogItem> etcItem = etcRequestFlgList;
                    if ("16002".equals(tag)) {
                        cardData.putFormValue(
                                "card_etc_request_flg", etcItem.get("16001").getValue());
                        txtView.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.check_on, 0, 0, 0);
                        txtView.setTag("16001");
                    } else {
                        cardData.putFormValue(
                                "card_etc_request_flg", etcItem.get("16002").getValue());
                        txtView.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.check_off, 0, 0, 0);
                        txtView.setTag("16002");
                    }
                }
            });
        } else {
            // カード選択背景
            activity.findViewById(R.id.lytRomanAlphabet).setBackgroundResource(
                    R.drawable.bg_low_half_white);
            // 項目を隠す
            activity.findViewById(R.id.txtTitleEtcCard).setVisibility(View.GONE);
            activity.findViewById(R.id.lytEtcCard).setVisibility(View.GONE);
            // Removing the stored flag while the item is hidden keeps an earlier choice from being
            // submitted.
            cardData.removeFormValue("card_etc_request_flg");
            screenState = "1";
        }

        // キャッシング希望額の選択肢ViewIDリスト
        final List<Integer> viewIdList = new ArrayList<>();

        // Hiding the cashing item also removes both cashing form values, so a value stored earlier
        // cannot affect the license checks.
        if (isCardMatched || isExcluded) {
            // キャッシング希望額項目は非表示とする
            activity.findViewById(R.id.txtTitleCardCash).setVisibility(View.GONE);
            activity.findViewById(R.id.lytCardCash).setVisibility(View.GONE);
            cardData.removeFormValue("card_etc_cashing1");
            cardData.removeFormValue("oricocard_cashing");
        } else {
            // `viewIdList` is handed to each option setup and to the Clear listener, so all four
            // views act as one group; when the item is hidden, the list stays empty.
            viewIdList.add(R.id.txtCardCash1);
            viewIdList.add(R.id.txtCardCash2);
            viewIdList.add(R.id.txtCardCash3);
            viewIdList.add(R.id.txtCardCash4);

            // With the "jcbFlag" preference set, options are set up through `setupCardTypeOption`,
            // otherwise through `setupSimpleRadio`; both bind keys 16101 to 16104 to
            // "card_etc_cashing1".
            if (isjcb) {
                ApplyFormHelper.setupCardTypeOption(
                        activity, R.id.txtCardCash1, viewIdList, "16101",
                        cardData.getCatalog().getCashingOptions(), "card_etc_cashing1");
                ApplyFormHelper.setupCardTypeOption(
                        activity, R.id.txtCardCash2, viewIdList, "16102",
                        cardData.getCatalog().getCashingOptions(), "card_etc_cashing1");
                ApplyFormHelper.setupCardTypeOption(
                        activity, R.id.txtCardCash3, viewIdList, "16103",
                        cardData.getCatalog().getCashingOptions(), "card_etc_cashing1");
                ApplyFormHelper.setupCardTypeOption(
                        activity, R.id.txtCardCash4, viewIdList, "16104",
                        cardData.getCatalog().getCashingOptions(), "card_etc_cashing1");
            } else {
                ApplyFormHelper.setupSimpleRadio(
                        activity, R.id.txtCardCash1, viewIdList, "16101",
                        cardData.getCatalog().getCashingOptions(), "card_etc_cashing1");
                ApplyFormHelper.setupSimpleRadio(
                        activity, R.id.txtCardCash2, viewIdList, "16102",
                        cardData.getCatalog().getCashingOptions(), "card_etc_cashing1");
                ApplyFormHelper.setupSimpleRadio(
                        activity, R.id.txtCardCash3, viewIdList, "16103",
                        cardData.getCatalog().getCashingOptions(), "card_etc_cashing1");
                ApplyFormHelper.setupSimpleRadio(
                        activity, R.id.txtCardCash4, viewIdList, "16104",
                        cardData.getCatalog().getCashingOptions(), "card_etc_cashing1");
            }
        }

        if (isOricoOnly) {
            activity.findViewById(R.id.txtOricoOnlyMsg).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.txtOricoOnlyMsg).setVisibility(View.GONE);
        }

        // When the billing item is hidden, all four utility payment codes are removed from the
        // session so none is carried forward.
        if (isCardMatched || isExcluded || isOricoOnly) {
            // 「請求先」項目は非表示にする
            activity.findViewById(R.id.txtTitleDemand).setVisibility(View.GONE);
            activity.findViewById(R.id.lytDemand).setVisibility(View.GONE);
            // 口座振替スピナー保存値を削除
            cardData.removeFormValue(
                    "card_claim_electricbill_flg"); // 電気料金支払い方法コード
            cardData.removeFormValue("card_claim_gas_flg"); // ガス料金支払い方法コード
            cardData.removeFormValue("card_claim_water_flg"); // 水道料金支払い方法コード
            // 放送
            cardData.removeFormValue("card_claim_broadcasting_flg");
            if (isOricoOnly) {
                // カード選択背景（不可）
                activity.findViewById(R.id.lytCardCash).setBackgroundResource(
                        R.drawable.bg_low_half_white);
                // This overrides the "1" set earlier whenever both apply.
                screenState = "2";
            }
        } else {
            activity.findViewById(R.id.lytCardCash).setBackgroundResource(
                    R.drawable.bg_land_white);

            final List<DocumentCatalog.CatalogItem> catalogDatas;
            // The same card-type list as the earlier clearing step drops option "E" from the
            // electric choices, so the spinner and the stored value agree.
            if (pays.contains(mSelCardType)) {
                // スピナーから値が"E"の選択肢を外す
                List<DocumentCatalog.CatalogItem> tmp = new ArrayList<>();
                for (DocumentCatalog.CatalogItem catalogItem
                        : cardData.getCatalog().getElectricBillOptions()) {
                    if ("E".equals(catalogItem.getValue())) {
                        continue;
                    }
                    tmp.add(catalogItem);
                }
                catalogDatas = tmp;
            } else {
                catalogDatas = cardData.getCatalog().getElectricBillOptions();
            }

            final List<DocumentCatalog.CatalogItem> catalogDatas1;
            if (pays.contains(mSelCardType)) {
                // スピナーから値が"C","F","G","H"の選択肢を外す
                List<DocumentCatalog.CatalogItem> tmp = new ArrayList<>();
                // Gas options "C", "F", "G" and "H" are dropped for the same card types whose
                // stored gas codes were cleared above.
                List<String> excgas = Arrays.asList("C,F,G,H".split(","));
                for (DocumentCatalog.CatalogItem catalogItem
                        : cardData.getCatalog().getGasBillOptions()) {
                    if (excgas.contains(catalogItem.getValue())) {
                        continue;
                    }
                    tmp.add(catalogItem);
                }
                catalogDatas1 = tmp;
            } else {
                catalogDatas1 = cardData.getCatalog().getGasBillOptions();
            }


            // スピナー(電気料金)
            ApplyFormHelper.setupItemSpinner(
                    activity, catalogDatas, "card_claim_electricbill_flg",
                    R.id.spnElect,
                    cardData.getFormValue("card_claim_electricbill_flg"),
                    getString(R.string.spinner_title_elect), true);

            // スピナー(ガス料金)
            ApplyFormHelper.setupItemSpinner(
                    activity, catalogDatas1, "card_claim_gas_flg",
                    R.id.spnGas,
                    cardData.getFormValue("card_claim_gas_flg"),
                    getString(R.string.spinner_title_gas), true);

            // スピナー(水道料金)
            ApplyFormHelper.setupItemSpinner(
                    activity, cardData.getCatalog().getWaterBillOptions(), "card_claim_water_flg",
                    R.id.spnWater,
                    cardData.getFormValue("card_claim_water_flg"),
                    getString(R.string.spinner_title_water), true);

            // スピナー(放送)
            ApplyFormHelper.setupItemSpinner(
                    activity, cardData.getCatalog().getBroadcastingBillOptions(),
                    "card_claim_broadcasting_flg",
                    R.id.spnBroad,
                    cardData.getFormValue("card_claim_broadcasting_flg"),
                    getString(R.string.spinner_title_broad), true);

            activity.findViewById(R.id.txtTitleDemand).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.lytDemand).setVisibility(View.VISIBLE);
        }
        // This block runs after the visibility changes above, so it can tell whether the billing
        // layout is shown when it picks which layout gets the lined background.
        if (SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1")) {
            // 条件1：本人確認書類が運転免許証
            boolean isDrivingLicense = (this.cardData.getCardType() == CardType.DRIVER_LICENSE);
            // 条件2：対象のカード種別が選択されている
            String mSelCardType0 = this.cardData.getFormValue("card_sel_type");
            List<String> orico0 = Arrays.asList("01,02,03,04,06,07,08,09,13,15,17,18"
                    .split(","));
            final boolean isOricoslv = orico0.contains(mSelCardType0);
            // 免許証番号を保存対象に追加し、保存値を表示
            this.fieldIds.put("license_no", R.id.edtDriverLicense);
            String mLicenseNo = this.cardData.getFormValue("license_no");
            EditText edtDriver = ((EditText)activity.findViewById(R.id.edtDriverLicense));
            edtDriver.setText(mLicenseNo);
            // 条件3：キャッシング希望額が16104
            final String cardEtc = this.cardData.getFormValue("card_etc_cashing1");
            // `mOricocard` is true when the stored cashing value equals option 16104's value; the
            // license field stays hidden in that case.
            final boolean mOricocard = ((DocumentCatalog.CatalogItem)
                    cardData.getCatalog()
                            .getCashingOptions().get("16104"))
                    .getValue().equals(cardEtc);
            // All three must hold: a driver license as the identity document, a card type in the
            // list, and a cashing choice other than 16104. In that case the license field is shown
            // and `screenState` becomes "3".
            if (isDrivingLicense && isOricoslv && !mOricocard) {
                this.screenState = "3";
                activity.findViewById(R.id.lytDriverLicense).setVisibility(View.VISIBLE);
                LinearLayout lytDemand0 = (LinearLayout)activity.findViewById(R.id.lytDemand);
                // The lined background goes on the billing layout when it is visible, otherwise on
                // the cashing layout above the license field.
                if (lytDemand0.getVisibility() == View.VISIBLE) {
                    lytDemand0.setBackground(activity.getDrawable(R.drawable.bg_land_white_line));
                } else {
                    activity.findViewById(R.id.lytCardCash).setBackground(
                            activity.getDrawable(R.drawable.bg_land_white_line));
                }
                edtDriver.setVisibility(View.VISIBLE);
                // 免許証のチェック結果がある場合のみカメラボタンを表示する
                ResultValue rv = this.cardData.getCheck("driver_license");
                // The camera button is shown only when a "driver_license" check result exists and
                // its flag is set. `INVISIBLE`, unlike `GONE`, keeps the button's space in the
                // layout.
                if (rv != null && rv.isFlag()) {
                    activity.findViewById(R.id.driver_lic_camera).setVisibility(View.VISIBLE);
                } else {
                    activity.findViewById(R.id.driver_lic_camera).setVisibility(View.INVISIBLE);
                }
            }
        }
        // 次へ画面遷移
        activity.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `collectErrors()` also updates item backgrounds, so the screen shows error
                // highlights before `showErrors` lists the messages.
                List<String> err = collectErrors();
                if (err.size() > 0) {
                    // エラーあり
                    activity.showErrors(err);
                } else {
                    // エラーなし
                    boolean isjcb = SharedPrefs.getStringPref(
                            activity, "jcbFlag", "0").equals("1");

                    DocumentCatalog targetCatalog = cardData.getCatalog();
                    DocumentCatalog.CatalogItem itemz1 = ((Map<String, DocumentCatalog.CatalogItem>)
                            (isjcb ? targetCatalog.getJcbCardTypes() : targetCatalog.getCardTypes()))
                            .get("12001");

                    targetCatalog = cardData.getCatalog();
                    DocumentCatalog.CatalogItem itemz2 = ((Map<String, DocumentCatalog.CatalogItem>)
                            (isjcb ? targetCatalog.getJcbCardTypes() : targetCatalog.getCardTypes()))
                            .get("12002");

                    targetCatalog = cardData.getCatalog();
                    DocumentCatalog.CatalogItem itemz3 = ((Map<String, DocumentCatalog.CatalogItem>)
                            (isjcb ? targetCatalog.getJcbCardTypes() : targetCatalog.getCardTypes()))
                            .get("12011");

                    targetCatalog = cardData.getCatalog();
                    DocumentCatalog.CatalogItem itemz4 = ((Map<String, DocumentCatalog.CatalogItem>)
                            (isjcb ? targetCatalog.getJcbCardTypes() : targetCatalog.getCardTypes()))
                            .get("12012");

                    targetCatalog = cardData.getCatalog();
                    DocumentCatalog.CatalogItem itemz5 = ((Map<String, DocumentCatalog.CatalogItem>)
                            (isjcb ? targetCatalog.getJcbCardTypes() : targetCatalog.getCardTypes()))
                            .get("12031");

                    // 条件1：本人確認書類が運転免許証
                    boolean isCondition1 = (cardData.getCardType() == CardType.DRIVER_LICENSE);
                    // 条件2：対象のカード種別が選択されている
                    String mSelCardType0 = cardData.getFormValue("card_sel_type");
                    List<String> orico0 = Arrays.asList("01,02,03,04,06,07,08,09,13,15,17,18"
                            .split(","));
                    final boolean isOricoslv = orico0.contains(mSelCardType0);
                    // 条件3：キャッシング希望額が16104
                    final String cardEtc = cardData.getFormValue("card_etc_cashing1");
                    // These conditions are read from the session again on each click, so a cashing
                    // choice made after `onStart()` decides whether the license number is kept.
                    final boolean mOricocard = ((DocumentCatalog.CatalogItem)
                            cardData.getCatalog()
                                    .getCashingOptions().get("16104"))
                            .getValue().equals(cardEtc);

                    // 免許証番号が不要な場合は保存値と入力欄をクリア
                    if (isjcb && (!isCondition1 || !isOricoslv || mOricocard)) {
                        // When the preference is on and any of the three conditions fails, the
                        // license number is dropped from the session and its input is emptied
                        // before navigating.
                        cardData.removeFormValue("license_no");
                        activity.clearEditText(R.id.edtDriverLicense);
                    }

                    // Navigation compares against the card type read in onStart(), not a fresh read.
                    // 12001 adds group id1-17-2, 12002 adds id1-17-1, and any other type adds both
                    // before moving on.
                    if (itemz1.getValue().equals(mSelCardType)) {
                        FormFieldGroups.addFieldsForId(cardData, "id1-17-2");
                        // 表示切替
                        activity.showFragment(
                                CreditMileageFragment.newInstance(), true);
                    } else if (itemz2.getValue().equals(mSelCardType)) {
                        FormFieldGroups.addFieldsForId(cardData, "id1-17-1");
                        // 表示切替
                        activity.showFragment(
                                SuicaInputFragment.newInstance(), true);
                    } else {
                        List<String> fieldGroupIds = new ArrayList<>();
                        fieldGroupIds.add("id1-17-2");
                        fieldGroupIds.add("id1-17-1");
                        FormFieldGroups.addFieldsForIds(cardData, fieldGroupIds);
                        // 表示切替
                        activity.showFragmentWithTag(
                                InputPassFragment.newInstance(),
                                InputPassFragment.class.getName(), true);
                    }
                }
            }
        });
        // クリア
        activity.findViewById(R.id.btnClear).setOnClickListener(
                new ClearClickListener(this, activity, viewIdList));
    }

    /**
     * `attachToRoot` is false because the fragment framework attaches the returned view to its
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_input_credit_info, container, false);
    }

}
