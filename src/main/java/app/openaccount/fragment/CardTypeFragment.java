/*
 * Drives the card-type selection step of an account-opening form: the user picks one card from
 * catalog entries, optionally confirms a credit-card checkbox, and moves on to NextScreenFragment
 * once validation passes. onViewCreated reads the job, age and a SharedPrefs flag to hide card
 * options, and resets the "id1-12" field group whenever the card already stored in the session has
 * just been hidden. It then wires the selectors, the checkbox, and the clear and next buttons, all
 * of which read and write the shared DocumentSession. Validation goes through
 * validateCardSelection and validateField, which also recolour the error areas. bindOnlyCashToggle
 * sets up two collapsible panels whose animations are built after the first layout and whose open
 * state is kept in SharedPrefs.
 */
package app.openaccount.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.openaccount.BackgroundStyler;
import app.openaccount.HeightAnimation;
import app.openaccount.Validators;
import app.openaccount.dialog.OptionDialogFragment;
import app.document.model.DocumentCatalog;
import app.document.model.DocumentSession;
import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import app.account.form.SharedPrefs;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/**
 *      ID1-12: カードタイプ選択
 */
public class CardTypeFragment extends Fragment {

    /**
     * Assigned from BaseActivity.getSession() in onViewCreated and null before that. Every
     * listener and validateCardSelection read this field, so none of them may run before
     * onViewCreated.
     */
    private DocumentSession session = null;

    /**
     * Built inside the one-shot global-layout listeners, so these stay null until each panel has
     * been laid out once. Each pair shares the panel height measured at that first layout.
     */
    private HeightAnimation separateCardShowAnim, separateCardHideAnim;
    private HeightAnimation onlyCashShowAnim, onlyCashHideAnim;
    /**
     * setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws with the drawable's own
     * bounds, so both icons get explicit square bounds in onViewCreated before any header uses
     * them.
     */
    private Drawable plusDrawable, minusDrawable;
    /**
     * In-memory copies of the SharedPrefs keys "onlyCashCardOpen" and "separateCardOpen". They are
     * set when an animation ends, cleared by the clear button, and read once by each layout
     * listener to choose the panel's initial state.
     */
    private boolean onlyCashOpen = false, separateCardOpen = false;
    /**
     * Set in onAttach and cleared after the first restore in onViewCreated. This limits reading
     * the open state from SharedPrefs to once per attach.
     */
    private boolean needsRestore = false;


    /**
     * Arguments are an empty Bundle, so the fragment takes all of its input from the session at
     * run time.
     */
    public static Fragment newInstance() {
        Fragment f = new CardTypeFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * Returns the error messages for this screen; an empty list means the user may proceed. The
     * card-type check runs first under layout tag 1. The other checks run only when that one
     * passes, because validateField returns true on error and the call is negated. For example, an
     * empty card_sel_type yields one error, and the income and confirmation checks are skipped
     * with their backgrounds left untouched.
     */
    private List<String> validateCardSelection() {
        FragmentActivity activity = getActivity();
        String cardSelType = session.getFormValue("card_sel_type");
        String conf_select_credit_card = session.getFormValue("conf_select_credit_card");
        List<String> errors = new ArrayList<String>();

        // カード種類選択のバリデータ
        if (!validateField(
                Validators.checkSelectedInMap(cardSelType, getString(R.string.err_in_cardtype), activity, session.getCatalog().getMasterItems()),
                1,
                errors)) {
            // Map.get returns null for a missing key, so the catalog must hold 12008, 12009 and
            // 12010 or the getValue calls below throw NullPointerException.
            DocumentCatalog.CatalogItem Item_12008 = session.getCatalog().getMasterItems().get("12008");
            DocumentCatalog.CatalogItem Item_12009 = session.getCatalog().getMasterItems().get("12009");
            DocumentCatalog.CatalogItem Item_12010 = session.getCatalog().getMasterItems().get("12010");

            // 12008〜12010のカードで、職業・職業詳細が対象の場合は年収のバリデータも実行する
            if (Item_12008.getValue().equals(cardSelType)
                    || Item_12009.getValue().equals(cardSelType)
                    || Item_12010.getValue().equals(cardSelType)) {
                String jobValue = session.getFormValue("job");
                String jobDetailValue = session.getFormValue("job_detail");
                // The constants sit on the left of equals, so a missing job or job_detail value
                // simply fails the test. The income check reuses layout tag 1, so its result
                // repaints the same area as the card-type check that has just passed.
                if ("10".equals(jobValue)
                        && ("K".equals(jobDetailValue) ||
                            "L".equals(jobDetailValue) ||
                            "M".equals(jobDetailValue) ||
                            "N".equals(jobDetailValue) ||
                            "D".equals(jobDetailValue))) {
                    // 年収
                    validateField(
                            Validators.checkGc500Lower(session.getFormValue("annual_income"), getString(R.string.err_in_income), activity),
                            1,
                            errors);
                }
            }

            // クレジットカード選択確認のバリデータ
            validateField(
                    Validators.checkNotYes(conf_select_credit_card, getString(R.string.err_conf_card), activity),
                    2,
                    errors);
        }
        // After the nested checks the list has at most two entries: the income error and the
        // credit-card confirmation error, which is painted under tag 2.
        return errors;
    }

    /**
     * Returns true and records errorId when errorId is non-empty. The background is updated in
     * either case, so a passing field has any earlier error styling reset. Because calls run in
     * order, the last call for a tag decides that area's look. A card-type pass followed by an
     * income failure, both under tag 1, leaves tag 1 marked as an error.
     */
    private boolean validateField(String errorId, int layoutTag, List<String> errors) {
        boolean isError = false;
        if (!TextUtils.isEmpty(errorId)) {
            errors.add(errorId);
            isError = true;
        }
        BackgroundStyler.setCardTypesBackground(layoutTag, getActivity(), isError);
        return isError;
    }

    /**
     * Each new attach arms needsRestore, so the panel open state is reloaded from SharedPrefs the
     * next time the view is created.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        needsRestore = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Logs a screen view each time the fragment resumes. The values depend on conf_applyType and,
     * for "entry_work", on isSpecialCompany. This uses a local session from BaseActivity, not the
     * field, so it does not depend on onViewCreated.
     */
    @Override
    public void onResume() {
        super.onResume();
        DocumentSession session = BaseActivity.getSession();
        String applyType = session.getFormValue("conf_applyType");
        String screenId;
        String type;
        String name;

        if ("entry_work".equals(applyType)) {
            screenId = "2-3";
            type = "02";
            name = "カードタイプ選択画面";

            // The special-company case only changes the id and type ("4-3", "04"); the name set
            // above is kept.
            if(((BaseActivity)getActivity()).isSpecialCompany(session)==true){
                screenId = "4-3";
                type = "04";
            }
        }else {
            // Any apply type other than "entry_work", including an empty or missing one, is logged
            // as "1-2" with type "01".
            screenId = "1-2";
            type = "01";
            name = "カードタイプ選択画面";
        }

        Bundle params = new Bundle();
        params.putString("screen_type", type);
        params.putString("screen_id", screenId);
        params.putString("screen_name", name);
        AnalyticsHelper.logScreenView(params);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frg_input_share_card_type, container, false);
    }


    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The cast assumes the host is an OpenAccountActivity. Every view below is found through
        // the activity rather than through v, so these ids must be unique in the activity's whole
        // view tree.
        final OpenAccountActivity activity = (OpenAccountActivity) getActivity();
        session = BaseActivity.getSession();

        // タイトル
        TextView txtHeadTitle = activity.findViewById(R.id.txtHeadTitle);
        txtHeadTitle.setText(R.string.head_title_ID_112);

        // Records this screen in the activity's history under the fragment class name.
        activity.pushHistory(CardTypeFragment.class.getName());

        // カードタイプ一覧リンク
        TextView txtCardTypeLink = activity.findViewById(R.id.txtCardTypeLink);

        // Wrapping the label in u tags and parsing it with HtmlCompat underlines the link text.
        // The tag set next holds the link target, which TypeLinkTouchListener reads on ACTION_UP.
        txtCardTypeLink.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_112_type_link) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txtCardTypeLink.setTag("https://www.bank.example/retail/products/account/card/syurui.html");
        txtCardTypeLink.setOnTouchListener(new TypeLinkTouchListener());

        // カードタイプ一覧リンク(2)
        TextView txtCardTypeLink2 = activity.findViewById(R.id.txtCardTypeLink2);
        txtCardTypeLink2.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_112_type_link) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txtCardTypeLink2.setTag("https://www.bank.example/retail/products/account/card/syurui.html");
        txtCardTypeLink2.setOnTouchListener(new TypeLinkTouchListener());

        // cardType is reassigned in the branches below whenever the stored card is reset, so later
        // code sees the value after any reset.
        String jobValue = session.getFormValue("job");
        String cardType = session.getFormValue("card_sel_type");

        // For job "15" the lytWith area is hidden. Only 12011 and 12012 may remain selected; any
        // other stored card resets the "id1-12" group, and card_sel_type is read again to pick up
        // the value that the reset leaves.
        if ("15".equals(jobValue)) {
            activity.findViewById(R.id.lytWith).setVisibility(View.GONE);

            // 選択中のカードタイプが12011・12012以外の場合は入力値を破棄して再取得
            DocumentCatalog.CatalogItem Item_12011 = session.getCatalog().getMasterItems().get("12011");
            DocumentCatalog.CatalogItem Item_12012 = session.getCatalog().getMasterItems().get("12012");
            if (!Item_12011.getValue().equals(cardType) &&
                    !Item_12012.getValue().equals(cardType)) {
                FormFieldGroups.addFieldsForId(session, "id1-12");
                cardType = session.getFormValue("card_sel_type");
            }
        } else if (activity.isAgeBelow(25) || "12".equals(jobValue)
                || "11".equals(jobValue) || "13".equals(jobValue)) {
            // When the applicant is under 25, or the job is "11", "12" or "13", both gold layouts
            // are hidden. The separate-card title is hidden too unless the SharedPrefs flag equals
            // "1".
            activity.findViewById(R.id.lytGold01).setVisibility(View.GONE);
            activity.findViewById(R.id.lytGold02).setVisibility(View.GONE);

            if (!"1".equals(SharedPrefs.getStringOrEmpty(activity, "oricoCard"))) {
                activity.findViewById(R.id.lytSeparateTitle).setVisibility(View.GONE);
            }

            // 選択中のカードタイプが非表示のカードの場合は入力値を破棄して再取得
            DocumentCatalog.CatalogItem Item_12008 = session.getCatalog().getMasterItems().get("12008");
            DocumentCatalog.CatalogItem Item_12009 = session.getCatalog().getMasterItems().get("12009");
            DocumentCatalog.CatalogItem Item_12010 = session.getCatalog().getMasterItems().get("12010");

            // A stored card that matches one of the now hidden items 12008 to 12010 is discarded
            // by resetting the "id1-12" group, and the value is read again.
            if (Item_12009.getValue().equals(cardType) ||
                    Item_12008.getValue().equals(cardType) ||
                    Item_12010.getValue().equals(cardType)) {
                FormFieldGroups.addFieldsForId(session, "id1-12");
                cardType = session.getFormValue("card_sel_type");
            }
        }

        // 年会費文言
        String annualFee = SharedPrefs.getStringOrEmpty(activity, "annualFeet");
        ((TextView)activity.findViewById(R.id.txtAnnualFee1)).setText(activity.getString(R.string.ID_112_gold_uc_note, annualFee));
        ((TextView)activity.findViewById(R.id.txtAnnualFee2)).setText(activity.getString(R.string.ID_112_gold_uc_note, annualFee));

        //追加ボタンの設定
        plusDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.plus);
        // The cast binds before the multiplication, so a dimension of 3.5 px becomes 3 and then 6,
        // giving a 6×6 icon. The minus icon below gets the same bounds.
        plusDrawable.setBounds(0, 0, (int) getActivity().getResources().getDimension(R.dimen.ID_line) * 2, (int) getActivity().getResources().getDimension(R.dimen.ID_line) * 2);
        //減らすボタンの設定
        minusDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.minus);
        minusDrawable.setBounds(0, 0, (int) getActivity().getResources().getDimension(R.dimen.ID_line) * 2, (int) getActivity().getResources().getDimension(R.dimen.ID_line) * 2);

        // カードタイプ選択ボタンの作成
        final List<Integer> selectors = new ArrayList<Integer>();
        // These eleven selector ids have no txtCardType05. The same list object is passed to every
        // setupDebitCardOption call and grows by six ids when the flag is "1". The clear button
        // later sets a radio_off icon on every id it holds.
        selectors.add(Integer.valueOf(R.id.txtCardType01));
        selectors.add(Integer.valueOf(R.id.txtCardType02));
        selectors.add(Integer.valueOf(R.id.txtCardType03));
        selectors.add(Integer.valueOf(R.id.txtCardType04));
        selectors.add(Integer.valueOf(R.id.txtCardType06));
        selectors.add(Integer.valueOf(R.id.txtCardType07));
        selectors.add(Integer.valueOf(R.id.txtCardType08));
        selectors.add(Integer.valueOf(R.id.txtCardType09));
        selectors.add(Integer.valueOf(R.id.txtCardType10));
        selectors.add(Integer.valueOf(R.id.txtCardType11));
        selectors.add(Integer.valueOf(R.id.txtCardType12));

        // Each call links one selector view to one master-item key and gets both catalog maps plus
        // the full selector list.
        ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType01, selectors, "12001", session.getCatalog().getMasterItems(), session.getCatalog().getOptionItems());
        ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType02, selectors, "12002", session.getCatalog().getMasterItems(), session.getCatalog().getOptionItems());
        ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType03, selectors, "12003", session.getCatalog().getMasterItems(), session.getCatalog().getOptionItems());
        ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType04, selectors, "12004", session.getCatalog().getMasterItems(), session.getCatalog().getOptionItems());
        ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType06, selectors, "12006", session.getCatalog().getMasterItems(), session.getCatalog().getOptionItems());
        ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType07, selectors, "12007", session.getCatalog().getMasterItems(), session.getCatalog().getOptionItems());
        ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType08, selectors, "12008", session.getCatalog().getMasterItems(), session.getCatalog().getOptionItems());
        ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType09, selectors, "12009", session.getCatalog().getMasterItems(), session.getCatalog().getOptionItems());
        ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType10, selectors, "12010", session.getCatalog().getMasterItems(), session.getCatalog().getOptionItems());
        ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType11, selectors, "12011", session.getCatalog().getMasterItems(), session.getCatalog().getOptionItems());
        ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType12, selectors, "12012", session.getCatalog().getMasterItems(), session.getCatalog().getOptionItems());

        // オリコカードの表示制御
        if ("1".equals(SharedPrefs.getStringOrEmpty(activity, "oricoCard"))) {
            // With the flag set, selectors 13 to 18 join the list before their own setup calls,
            // and the related title, layouts, message and notes are shown.
            selectors.add(Integer.valueOf(R.id.txtCardType13));
            selectors.add(Integer.valueOf(R.id.txtCardType14));
            selectors.add(Integer.valueOf(R.id.txtCardType15));
            selectors.add(Integer.valueOf(R.id.txtCardType16));
            selectors.add(Integer.valueOf(R.id.txtCardType17));
            selectors.add(Integer.valueOf(R.id.txtCardType18));
            ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType13, selectors, "12013", session.getCatalog().getMasterItems(), session.getCatalog().getOptionItems());
            ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType14, selectors, "12014", session.getCatalog().getMasterItems(), session.getCatalog().getOptionItems());
            ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType15, selectors, "12015", session.getCatalog().getMasterItems(), session.getCatalog().getOptionItems());
            ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType16, selectors, "12016", session.getCatalog().getMasterItems(), session.getCatalog().getOptionItems());
            ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType17, selectors, "12017", session.getCatalog().getMasterItems(), session.getCatalog().getOptionItems());
            ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType18, selectors, "12018", session.getCatalog().getMasterItems(), session.getCatalog().getOptionItems());

            // Separate-card title
            activity.findViewById(R.id.txtOricoSeparateTitle).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.lytOricoCard).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.txtOricoCmMsg).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.lytOrient).setVisibility(View.VISIBLE);
            // オリコカードの注意点1
            activity.findViewById(R.id.lytNoteOrico_1).setVisibility(View.VISIBLE);
            // オリコカードの注意点2
            activity.findViewById(R.id.lytNoteOrico_2).setVisibility(View.VISIBLE);
        } else {
            // Separate-card title
            activity.findViewById(R.id.txtOricoSeparateTitle).setVisibility(View.GONE);
            // Without the flag, the extra group's title, selectors 13 to 16, message, layout and
            // notes are hidden.
            activity.findViewById(R.id.txtCardType13).setVisibility(View.GONE);
            activity.findViewById(R.id.txtCardType14).setVisibility(View.GONE);
            activity.findViewById(R.id.txtCardType15).setVisibility(View.GONE);
            activity.findViewById(R.id.txtCardType16).setVisibility(View.GONE);
            activity.findViewById(R.id.txtOricoCmMsg).setVisibility(View.GONE);
            activity.findViewById(R.id.lytOrient).setVisibility(View.GONE);
            // オリコカードの注意点1
            activity.findViewById(R.id.lytNoteOrico_1).setVisibility(View.GONE);
            // オリコカードの注意点2
            activity.findViewById(R.id.lytNoteOrico_2).setVisibility(View.GONE);


            // 選択中のカードタイプが非表示のカードの場合は入力値を破棄して再取得
            DocumentCatalog.CatalogItem Item_12013 = session.getCatalog().getMasterItems().get("12013");
            DocumentCatalog.CatalogItem Item_12014 = session.getCatalog().getMasterItems().get("12014");
            DocumentCatalog.CatalogItem Item_12015 = session.getCatalog().getMasterItems().get("12015");
            DocumentCatalog.CatalogItem Item_12016 = session.getCatalog().getMasterItems().get("12016");
            DocumentCatalog.CatalogItem Item_12017 = session.getCatalog().getMasterItems().get("12017");
            DocumentCatalog.CatalogItem Item_12018 = session.getCatalog().getMasterItems().get("12018");

            // The catalog must hold keys 12013 to 12018 here as well. If the stored card is one of
            // them, the "id1-12" group is reset and card_sel_type is read again.
            if (Item_12013.getValue().equals(cardType) ||
                    Item_12014.getValue().equals(cardType) ||
                    Item_12015.getValue().equals(cardType) ||
                    Item_12016.getValue().equals(cardType) ||
                    Item_12017.getValue().equals(cardType) ||
                    Item_12018.getValue().equals(cardType)
                    ) {
                FormFieldGroups.addFieldsForId(session, "id1-12");
                cardType = session.getFormValue("card_sel_type");
            }

        }

        // クレジットカードを選択済みか否か
        String selectedCreditCard = session.getFormValue("conf_select_credit_card");
        TextView txtSelectCreditCard = activity.findViewById(R.id.txtSelectCreditCard);

        // タグを設定
        int imageId = R.drawable.check_on;
        // Only an empty string or "NO" counts as unchecked; any other stored value shows check_on
        // with the tag "YES". The view tag, not the session, is what the click handler reads
        // later.
        if ("".equals(selectedCreditCard) || "NO".equals(selectedCreditCard)) {
            imageId = R.drawable.check_off;
            txtSelectCreditCard.setTag("NO");
        } else {
            txtSelectCreditCard.setTag("YES");
        }

        // 画像をセットする
        txtSelectCreditCard.setCompoundDrawablesWithIntrinsicBounds(imageId, 0, 0, 0);

        // タップした時のイベントを設定する
        txtSelectCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the state held in the view tag, writes the matching "YES" or "NO" into
                // conf_select_credit_card, and swaps the icon. A first tap on "NO" gives "YES" and
                // check_on; the next tap gives "NO" and check_off.
                String currentTag = (String) v.getTag();
                int newTagValue = R.drawable.check_off;

                TextView selectedTextView = (TextView) v;
                if ("NO".equals(currentTag)) {
                    // 以前は選択していなかった -> 選択にチェックを変更
                    newTagValue = R.drawable.check_on;
                    session.putFormValue("conf_select_credit_card", "YES");
                    selectedTextView.setTag("YES");
                } else {
                    // 選択済みの場合はNOに変更
                    session.putFormValue("conf_select_credit_card", "NO");
                    selectedTextView.setTag("NO");
                }

                selectedTextView.setCompoundDrawablesWithIntrinsicBounds(newTagValue, 0, 0, 0);
            }
        });

        // Both stay empty when no catalog item matches, which passes an empty key to
        // setCreditCardImages and leaves the name blank.
        String creditCardImageId = "";
        String creditCardName = "";

        // ユーザの選択状態を取得する
        for (Map.Entry<String, DocumentCatalog.CatalogItem> entry : session.getCatalog().getMasterItems().entrySet()) {
            // Searches every master item for the one whose value equals the current card type and
            // keeps its key for the image and its label for the name. When several items match,
            // the last one in map iteration order wins.
            if (entry.getValue().getValue().equals(cardType)) {
                creditCardImageId = entry.getKey();
                creditCardName = entry.getValue().getLabel();
            }
        }

        // 選択されているクレジットカードの画像を更新
        ApplyFormHelper.setCreditCardImages(
                creditCardImageId,
                activity.findViewById(R.id.imgCreditCard),
                activity.findViewById(R.id.imgCard));

        // 選択されているクレジットカードの名前を更新
        TextView txtCreditCardName = activity.findViewById(R.id.txtCreditCardName);
        txtCreditCardName.setText(creditCardName);

        // 次へボタン
        View.OnClickListener nextClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is read again at click time, because selectors may have changed
                // card_sel_type since the view was built.
                String cardType = session.getFormValue("card_sel_type");
                final String applyType = session.getFormValue("conf_applyType");
                final String jobValue = session.getFormValue("job");

                // The helper gets the activity before the catalog items are looked up; cardType
                // was already read on the line above.
                ApplyFormHelper.updateCardSelectionState(activity);

                DocumentCatalog.CatalogItem Item_12008 = session.getCatalog().getMasterItems().get("12008");
                DocumentCatalog.CatalogItem Item_12009 = session.getCatalog().getMasterItems().get("12009");
                DocumentCatalog.CatalogItem Item_12010 = session.getCatalog().getMasterItems().get("12010");

                // Choosing 12008, 12009 or 12010 first shows a confirmation dialog, and validation
                // and navigation run only on the positive answer. Back and negative do nothing, so
                // the user stays on this screen.
                if (Item_12008.getValue().equals(cardType) ||
                        Item_12009.getValue().equals(cardType) ||
                        Item_12010.getValue().equals(cardType)) {
                    // 確認ダイアログを表示し、OKで次へ進む
                    String explanationMessage = getString(R.string.ID_112_dlg_msg);
                    final OptionDialogFragment dialog = OptionDialogFragment.newInstance("", explanationMessage, 3);
                    dialog.setListener(new OptionDialogFragment.OptionListener() {
                        @Override
                        public void onPositive() {
                            List<String> cardTypeErrors = validateCardSelection();
                            // An empty list means every check passed.
                            if (cardTypeErrors.size() <= 0) {
                                // On this dialog path, only "entry_work" with job "14" adds the
                                // "id1-14" group before moving on.
                                if ("entry_work".equals(applyType)) {
                                    if ("14".equals(jobValue)) {
                                        FormFieldGroups.addFieldsForId(session, "id1-14");
                                    }
                                }
                                // The final true argument is passed to showFragmentWithTag with
                                // NextScreenFragment's class name as the tag.
                                activity.showFragmentWithTag(NextScreenFragment.newInstance(), NextScreenFragment.class.getName(), true);

                            } else {
                                activity.showErrors(cardTypeErrors);
                            }
                        }

                        @Override
                        public void onBack() {
                        }

                        @Override
                        public void onNegative() {
                        }
                    });
                    activity.showDialogWithTag(dialog, "MessageDialogFragment");
                } else {
                    // The same validation runs at once for every other card type, without a
                    // dialog.
                    List<String> cardTypeErrors = validateCardSelection();
                    if (cardTypeErrors.size() <= 0) {
                        if ("entry_work".equals(applyType)) {
                            DocumentCatalog.CatalogItem Item_12011 = session.getCatalog().getMasterItems().get("12011");
                            DocumentCatalog.CatalogItem Item_12012 = session.getCatalog().getMasterItems().get("12012");
                            // For "entry_work", cards 12011 and 12012 add both "id1-17" groups in
                            // a single call. Other cards add "id1-14" only for jobs "11", "13" and
                            // "14".
                            if (Item_12011.getValue().equals(cardType) ||
                                    Item_12012.getValue().equals(cardType)) {
                                List<String> ids = new ArrayList<String>();
                                ids.add("id1-17-1");
                                ids.add("id1-17-2");
                                FormFieldGroups.addFieldsForIds(session, ids);
                            } else {
                                if ("11".equals(jobValue) || "14".equals(jobValue) || "13".equals(jobValue)) {
                                    FormFieldGroups.addFieldsForId(session, "id1-14");
                                }
                            }
                        }
                        // This navigation is reached for every apply type once validation passes,
                        // whether or not a field group was added.
                        activity.showFragmentWithTag(NextScreenFragment.newInstance(), NextScreenFragment.class.getName(), true);

                    } else {
                        // The errors are shown through the activity and the screen stays as it is.
                        activity.showErrors(cardTypeErrors);
                    }
                }

            }
        };

        // クリアボタン
        View clearBtn = activity.findViewById(R.id.btnClear);
        // Clearing needs the positive answer of a confirmation dialog. It then resets the
        // on-screen selectors, image, name, checkbox, errors and backgrounds, resets the "id1-12"
        // group in the session, and collapses both panels without animation.
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 確認ダイアログを表示し、OKで入力内容をクリアする
                String clearMessage = getString(R.string.cmn_dlg_clear);
                final OptionDialogFragment dialog = OptionDialogFragment.newInstance("", clearMessage, 3);
                dialog.setListener(new OptionDialogFragment.OptionListener() {
                    @Override
                    public void onPositive() {
                        // Iterates the shared selectors list, so selectors 13 to 18 are reset only
                        // when they were added under the flag.
                        for (int id : selectors) {
                            TextView selectorView = activity.findViewById(id);
                            selectorView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
                        }

                        // クレジットカード画像をクリアする
                        ApplyFormHelper.setCreditCardImages(
                                "",
                                activity.findViewById(R.id.imgCreditCard),
                                activity.findViewById(R.id.imgCard));

                        // クレジットカード名をクリアする
                        TextView txtCreditCardName = activity.findViewById(R.id.txtCreditCardName);
                        txtCreditCardName.setText("");

                        // クレジットカードチェックをクリアして未選択状態に設定する
                        TextView txtSelectCreditCard = activity.findViewById(R.id.txtSelectCreditCard);
                        // The tag must go back to "NO" together with the icon, because the
                        // checkbox click handler decides its next state from the tag alone.
                        txtSelectCreditCard.setTag("NO");
                        txtSelectCreditCard.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);

                        // エラー情報をクリアする
                        activity.clearErrors();

                        // 背景の変更をクリアする(エラー時に変更されているため)
                        BackgroundStyler.setCardTypesAllBackgrounds(activity);

                        // The earlier steps only touch views; this resets the stored field group
                        // in the session.
                        FormFieldGroups.addFieldsForId(session, "id1-12");

                        // 開閉状態をクリアする
                        onlyCashOpen = false;
                        // The flags and the stored preferences are both reset, so a later restore
                        // in onViewCreated cannot reopen the panels.
                        separateCardOpen = false;
                        activity.findViewById(R.id.lytOricoCard).setVisibility(View.GONE);
                        activity.findViewById(R.id.lytOnlyCash).setVisibility(View.GONE);
                        ((TextView) activity.findViewById(R.id.txtSeparateCard)).setCompoundDrawables(null, null, plusDrawable, null);
                        ((TextView) activity.findViewById(R.id.txtOnlyCashcard)).setCompoundDrawables(null, null, plusDrawable, null);

                        // Written through getActivity(), which is the same host activity used
                        // elsewhere in this handler.
                        SharedPrefs.putBooleanPref(getActivity(), "separateCardOpen", false);
                        SharedPrefs.putBooleanPref(getActivity(), "onlyCashCardOpen", false);

                    }

                    @Override
                    public void onBack() {
                    }

                    @Override
                    public void onNegative() {
                    }
                });
                activity.showDialogWithTag(dialog, "MessageDialogFragment");
            }
        });

        // 次へボタン
        View nextBtn = activity.findViewById(R.id.btnNext);
        nextBtn.setOnClickListener(nextClickListener);

        // Restores the open state only when a card is already selected and the fragment has just
        // been attached. In every other case the flags keep their current values, which start as
        // false. The layout listeners registered next read these flags, so this step must come
        // first.
        if(!session.getFormValue("card_sel_type").equals("") && needsRestore){
            //ローカル保存から開閉状態を戻す
            onlyCashOpen = SharedPrefs.getBooleanPref(activity, "onlyCashCardOpen");
            separateCardOpen = SharedPrefs.getBooleanPref(activity, "separateCardOpen");
            needsRestore = false;
        }

        // Builds both panel animations and header click handlers, using the flags as they stand
        // now.
        bindOnlyCashToggle(activity);
    }

    /**
     * 開閉エリアのタップ時の制御処理
     */
    private void bindOnlyCashToggle(final Activity activity){
        // Sets up both collapsible panels in the same way: their animations are prepared, then
        // each header toggles its panel. The toggle direction comes from the panel's current
        // visibility, not from the open flags.
        final LinearLayout lytOnlyCash = activity.findViewById(R.id.lytOnlyCash);

        setupOnlyCashAnimation(lytOnlyCash);

        activity.findViewById(R.id.txtOnlyCashcard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView txtOnlyCashCard = activity.findViewById(R.id.txtOnlyCashcard);
                // A panel whose visibility equals this constant is opened: its header gets the
                // minus icon and the show animation starts. Any other visibility runs the hide
                // animation and restores the plus icon.
                if(lytOnlyCash.getVisibility() == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A){
                    txtOnlyCashCard.setCompoundDrawables(null, null, minusDrawable, null);
                    lytOnlyCash.startAnimation(onlyCashShowAnim);
                }else{
                    lytOnlyCash.startAnimation(onlyCashHideAnim);
                    txtOnlyCashCard.setCompoundDrawables(null, null, plusDrawable, null);
                }
            }
        });

        // The separate-card header drives lytOricoCard, the panel that the clear button also hides
        // directly.
        final LinearLayout lytOricoCard = activity.findViewById(R.id.lytOricoCard);

        setupSeparateCardAnimation(lytOricoCard);

        activity.findViewById(R.id.txtSeparateCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView txtOriCoCard = activity.findViewById(R.id.txtSeparateCard);
                // The same visibility test as for the cash panel decides whether to open or close.
                if(lytOricoCard.getVisibility() == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A){
                    txtOriCoCard.setCompoundDrawables(null, null, minusDrawable, null);
                    lytOricoCard.startAnimation(separateCardShowAnim);
                }else{
                    lytOricoCard.startAnimation(separateCardHideAnim);
                    txtOriCoCard.setCompoundDrawables(null, null, plusDrawable, null);
                }
            }
        });
    }

    /**
     * キャッシュカードのみエリアの開閉アニメーション設定
     */
    private void setupOnlyCashAnimation(View onlyCash){
        // Both animations need the panel's measured height, which is only known after layout. So
        // they are built in a global-layout listener that removes itself on its first call. The
        // height is measured once, so later content changes do not alter the animations.
        final View onlyCashLya = onlyCash;

        onlyCash.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                //一度だけ実行するためリスナーを解除する
                onlyCashLya.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                //レイアウト確定後の高さでアニメーションを設定する
                onlyCashHideAnim = new HeightAnimation(onlyCashLya,-onlyCashLya.getMeasuredHeight(),onlyCashLya.getMeasuredHeight());
                onlyCashHideAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Once the hide animation ends, the panel is hidden and the closed state
                        // is saved. The header background changes, and setBackgroundResource may
                        // replace padding with the new drawable's own padding. So left, top and
                        // right are saved first and put back, while bottom comes from the new
                        // background. Saved padding of 16, 8 and 16 survives the change.
                        onlyCashOpen = false;
                        onlyCashLya.setVisibility(View.GONE);
                        SharedPrefs.putBooleanPref(getActivity(), "onlyCashCardOpen", false);

                        //ヘッダの背景を変更
                        TextView txtOnyCashCard = getActivity().findViewById(R.id.txtOnlyCashcard);
                        int left = txtOnyCashCard.getPaddingLeft();
                        int top = txtOnyCashCard.getPaddingTop();
                        int right = txtOnyCashCard.getPaddingRight();
                        txtOnyCashCard.setBackgroundResource(R.drawable.bg_low_half_blue_gradation);
                        //背景を変更後paddingの設定が変更されるので改めて設定
                        txtOnyCashCard.setPadding(left, top, right, txtOnyCashCard.getPaddingBottom());
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Both animations last 300 ms.
                onlyCashHideAnim.setDuration(300);

                onlyCashShowAnim = new HeightAnimation(onlyCashLya,onlyCashLya.getMeasuredHeight(), 0);
                onlyCashShowAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The panel is made visible when the show animation starts, so it is drawn
                        // while it expands. Its header switches to the open background.
                        onlyCashLya.setVisibility(View.VISIBLE);
                        //ヘッダの背景を変更
                        TextView txtOnyCashCard = getActivity().findViewById(R.id.txtOnlyCashcard);
                        txtOnyCashCard.setBackgroundResource(R.drawable.head_line_land_sky);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The open state is recorded only when the animation ends; until then the
                        // flag keeps its previous value.
                        onlyCashOpen = true;
                        SharedPrefs.putBooleanPref(getActivity(), "onlyCashCardOpen", true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                onlyCashShowAnim.setDuration(300);

                // 開閉状態を元に初期表示を設定する
                TextView txtOnlyCash = getActivity().findViewById(R.id.txtOnlyCashcard);

                // Applies the restored or default state at once, without animating. A closed panel
                // also gets the closed header background, with the same padding restore as in
                // onAnimationEnd.
                if(onlyCashOpen == true){
                    onlyCashLya.setVisibility(View.VISIBLE);
                    txtOnlyCash.setCompoundDrawables(null, null, minusDrawable, null);
                }else{
                    onlyCashLya.setVisibility(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A);
                    txtOnlyCash.setCompoundDrawables(null, null, plusDrawable, null);
                    int left = txtOnlyCash.getPaddingLeft();
                    int top = txtOnlyCash.getPaddingTop();
                    int right = txtOnlyCash.getPaddingRight();
                    txtOnlyCash.setBackgroundResource(R.drawable.bg_low_half_blue_gradation);
                    //背景を変更後paddingの設定が変更されるので改めて設定
                    txtOnlyCash.setPadding(left, top, right, txtOnlyCash.getPaddingBottom());
                }
            }
        });
    }


    /**
     * 分離カードエリアの開閉アニメーション設定
     */
    private void setupSeparateCardAnimation(View oricoCard){
        // Same one-shot layout pattern as the cash panel. Here the hide and show handlers only
        // change visibility and the saved flag; they leave the header background alone.
        final View oricoCardLya = oricoCard;

        oricoCardLya.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                //一度だけ実行するためリスナーを解除する
                oricoCardLya.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                //レイアウト確定後の高さでアニメーションを設定する
                separateCardHideAnim = new HeightAnimation(oricoCardLya,-oricoCardLya.getMeasuredHeight(),oricoCardLya.getMeasuredHeight());
                separateCardHideAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The flag, the visibility and the "separateCardOpen" preference change
                        // together, so a recreated view restores the closed state.
                        separateCardOpen = false;
                        oricoCardLya.setVisibility(View.GONE);

                        SharedPrefs.putBooleanPref(getActivity(), "separateCardOpen", false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                separateCardHideAnim.setDuration(300);

                separateCardShowAnim = new HeightAnimation(oricoCardLya,oricoCardLya.getMeasuredHeight(), 0);
                separateCardShowAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        oricoCardLya.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Saved as open only once expansion ends.
                        separateCardOpen = true;

                        SharedPrefs.putBooleanPref(getActivity(), "separateCardOpen", true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                separateCardShowAnim.setDuration(300);

                // 開閉状態を元に初期表示を設定する
                TextView txtSeparate = getActivity().findViewById(R.id.txtSeparateCard);

                Drawable drawable;
                // The icon follows the panel's initial state: minus when it is open and plus when
                // it is closed.
                if(separateCardOpen == true){
                    oricoCardLya.setVisibility(View.VISIBLE);
                    drawable = minusDrawable;
                }else{
                    oricoCardLya.setVisibility(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A);
                    drawable = plusDrawable;
                }
                txtSeparate.setCompoundDrawables(null, null, drawable, null);
            }
        });

    }

    /**
     * Gives the link text a pressed colour on ACTION_DOWN and restores it on ACTION_CANCEL or
     * ACTION_UP; ACTION_UP also opens the link stored in the view's tag through the activity.
     * Returning true for every event consumes the gesture, which is what lets ACTION_UP reach this
     * listener after ACTION_DOWN. Other actions such as ACTION_MOVE change nothing.
     */
    public class TypeLinkTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            BaseActivity activity = (BaseActivity) getActivity();
            TextView txt = (TextView)v;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    txt.setTextColor(ContextCompat.getColor(activity, R.color.s_blue));
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    txt.setTextColor(ContextCompat.getColor(activity, R.color.blue));
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    txt.setTextColor(ContextCompat.getColor(activity, R.color.blue));
                    // The tag is the string set when each link view was set up in onViewCreated.
                    activity.showLink(v.getTag().toString());
                    break;
                }
            }
            return true;
        }
    }
}
