/*
 * Runs the card-type selection step of the account-opening form against the shared DocumentSession
 * from BaseActivity.getSession(). onViewCreated hides or shows card rows by age, job and the
 * "oricoCard" preference, re-applies the "id1-12" field group when the stored selection belongs to
 * a hidden row, restores check marks and card images, and wires the Next, Clear and No-apply
 * buttons. Each of those buttons ends by pushing JcbDebitInputFragment. Validation goes through
 * validateForm, which sends every check through collectError to gather messages and restyle
 * backgrounds. A collapsible section's open state is kept in separateCardOpen, mirrored to the
 * "separateCardOpen" preference, and restored once per attach through restorePending. On the first
 * load a remote XML task may run, and when it completes it opens a web dialog whose selection
 * callback writes card_sel_type and moves to the next screen.
 */
package app.openaccount.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.openaccount.BackgroundStyler;
import app.openaccount.HeightAnimation;
import app.openaccount.Validators;
import app.openaccount.dialog.CardTypeDialogFragment;
import app.openaccount.dialog.OptionDialogFragment;
import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import app.account.form.SharedPrefs;
import app.cache.loader.RemoteXmlTask;
import app.document.model.DocumentCatalog;
import app.document.model.DocumentSession;
import jp.co.solsanex.common.era.TransferForm;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/**
 * カード選択画面用Fragment
 */
public class CardTypeFragment2 extends Fragment {

    /**
     * Session that every handler and validateForm read and write; it is assigned in onViewCreated,
     * so anything using it must run after the view has been created.
     */
    private DocumentSession formState = null;
    /**
     * True while the collapsible section is expanded; animation ends and the Clear handler write
     * it, and the layout listener in setupSeparateCardAnimation reads it to set the initial
     * visibility.
     */
    private boolean separateCardOpen = false;
    /**
     * Set on each attach and cleared in onViewCreated only once a card is selected, so the stored
     * open state is restored at most once per attach.
     */
    private boolean restorePending = false;

    /**
     * Instance flag that becomes false after the first onViewCreated, so the remote XML task
     * starts only once per fragment instance even when the view is recreated.
     */
    private boolean firstLoad = true;

    /**
     * Built in onViewCreated with explicit bounds, because setCompoundDrawables, unlike the
     * WithIntrinsicBounds variant, draws a drawable only at the bounds already set on it.
     */
    private Drawable plusIcon;
    private Drawable minusIcon;

    /**
     * Both stay null until the first layout pass of the section has run
     * setupSeparateCardAnimation's listener.
     */
    private HeightAnimation expandAnimation;
    private HeightAnimation collapseAnimation;

    /**
     * Called when RemoteXmlTask finishes; it opens the card-type web dialog, which has its own
     * early-return checks.
     */
    private RemoteXmlTask.Callback refreshCallback = new RemoteXmlTask.Callback() {
        @Override public void onComplete() {
            openCardTypeWebPage();
        }
    };

    /**
     * Receives the code chosen in CardTypeDialogFragment and mirrors the screen's own radio and
     * check handling before navigating.
     */
    private CardTypeDialogFragment.CardTypeListener cardSelectListener = new CardTypeDialogFragment.CardTypeListener() {

        @Override public void onCardTypeSelected(String cardSelType) {
            // The 12031 item's value is the same value the No-apply button stores, and here it is
            // treated as "no credit card".
            DocumentCatalog.CatalogItem jcbCard = formState.getCatalog().getGroupj().get("12031");
            // A code is accepted when the comma-separated list contains it or when it equals the
            // 12031 value; for example "07" passes through the contains check. Any other code
            // changes neither the session nor the screen.
            if ("01,02,03,04,06,07,08,09,13,15,17,18".contains(cardSelType) || jcbCard.getValue().equals(cardSelType)) {
                Activity activity = getActivity();
                // For the 12031 value the card images and name are cleared and the confirmation is
                // removed from the session, matching the No-apply button.
                if (cardSelType.equals(jcbCard.getValue())) {
                    ApplyFormHelper.setCreditCardImages("",
                        activity.findViewById(R.id.imgCreditCard),
                        activity.findViewById(R.id.imgCard));

                    ((TextView) activity.findViewById(R.id.txtCreditCardName)).setText("");

                    formState.removeFormValue("conf_select_credit_card");
                    TextView id = (TextView) activity.findViewById(R.id.txtSelectCreditCard);
                    id.setTag("NO");
                    id.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
                } else {
                    // Any other accepted code marks the credit-card confirmation as YES, so
                    // validateForm's checkNotYes on conf_select_credit_card sees a confirmed
                    // value.
                    formState.putFormValue("conf_select_credit_card", "YES");
                    TextView id = (TextView) activity.findViewById(R.id.txtSelectCreditCard);
                    id.setTag("YES");
                    id.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
                }

                // card_sel_type is written in both branches before navigation, so the next
                // fragment reads the chosen code.
                formState.putFormValue("card_sel_type", cardSelType);
                ((BaseActivity) getActivity()).showFragmentWithTag(JcbDebitInputFragment.newInstance(), JcbDebitInputFragment.class.getName(), true);
            }
        }
    };

    /**
     * Creates the fragment with an empty argument Bundle; all of its state comes from the shared
     * session and preferences.
     */
    public static Fragment newInstance() {
        Fragment fragment = new app.openaccount.fragment.CardTypeFragment2();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lookups later in this class go through activity.findViewById rather than this returned
        // view, so they rely on the inflated layout being attached to the activity.
        return inflater.inflate(R.layout.frg_input_share_card_type_jcbdebit, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        restorePending = true; // we try to restore the section the first time this view is created after the fragment is re-attached
    }

    /**
     * Adds a non-empty message to errorlist and passes id and the error flag to BackgroundStyler.
     * It is also called when the message is empty, so a passing check resets its area to the
     * non-error style. validateForm uses id 1 for the card-type and income checks and id 2 for the
     * credit-card confirmation.
     */
    private boolean collectError(String error, int id, List<String> errorlist) {
        boolean isError = false;
        if (!(TextUtils.isEmpty(error))) {
            errorlist.add(error);
            isError = true;
        }

        String job = formState.getFormValue("job");
        // After the negation on the next line, isOther is true only for users aged 25 or over
        // whose job is neither "11" nor "12", which is the same condition under which
        // onViewCreated keeps lytGold01 and lytGold02 visible.
        boolean isOther = ("11".equals(job) || "12".equals(job) || ((BaseActivity) getActivity()).isAgeBelow(25));
        isOther = !isOther;

        String oricoCard = SharedPrefs.getStringOrEmpty(getActivity(), "oricoCard");
        // Only the exact string "1" counts; getStringOrEmpty makes a missing preference read as
        // empty and therefore false.
        boolean isOricoCard = oricoCard.equals("1");

        // カードタイプエラーの背景設定
        BackgroundStyler.setCardTypeBackgrounds(id, getActivity(), isError, isOther, isOricoCard);

        return isError;
    }

    /**
     * Prepares validation messages and returns them as a list
     *
     * @return list of error messages, empty if there are none
     */
    private List<String> validateForm() {
        // Messages are collected in order: card type, then income, then the credit-card
        // confirmation. Later checks run only when a card type is selected.
        FragmentActivity act = getActivity();
        String selectedCard = formState.getFormValue("card_sel_type");
        String clickedConfirm = formState.getFormValue("conf_select_credit_card");

        List<String> errorlist = new ArrayList<>();
        // カードタイプ未選択チェック
        boolean isErrorType = collectError(Validators.checkSelectedInMap(selectedCard, getString(R.string.err_in_cardtype), act, formState.getCatalog().getGroupj()), 1, errorlist);

        if (!isErrorType) {
            // タイプが選択されている場合のチェック
            DocumentCatalog.CatalogItem selectedItem = formState.getCatalog().getGroupj().get("12008");
            DocumentCatalog.CatalogItem betaSelectedItem = formState.getCatalog().getGroupj().get("12009");
            String selectedCardType = selectedItem.getValue();
            String selectedCardBetaType = betaSelectedItem.getValue();

            // Gold選択時の年収チェック
            if (selectedCardType.equals(selectedCard) || selectedCardBetaType.equals(selectedCard)) {
                // The income check runs only for job "10" with job_detail K, L, M, N or D; for
                // example job "10" with detail "A" skips it even when 12008 is selected.
                String job = formState.getFormValue("job");
                String jobDetail = formState.getFormValue("job_detail");
                if ("10".equals(job) && ("K".equals(jobDetail) || "L".equals(jobDetail) || "M".equals(jobDetail) || "N".equals(jobDetail) || "D".equals(jobDetail))) {
                    String incomeStr = formState.getFormValue("annual_income");
                    // The income message uses id 1, so it styles the same area as a missing card
                    // type.
                    collectError(Validators.checkGc500Lower(
                        incomeStr,
                        getString(R.string.err_in_income), act), 1, errorlist);
                }
            }
            // クレジットカード選択の確認チェック
            collectError(Validators.checkNotYes(clickedConfirm,
                getString(R.string.err_conf_card), act), 2, errorlist);
        }

        // An empty list means every check passed; callers test size() <= 0.
        return errorlist;
    }

    /**
     * Clicking the header decides by the section's current visibility rather than
     * separateCardOpen. The minus icon is shown as soon as the expand starts, and the plus icon is
     * set right after the collapse starts.
     */
    private void bindSeparateCardToggle(final Activity activity) {
        final LinearLayout oricoCard = (LinearLayout) activity.findViewById(R.id.lytOricoCard);

        // Must run before a click can happen so that the listener builds the animations once
        // layout has measured the section.
        setupSeparateCardAnimation(oricoCard);

        final Activity act = activity;
        activity.findViewById(R.id.txtSeparateCard).setOnClickListener(new
            View.OnClickListener() {
                @Override public void onClick(View v) {
                    TextView textView = (TextView) act.findViewById(R.id.txtSeparateCard);
                    if (oricoCard.getVisibility() == View.GONE) {
                        // Closed => Open with animation
                        textView.setCompoundDrawables(null, null, minusIcon, null);
                        oricoCard.startAnimation(expandAnimation);
                    } else {
                        oricoCard.startAnimation(collapseAnimation);
                        textView.setCompoundDrawables(null, null, plusIcon, null);
                    }
                }
            }
        );
    }

    /**
     * Waits for the first global layout so that getMeasuredHeight returns the laid-out height. The
     * listener removes itself at once, so it runs once per created view.
     */
    private void setupSeparateCardAnimation(final View oricoCard) {
        ViewTreeObserver vto = oricoCard.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                oricoCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Both animations capture the measured height at this moment; if the section's
                // content changes height later, they still use the captured value.
                collapseAnimation = new HeightAnimation(oricoCard, -oricoCard.getMeasuredHeight(), oricoCard.getMeasuredHeight());
                collapseAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationRepeat(Animation anim) {
                    }

                    public void onAnimationStart(Animation anim) {
                    }

                    public void onAnimationEnd(Animation anim) {
                        // The collapse end hides the section and stores the closed state in both
                        // the field and the preference.
                        separateCardOpen = false;
                        oricoCard.setVisibility(View.GONE);
                        SharedPrefs.putBooleanPref(getActivity(), "separateCardOpen", false);
                        TextView txtSeparateCard = (TextView) getActivity().findViewById(R.id.txtSeparateCard);
                        // setBackgroundResource can replace the padding with the new drawable's
                        // padding, so start, top and end are saved and restored. The bottom is
                        // read after the change and keeps the drawable's value.
                        int start = txtSeparateCard.getPaddingStart();
                        int top = txtSeparateCard.getPaddingTop();
                        int end = txtSeparateCard.getPaddingEnd();
                        txtSeparateCard.setBackgroundResource(R.drawable.bg_low_half_blue_gradation);
                        txtSeparateCard.setPadding(start, top, end, txtSeparateCard.getPaddingBottom());
                    }
                });
                collapseAnimation.setDuration(300);

                expandAnimation = new HeightAnimation(oricoCard, oricoCard.getMeasuredHeight(), 0);
                expandAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationRepeat(Animation anim) {
                    }

                    public void onAnimationStart(Animation anim) {
                        // The section becomes visible when the expand starts so that it is drawn
                        // while it grows, and the header switches to the open-state background.
                        oricoCard.setVisibility(View.VISIBLE);
                        TextView txtSeparateCard = (TextView) getActivity().findViewById(R.id.txtSeparateCard);
                        txtSeparateCard.setBackgroundResource(R.drawable.head_line_land_sky);
                    }

                    public void onAnimationEnd(Animation anim) {
                        // The open state is saved only when the expand finishes.
                        separateCardOpen = true;
                        SharedPrefs.putBooleanPref(getActivity(), "separateCardOpen", true);
                    }
                });
                expandAnimation.setDuration(300);

                TextView txtSeparateCard = (TextView) getActivity().findViewById(R.id.txtSeparateCard);
                // This runs after onViewCreated has returned, so it sees any separateCardOpen
                // value restored from preferences there. The closed branch also applies the
                // collapsed header style with the same padding handling.
                if (separateCardOpen) {
                    oricoCard.setVisibility(View.VISIBLE);
                    txtSeparateCard.setCompoundDrawables(null, null, minusIcon, null);
                } else {
                    oricoCard.setVisibility(View.GONE);
                    txtSeparateCard.setCompoundDrawables(null, null, plusIcon, null);

                    int start = txtSeparateCard.getPaddingStart();
                    int top = txtSeparateCard.getPaddingTop();
                    int end = txtSeparateCard.getPaddingEnd();
                    txtSeparateCard.setBackgroundResource(R.drawable.bg_low_half_blue_gradation);
                    txtSeparateCard.setPadding(start, top, end, txtSeparateCard.getPaddingBottom());
                }
            }
        });
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The cast requires the fragment to be hosted by OpenAccountActivity.
        final OpenAccountActivity activity = (OpenAccountActivity) getActivity();
        formState = BaseActivity.getSession();

        ((TextView) activity.findViewById(R.id.txtHeadTitle)).setText(R.string.head_title_ID_112);
        // Records this screen in the activity's history each time the view is created.
        activity.pushHistory(app.openaccount.fragment.CardTypeFragment2.class.getName());

        TextView typeLink = (TextView) activity.findViewById(R.id.txtCardTypeLink);
        typeLink.setText(HtmlCompat.fromHtml(
            "<u>" + getString(R.string.ID_112_type_link) + "</u>",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        ));
        // The tag holds the address that LinkTouchListener opens on ACTION_UP; both links share
        // it.
        typeLink.setTag("https://www.bank.example/retail/products/account/card/syurui.html");
        typeLink.setOnTouchListener(new LinkTouchListener());
        TextView typeLink2 = (TextView) activity.findViewById(R.id.txtCardTypeLink2);
        typeLink2.setText(HtmlCompat.fromHtml(
            "<u>" + getString(R.string.ID_112_type_link) + "</u>",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        ));
        typeLink2.setTag("https://www.bank.example/retail/products/account/card/syurui.html");
        typeLink2.setOnTouchListener(new LinkTouchListener());

        String job = formState.getFormValue("job");
        String selectedCard = formState.getFormValue("card_sel_type");

        // Under 25, or with job "11" or "12", the Gold rows are hidden, and the section
        // backgrounds are adjusted according to whether the extra card options are enabled.
        if (activity.isAgeBelow(25) || "12".equals(job) || "11".equals(job)) {
            activity.findViewById(R.id.lytGold01).setVisibility(android.view.View.GONE);
            activity.findViewById(R.id.lytGold02).setVisibility(android.view.View.GONE);

            String oricoCardStr = SharedPrefs.getStringOrEmpty(activity, "oricoCard");
            if (!"1".equals(oricoCardStr)) {
                activity.findViewById(R.id.lytSeparateTitle).setVisibility(android.view.View.GONE);
                activity.findViewById(R.id.txtCardTypeMsg07).setBackground(activity.getDrawable(R.drawable.bg_low_half_white));

            } else {
                activity.findViewById(R.id.txtOricoCmMsg).setBackground(activity.getDrawable(R.drawable.bg_low_half_white));
            }

            // A stored 12008 or 12009 selection cannot be shown while those rows are hidden. The
            // id1-12 group is re-applied and card_sel_type is re-read, because the group call can
            // change the stored selection.
            DocumentCatalog.CatalogItem selectedItem = formState.getCatalog().getGroupj().get("12008");
            DocumentCatalog.CatalogItem betaSelectedItem = formState.getCatalog().getGroupj().get("12009");
            String selectedCardType = selectedItem.getValue();
            String selectedCardBetaType = betaSelectedItem.getValue();
            if (selectedCardBetaType.equals(selectedCard) || selectedCardType.equals(selectedCard)) {
                FormFieldGroups.addFieldsForId(formState, "id1-12");
                selectedCard = formState.getFormValue("card_sel_type");
            }
        }

        /* Gold Card */
        final String annualFeet = SharedPrefs.getStringOrEmpty(activity, "annualFeet");
        ((TextView) activity.findViewById(R.id.txtAnnualFee1)).setText(
            activity.getString(R.string.ID_112_gold_uc_note, annualFeet));
        ((TextView) activity.findViewById(R.id.txtAnnualFee2)).setText(
            activity.getString(R.string.ID_112_gold_uc_note, annualFeet));

        plusIcon = ContextCompat.getDrawable(getActivity(), R.drawable.plus);
        // The icon is a square whose side is twice the ID_line dimension, truncated to int.
        plusIcon.setBounds(0, 0, (int) getActivity().getResources().getDimension(R.dimen.ID_line) * 2, (int) getActivity().getResources().getDimension(R.dimen.ID_line) * 2);

        minusIcon = ContextCompat.getDrawable(getActivity(), R.drawable.minus);
        minusIcon.setBounds(0, 0, (int) getActivity().getResources().getDimension(R.dimen.ID_line) * 2, (int) getActivity().getResources().getDimension(R.dimen.ID_line) * 2);

        // The same list object is passed to every setupDebitCardOption call. Ids added at 348 to
        // 351 are therefore visible to it, and the Clear handler iterates the final contents.
        final List<Integer> clearIds = new ArrayList<>();
        clearIds.add(R.id.txtCardType01);
        clearIds.add(R.id.txtCardType02);
        clearIds.add(R.id.txtCardType03);
        clearIds.add(R.id.txtCardType04);
        clearIds.add(R.id.txtCardType06);
        clearIds.add(R.id.txtCardType07);
        clearIds.add(R.id.txtCardType08);
        clearIds.add(R.id.txtCardType09);
        // Each call binds one radio view to its catalog key in groupj and groupk.
        ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType01, clearIds, "12001", formState.getCatalog().getGroupj(), formState.getCatalog().getGroupk());
        ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType02, clearIds, "12002", formState.getCatalog().getGroupj(), formState.getCatalog().getGroupk());
        ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType03, clearIds, "12003", formState.getCatalog().getGroupj(), formState.getCatalog().getGroupk());
        ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType04, clearIds, "12004", formState.getCatalog().getGroupj(), formState.getCatalog().getGroupk());

        ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType06, clearIds, "12006", formState.getCatalog().getGroupj(), formState.getCatalog().getGroupk());
        ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType07, clearIds, "12007", formState.getCatalog().getGroupj(), formState.getCatalog().getGroupk());
        ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType08, clearIds, "12008", formState.getCatalog().getGroupj(), formState.getCatalog().getGroupk());
        ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType09, clearIds, "12009", formState.getCatalog().getGroupj(), formState.getCatalog().getGroupk());


        // When the "oricoCard" preference is "1", four extra options are bound and their section
        // and notes are shown.
        String oricoCardStr = SharedPrefs.getStringOrEmpty(activity, "oricoCard");
        if ("1".equals(oricoCardStr)) {
            clearIds.add(R.id.txtCardType13);
            clearIds.add(R.id.txtCardType15);
            clearIds.add(R.id.txtCardType17);
            clearIds.add(R.id.txtCardType18);
            ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType13, clearIds, "12013", formState.getCatalog().getGroupj(), formState.getCatalog().getGroupk());
            ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType15, clearIds, "12015", formState.getCatalog().getGroupj(), formState.getCatalog().getGroupk());
            ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType17, clearIds, "12017", formState.getCatalog().getGroupj(), formState.getCatalog().getGroupk());
            ApplyFormHelper.setupDebitCardOption(activity, R.id.txtCardType18, clearIds, "12018", formState.getCatalog().getGroupj(), formState.getCatalog().getGroupk());

            //表示制御
            activity.findViewById(R.id.txtOricoSeparateTitle).setVisibility(android.view.View.VISIBLE);
            activity.findViewById(R.id.lytOricoCard).setVisibility(android.view.View.VISIBLE);
            activity.findViewById(R.id.txtOricoCmMsg).setVisibility(android.view.View.VISIBLE);
            activity.findViewById(R.id.lytOrient).setVisibility(android.view.View.VISIBLE);
            activity.findViewById(R.id.lytNoteOrico_1).setVisibility(android.view.View.VISIBLE);
            activity.findViewById(R.id.lytNoteOrico_2).setVisibility(android.view.View.VISIBLE);

        } else {
            // Otherwise the extra title, two of the options and the notes are hidden.
            activity.findViewById(R.id.txtOricoSeparateTitle).setVisibility(android.view.View.GONE);
            activity.findViewById(R.id.txtCardType13).setVisibility(android.view.View.GONE);
            activity.findViewById(R.id.txtCardType15).setVisibility(android.view.View.GONE);
            activity.findViewById(R.id.txtOricoCmMsg).setVisibility(android.view.View.GONE);
            activity.findViewById(R.id.lytOrient).setVisibility(android.view.View.GONE);
            activity.findViewById(R.id.lytNoteOrico_1).setVisibility(android.view.View.GONE);
            activity.findViewById(R.id.lytNoteOrico_2).setVisibility(android.view.View.GONE);

            // A stored selection equal to any of the four extra-option values is re-applied
            // through id1-12 and re-read, because those options are not offered in this mode.
            DocumentCatalog.CatalogItem oricoItem = formState.getCatalog().getGroupj().get("12013");
            DocumentCatalog.CatalogItem oricoBetaItem = formState.getCatalog().getGroupj().get("12015");
            DocumentCatalog.CatalogItem oricoCmm = formState.getCatalog().getGroupj().get("12017");
            DocumentCatalog.CatalogItem oricoNext = formState.getCatalog().getGroupj().get("12018");

            if (oricoItem.getValue().equals(selectedCard) || oricoBetaItem.getValue().equals(selectedCard) || oricoCmm.getValue().equals(selectedCard) || oricoNext.getValue().equals(selectedCard)) {
                FormFieldGroups.addFieldsForId(formState, "id1-12");
                selectedCard = formState.getFormValue("card_sel_type");
            }
        }

        //カードタイプ
        DocumentCatalog.CatalogItem betaJCBCardItem = formState.getCatalog().getGroupj().get("12031");
        String betaSelectedCard = betaJCBCardItem.getValue();
        if (betaSelectedCard.equals(selectedCard)) {
            FormFieldGroups.addFieldsForId(formState, "id1-12");
            selectedCard = formState.getFormValue("card_sel_type");
        }

        TextView selectCreditCardView = ((TextView) activity.findViewById(R.id.txtSelectCreditCard));
        // Any value other than empty or "NO" counts as checked, so both "YES" and other non-empty
        // values show check_on. The tag mirrors the state for the click handler.
        final String selectedCreditCard = formState.getFormValue("conf_select_credit_card");

        int imageResourceId;
        if (!"".equals(selectedCreditCard) && !"NO".equals(selectedCreditCard)) {
            imageResourceId = R.drawable.check_on;
            selectCreditCardView.setTag("YES");
        } else {
            imageResourceId = R.drawable.check_off;
            selectCreditCardView.setTag("NO");
        }
        selectCreditCardView.setCompoundDrawablesWithIntrinsicBounds(imageResourceId, 0, 0, 0);

        selectCreditCardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toggle decides from the view's tag, not the session, and then updates both
                // together so that they stay in step.
                String selectData = (String) v.getTag();
                TextView selectCreditCardView = (TextView) v;

                int imageResourceId;
                String tagData;
                if ("NO".equals(selectData)) {
                    formState.putFormValue("conf_select_credit_card", "YES"); //クレジット選択のクリック有無を保持
                    imageResourceId = R.drawable.check_on;
                    tagData = "YES";
                } else {
                    formState.putFormValue("conf_select_credit_card", "NO"); //クレジット選択のクリック有無を保持
                    imageResourceId = R.drawable.check_off;
                    tagData = "NO";
                }
                selectCreditCardView.setCompoundDrawablesWithIntrinsicBounds(imageResourceId, 0, 0, 0);
                selectCreditCardView.setTag(tagData);
            }
        });

        // Finds the catalog entry whose value equals the selection. If several entries match, the
        // last one in map iteration order wins; if none match, the key and name stay empty.
        String cardSelType = "";
        String creditCardName = "";
        for (Map.Entry<String, DocumentCatalog.CatalogItem> entry : formState.getCatalog().getGroupj().entrySet()) {
            if (entry.getValue().getValue().equals(selectedCard)) {
                cardSelType = entry.getKey();
                creditCardName = entry.getValue().getLabel();

                // For the 12031 value the name is blanked, but its key is still passed to the
                // image helper below.
                DocumentCatalog.CatalogItem betaCreditCardItem2 = formState.getCatalog().getGroupj().get("12031");
                String betaCardType2 = betaCreditCardItem2.getValue();
                if (entry.getValue().getValue().equals(betaCardType2)) {
                    creditCardName = "";
                }
            }
        }

        ApplyFormHelper.setCardImagesWithPair(
            cardSelType,
            activity.findViewById(R.id.imgCreditCard),
            activity.findViewById(R.id.imgCard));

        ((TextView) activity.findViewById(R.id.txtCreditCardName)).setText(creditCardName);

        /* controls */
        activity.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Values are read at click time, so a selection made in the dialog callback or by
                // the radios is seen.
                final String cardSelType = formState.getFormValue("card_sel_type");
                String conf_applyType = formState.getFormValue("conf_applyType");
                String job = formState.getFormValue("job");
                // Called before the branch, so it runs whether or not the confirmation dialog
                // appears.
                ApplyFormHelper.updateCardSelectionState(activity);

                DocumentCatalog.CatalogItem selectedItem = formState.getCatalog().getGroupj().get("12008");
                DocumentCatalog.CatalogItem betaSelectedItem = formState.getCatalog().getGroupj().get("12009");
                String selectedCardType = selectedItem.getValue();
                String selectedCardBetaType = betaSelectedItem.getValue();

                // 12008/12009選択時は確認ダイアログを表示
                if (selectedCardType.equals(cardSelType) || selectedCardBetaType.equals(cardSelType)) {

                    // With a 12008 or 12009 selection, validation and navigation run only on the
                    // positive choice; negative and back leave the screen unchanged.
                    final OptionDialogFragment d = OptionDialogFragment.newInstance("", getString(R.string.ID_112_dlg_msg), 3);
                    d.setListener(new app.openaccount.dialog.OptionDialogFragment.OptionListener() {
                        @Override public void onPositive() {
                            List<String> errorList = validateForm();
                            if (errorList.size() <= 0) {
                                // In this branch only job "14" adds the id1-14 group for
                                // entry_work.
                                if ("entry_work".equals(conf_applyType)) {
                                    if ("14".equals(job)) {
                                        FormFieldGroups.addFieldsForId(formState, "id1-14");
                                    }
                                }

                                activity.showFragmentWithTag(JcbDebitInputFragment.newInstance(), JcbDebitInputFragment.class.getName(), true);
                            } else {
                                // Errors are shown by the activity and the screen stays in place.
                                activity.showErrors(errorList);
                            }
                        }

                        @Override public void onNegative() {

                        }

                        @Override public void onBack() {
                        }
                    });
                    activity.showDialogWithTag(d, "MessageDialogFragment");
                } else {

                    List<String> errorList = validateForm();
                    if (errorList.size() <= 0) {
                        if ("entry_work".equals(conf_applyType)) {
                            // In the branch without a dialog, job "11" or "14" adds the id1-14
                            // group for entry_work.
                            if ("11".equals(job) || "14".equals(job)) {
                                FormFieldGroups.addFieldsForId(formState, "id1-14");
                            }
                        }

                        activity.showFragmentWithTag(JcbDebitInputFragment.newInstance(), JcbDebitInputFragment.class.getName(), true);
                    } else {
                        activity.showErrors(errorList);
                    }
                }

            }
        });

        activity.findViewById(R.id.btnClear).setOnClickListener(new
            View.OnClickListener() {
                @Override public void onClick(View v) {
                    final OptionDialogFragment d = OptionDialogFragment.newInstance("",
                        getString(R.string.cmn_dlg_clear),
                        3);
                    d.setListener(new app.openaccount.dialog.OptionDialogFragment.OptionListener() {
                        @Override public void onPositive() {
                            // Resets every radio in clearIds, including the four extra options
                            // when they were added.
                            for (int id : clearIds) {
                                ((TextView) activity.findViewById(id))
                                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
                            }

                            ApplyFormHelper.setCreditCardImages("", //カードイメージクリア
                                activity.findViewById(R.id.imgCreditCard),
                                activity.findViewById(R.id.imgCard));

                            ((TextView) activity.findViewById(R.id.txtCreditCardName)).setText("");

                            TextView selectCreditCard = (TextView) activity.findViewById(R.id.txtSelectCreditCard);
                            selectCreditCard.setTag("NO");
                            selectCreditCard.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);

                            activity.clearErrors();

                            String job = formState.getFormValue("job");
                            // Uses the same isOther rule as collectError so that the list
                            // backgrounds match the current age and job.
                            boolean isOther = !("11".equals(job) || "12".equals(job) || ((BaseActivity) getActivity()).isAgeBelow(25));

                            String oricoCard = SharedPrefs.getStringOrEmpty(activity, "oricoCard");

                            boolean isOricoCard = oricoCard.equals("1");

                            // カードタイプリストの背景設定
                            BackgroundStyler.setCardTypeListBackgrounds(activity, isOther, isOricoCard);

                            //カードタイプ
                            FormFieldGroups.addFieldsForId(formState, "id1-12");

                            // The section is collapsed without animation, and the closed state is
                            // written to both the field and the preference.
                            separateCardOpen = false;
                            activity.findViewById(R.id.lytOricoCard).setVisibility(View.GONE);
                            TextView txtSeparateCard = (TextView) activity.findViewById(R.id.txtSeparateCard);
                            txtSeparateCard.setCompoundDrawables(null, null, plusIcon, null);

                            int start = txtSeparateCard.getPaddingStart();
                            int top = txtSeparateCard.getPaddingTop();
                            int end = txtSeparateCard.getPaddingEnd();
                            txtSeparateCard.setBackground(activity.getDrawable(R.drawable.bg_low_half_blue_gradation));
                            txtSeparateCard.setPadding(start, top, end, txtSeparateCard.getPaddingBottom());

                            SharedPrefs.putBooleanPref(getActivity(), "separateCardOpen", false);
                        }

                        @Override public void onNegative() {

                        }

                        @Override public void onBack() {
                        }
                    });
                    activity.showDialogWithTag(d, "MessageDialogFragment");
                }
            }
        );

        activity.findViewById(R.id.btnNoApply).setOnClickListener(new
            View.OnClickListener() {
                @Override public void onClick(View v) {
                    // No-apply stores the 12031 value as the selection, clears the images, name
                    // and confirmation, and navigates without calling validateForm.
                    DocumentCatalog.CatalogItem betaCreditCardItem = formState.getCatalog().getGroupj().get("12031");
                    String betaCardType = betaCreditCardItem.getValue();
                    formState.putFormValue("card_sel_type", betaCardType);

                    ApplyFormHelper.setCreditCardImages("", //カードイメージクリア
                        activity.findViewById(R.id.imgCreditCard),
                        activity.findViewById(R.id.imgCard));

                    ((TextView) activity.findViewById(R.id.txtCreditCardName)).setText("");

                    formState.removeFormValue("conf_select_credit_card"); //セッション変数削除
                    TextView selectCreditCard = (TextView) activity.findViewById(R.id.txtSelectCreditCard);
                    selectCreditCard.setTag("NO");
                    selectCreditCard.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);

                    activity.showFragmentWithTag(JcbDebitInputFragment.newInstance(), JcbDebitInputFragment.class.getName(), true);
                }
            }
        );

        // カード選択済みの場合、再アタッチ後の初回のみ開閉状態を復元
        if (!formState.getFormValue("card_sel_type").equals("")) {
            // If no card is selected, restorePending stays true and restoration waits for a later
            // onViewCreated that has a selection.
            if (restorePending) {
                separateCardOpen = SharedPrefs.getBooleanPref(activity, "separateCardOpen");
                restorePending = false;
            }
        }

        if (firstLoad) {
            // The "jcbNotifyEvent" preference defaults to empty, and in that case no task runs and
            // no dialog opens.
            final String notifyUrl = SharedPrefs.getStringPref(activity, "jcbNotifyEvent", "");
            if (!notifyUrl.isEmpty()) {
                new RemoteXmlTask(refreshCallback).execute(notifyUrl);
            }
        }

        // Bound after the restore above, so the layout listener reads the restored
        // separateCardOpen.
        bindSeparateCardToggle(activity);

        // Cleared last, so the whole first onViewCreated runs with firstLoad true.
        firstLoad = false;
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();


        // Screen mapping: entry_work at a special company logs "04" and "4-3", other entry_work
        // logs "02" and "2-3", and any other apply type logs "01" and "1-2".
        DocumentSession form = BaseActivity.getSession();

        String conf_applyType = form.getFormValue("conf_applyType");

        Bundle data = new Bundle();
        String screenId = "";
        if ("entry_work".equals(conf_applyType)) {
            if (((BaseActivity) getActivity()).isSpecialCompany(form)) {
                data.putString("screen_type", "04");
                screenId = "4-3";
            } else {
                data.putString("screen_type", "02");
                screenId = "2-3";
            }
        } else {
            data.putString("screen_type", "01");
            screenId = "1-2";
        }

        data.putString("screen_id", screenId);
        data.putString("screen_name", "カードタイプ選択画面");

        // Logged on every resume, including returns from dialogs and other screens.
        AnalyticsHelper.logScreenView(data);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void openCardTypeWebPage() {
        // Returns silently when not attached to an activity, when offline, when there is no session
        // info, or when the path is empty, so the dialog is not shown.
        if (getActivity() == null || !((BaseActivity) getActivity()).isNetworkAvailable()) return;

        TransferForm session = BaseActivity.getSession().getSessionInfo();
        if (session == null) {
            return;
        }

        // The path comes from the session info's getCustomerName() and is appended to the fixed
        // host together with the gold_flag query.
        final String url = session.getCustomerName();
        if (url.isEmpty()) {
            return;
        }

        // gold_flag is 0 for users under 25 or with job "11" or "12". For job "10" with detail K,
        // L, M, N or D it is 0 when income is below 500, for example "450" gives 0 and "500" gives
        // 1. Integer.valueOf throws NumberFormatException for a non-numeric income.
        String job = formState.getFormValue("job");
        String goldFlag = "?gold_flag=1";
        if (!(((BaseActivity) getActivity()).isAgeBelow(25) || "11".equals(job) || "12".equals(job))) {
            if ("10".equals(job)) {
                String jobDetail = formState.getFormValue("job_detail");
                if ("K".equals(jobDetail) || "L".equals(jobDetail) || "M".equals(jobDetail) || "N".equals(jobDetail) || "D".equals(jobDetail)) {
                    int annualIncome = Integer.valueOf(formState.getFormValue("annual_income"));
                    if (annualIncome < 500) goldFlag = "?gold_flag=0";
                }
            }
        } else {
            goldFlag = "?gold_flag=0";
        }

        // The dialog cannot be cancelled, and its selection comes back through cardSelectListener.
        DialogFragment dialog = CardTypeDialogFragment.newInstance("https://kouza.bank.example" + url + goldFlag, cardSelectListener, "AUTH_CREDENTIAL_PLACEHOLDER", "AUTH_CREDENTIAL_PLACEHOLDER");
        dialog.setCancelable(false);
        ((BaseActivity) getActivity()).showDialogWithTag(dialog, "WebViewDialogFragment");
    }

    /**
     * Inner, non-static class, because it needs the fragment's getActivity(). It highlights the
     * link while pressed and opens the tagged address on release. Returning true consumes every
     * event, so the view's own click handling never runs.
     */
    public class LinkTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            BaseActivity activity = ((BaseActivity) getActivity());
            TextView txt = (TextView) v;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    txt.setTextColor(ContextCompat.getColor(activity, R.color.s_blue));
                    break;

                // After consuming ACTION_DOWN the view receives ACTION_UP, and the link opens
                // unless the gesture was cancelled.
                case MotionEvent.ACTION_UP:
                    txt.setTextColor(ContextCompat.getColor(activity, R.color.blue));
                    activity.showLink(v.getTag().toString());
                    break;

                case MotionEvent.ACTION_CANCEL:
                    txt.setTextColor(ContextCompat.getColor(activity, R.color.blue));
                    break;
            }
            return true;
        }
    }
}
