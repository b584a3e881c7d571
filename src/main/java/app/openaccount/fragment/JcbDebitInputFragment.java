/*
 * Drives the debit-card step of an account-opening form: it picks a "debit only" or "with cash"
 * variant from the stored card selection, fills and shows the card-type, mobile-payment and
 * family-card inputs, validates them, and moves on to a follow-up screen. onViewCreated must run
 * first, because it sets the shared session and debitType and starts loading the promo banners.
 * onStart then builds the views, their listeners and the fieldIds map. onPause copies typed text
 * back into the session through fieldIds, and onStop cancels any banner downloads still running.
 * Selections made with radios and spinners go straight into the session, while validateAll reads
 * typed text from the live EditTexts.
 */
package app.openaccount.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.openaccount.BackgroundStyler;
import app.openaccount.Validators;
import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import app.account.form.SharedPrefs;
import app.cache.loader.BitmapLoadTask;
import app.cache.loader.RemoteXmlTask;
import app.document.model.DocumentCatalog;
import app.document.model.DocumentSession;
import jp.co.solsanex.common.era.TransferForm;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

public class JcbDebitInputFragment extends Fragment {

    public JcbDebitInputFragment() {}

    /**
     * Form state shared with the rest of the flow; assigned in onViewCreated, so it is null until
     * then, and every other method here relies on that order.
     */
    DocumentSession session = null;
    /**
     * Empty until onViewCreated sets one of the two variant strings; it stays empty when neither
     * the card selection nor the job matches, and all the title, banner, default-type and caption
     * choices branch on it.
     */
    private String debitType = "";
    /**
     * Each banner task is kept here only so onStop can cancel the download if it is still running.
     */
    private BitmapLoadTask topBanner = null;
    private BitmapLoadTask carrierBanner = null;
    private BitmapLoadTask familyBanner = null;
    /**
     * Maps a session key to the id of the EditText that holds it; it is rebuilt in onStart, read
     * by onPause to save the text, and read by the Next button to clear the fields.
     */
    Map<String, Integer> fieldIds = null;
    /**
     * Lets onViewCreated load the remote notice data only once per fragment instance; later view
     * creations build the banners directly.
     */
    private boolean firstRun = true;
    /**
     * Runs after RemoteXmlTask finishes, so the banners are only built once the remote notice data
     * has loaded.
     */
    private RemoteXmlTask.Callback notifyCallback = new RemoteXmlTask.Callback() {
        @Override
        public void onComplete() {
            setupBanners();
        }
    };

    /*
     * 同意欄とリンクの有効／無効と表示色を切り替える
     */
    void updateAgreeView(OpenAccountActivity activity, boolean isAgreeShow, boolean canLogView){
        // Enables or disables both the agreement row and the terms link together. Besides colour
        // and tag, a disabled state also forces conf_agree_cardloan to "NO" in the session. With
        // canLogView true, an enabled row takes its check mark from that stored value. onStart
        // always passes false, so at start-up the mark comes from the caller instead.
        TextView txtDebitAgree = (TextView) activity.findViewById(R.id.txtDebitAgree);
        TextView txtDebitTypeLink01 = (TextView) activity.findViewById(R.id.txtDebitTypeLink01);

        if( isAgreeShow == true ){
            txtDebitAgree.setTextColor( ContextCompat.getColor(activity, R.color.m_blue) );
            // The click listener set up in onStart toggles on this tag, so it must match the shown
            // state.
            txtDebitAgree.setTag("YES");

            txtDebitTypeLink01.setTextColor( ContextCompat.getColor(activity, R.color.m_blue) );

            txtDebitTypeLink01.setTextColor( ContextCompat.getColor(activity, R.color.m_blue) );

            if(canLogView){
                // Only "YES" shows the box as checked; any other stored value, including one
                // written by the disable branch, shows it unchecked.
                String agree = session.getFormValue("conf_agree_cardloan");
                if(agree.equals("YES")){
                    txtDebitAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on,0,0,0);
                } else {
                    txtDebitAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off,0,0,0);
                }
            }

        } else {
            txtDebitAgree.setTextColor( ContextCompat.getColor(activity, R.color.l_gray) );
            txtDebitAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off,0,0,0);
            txtDebitAgree.setTag("NO");

            txtDebitTypeLink01.setTextColor( ContextCompat.getColor(activity, R.color.l_gray) );

            // Disabling the row also clears the stored agreement, so re-enabling it with
            // canLogView true starts unchecked.
            session.putFormValue("conf_agree_cardloan", "NO");
        }

        // A disabled View does not fire its click listener and does not pass touches to its
        // OnTouchListener, so the agreement toggle and TextLinkTouchListener both go inert here.
        txtDebitAgree.setFocusable(isAgreeShow);
        txtDebitAgree.setEnabled(isAgreeShow);

        txtDebitTypeLink01.setFocusable(isAgreeShow);
        txtDebitTypeLink01.setEnabled(isAgreeShow);
    }

    /**
     * The arguments Bundle is empty; everything the screen needs is read from the session.
     */
    public static Fragment newInstance() {
        Fragment fragment = new JcbDebitInputFragment();
        fragment.setArguments(new Bundle());

        return fragment;
    }

    /**
     * Makes a whole row clickable by forwarding the tap to its caption TextView. performClick runs
     * whatever listener the caption holds when the tap happens, so this works whichever order the
     * listeners were attached in.
     */
    private void bindRowClick(final BaseActivity activity, int layoutId, final int textViewId){
        LinearLayout layoutField = (LinearLayout) activity.findViewById(layoutId);
        layoutField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView txtClicGender = (TextView) activity.findViewById(textViewId);
                txtClicGender.performClick();
            }
        });
    }


    /**
     * A non-empty content is an error message: it is appended to error and the row at parentViewId
     * is highlighted. An empty content means the field passed. The background call runs either
     * way, so calling checkField("", id, errors) also removes a highlight left by an earlier
     * failed attempt.
     */
    private boolean checkField(String content, int parentViewId, List<String> error) {
        boolean hasError = false;
        if( !TextUtils.isEmpty(content) ){
            error.add(content);
            hasError = true;
        }

        BackgroundStyler.setFamilyBackground(parentViewId, getActivity(), hasError);

        return hasError;
    }

    /**
     * Checks the romanised family-member name. Each part is checked with the other part passed
     * along, and the combined length is tested only when both parts pass.
     */
    private boolean validateFamilyRoman(String lastName, String firstName, int parentViewId, List<String> error) {
        BaseActivity activity = (BaseActivity) getActivity();
        List<String> errorCache = new ArrayList<>();

        // The first and last names appear in opposite order in these two calls, each paired with
        // its own error string.
        String errorFr = Validators.checkAlphaNoSpace(firstName, lastName, getString(R.string.err_in_fam_frname), activity);
        String errorLr = Validators.checkAlphaNoSpace(lastName, firstName, getString(R.string.err_in_fam_lrname), activity);

        if( !"".equals(errorFr) ) errorCache.add(errorFr);
        if( !"".equals(errorLr) ) errorCache.add(errorLr);

        //姓名の長さチェック
        if( errorCache.isEmpty() ){
            // Length counts the two parts joined without a separator: "YAMADA"+"TARO" is 10 and
            // passes, while a 12-letter plus a 9-letter name makes 21 and fails.
            if( (lastName+firstName).length()>20 ){
                error.add(String.format("%s%s", getString(R.string.err_in_fam_roman_name), getString(R.string.err_length, 20)));
                errorCache.addAll(error);
                // This path returns before the background call below, so the row keeps whatever
                // styling it already had.
                return true;
            }
        }

        // Only this method's own errors decide the highlight, not errors collected earlier in the
        // shared list.
        BackgroundStyler.setFamilyBackground(parentViewId, activity, !errorCache.isEmpty());

        error.addAll(errorCache);
        // error is the shared list from validateAll, so this is true whenever any earlier field
        // failed, not just these two; validateAll ignores the return value anyway.
        return !error.isEmpty();
    }

    /**
     * Checks the kana family-member name parts one by one, collecting both messages before styling
     * the row once.
     */
    private boolean validateFamilyKana(String lastName, String firstName, int parentViewId, List<String> error) {
        BaseActivity activity = (BaseActivity) getActivity();
        List<String> errorCache = new ArrayList<>();

        // The trailing false is passed through to Validators.checkKanaField as is.
        String errorLk = Validators.checkKanaField(lastName, getString(R.string.err_in_fam_lkananame), activity, false);
        String errorFk = Validators.checkKanaField(firstName, getString(R.string.err_in_fam_fkananame), activity, false);

        if( !"".equals(errorLk) ) errorCache.add(errorLk);
        if( !"".equals(errorFk) ) errorCache.add(errorFk);

        // The row is highlighted if either part failed and cleared if both passed.
        BackgroundStyler.setFamilyBackground(parentViewId, activity, !errorCache.isEmpty());

        error.addAll(errorCache);
        // Like the other helpers, this reflects the whole shared list, including earlier fields.
        return !error.isEmpty();
    }


    /**
     * Decides whether the stored card type must be replaced with the variant's default in onStart.
     * An empty type always qualifies; types "4"/"5" qualify under debit only, and "1"/"2"/"3"
     * under with cash. For example, with debitType debit only a stored "4" gives true and onStart
     * resets it to "1", while a stored "2" gives false and is kept. With an empty debitType only
     * "" gives true.
     */
    private boolean isSkippableType(String type) {

        return type.equals("")
                ||
                (debitType.equals("jcbdebit_type_debit_only") && (type.equals("4") || type.equals("5")))
                ||
                (debitType.equals("jcbdebit_type_with_cash") && (type.equals("1") || type.equals("2") || type.equals("3")));
    }

    /**
     * Checks the family member's kanji name parts with checkEmailKanaSpecial, then styles the name
     * row once from both results.
     */
    private boolean validateFamilyName(String lastName, String firstName, int parentViewId, List<String> error) {
        BaseActivity activity = (BaseActivity) getActivity();
        List<String> errorCache = new ArrayList<>();

        String errorLn = Validators.checkEmailKanaSpecial(lastName, getString(R.string.err_in_fam_lname), activity);
        String errorFn = Validators.checkEmailKanaSpecial(firstName, getString(R.string.err_in_fam_fname), activity);

        if( !"".equals(errorLn) ) errorCache.add(errorLn);
        if( !"".equals(errorFn) ) errorCache.add(errorFn);

        BackgroundStyler.setFamilyBackground(parentViewId, activity, !errorCache.isEmpty());

        error.addAll(errorCache);
        return !error.isEmpty();
    }

    /**
     * Runs every check for the Next button and returns the messages in the order they were found;
     * an empty list means the screen may advance. Each check also sets or clears its row highlight
     * as a side effect, so calling this refreshes the error styling on screen.
     */
    private List<String> validateAll() {
        BaseActivity activity = (BaseActivity) getActivity();
        ArrayList<String> errors = new ArrayList<>();

        //JCBデビットカードタイプ
        String jcbType = session.getFormValue("jcbdebit_type");
        // The chosen type must be one of the values in the catalog's debit type map; the error, if
        // any, goes to the card-type row.
        String errField = Validators.checkSelectedInMap(jcbType, getString(R.string.err_in_jcbdebit_type), activity, session.getCatalog().getJcbDebitTypes());
        checkField(errField, R.id.lytDebitCardType, errors);

        /*
         * 同意にｏｋチェック。タイプが選択されていないか"3"の場合は
         * このチェックは無視する
         */
        if( !"3".equals(jcbType) && !"".equals(jcbType) && !"YES".equals( session.getFormValue("conf_agree_jcbdebit_card")) ){
            // There is no matching clear call when the box is ticked, so this row's highlight is
            // only set here, never removed.
            checkField(getString(R.string.err_check_jcbdebit_agree), R.id.lytAgreeCard, errors);
        }

        // タイプ"1","2","4","5"の場合は携帯類似サービスと家族カードの入力をチェックする
        if("1".equals(jcbType) || "2".equals(jcbType) || "4".equals(jcbType) || "5".equals(jcbType) ){

            //携帯類似サービスの申し込み希望有無
            String jcbPayMob = session.getFormValue("jcbdebit_mob_pay_req");
            // The mobile-payment request comes from the session, where the radio helper set up in
            // onStart stores it.
            if( jcbPayMob.isEmpty() ){
                checkField(getString(R.string.err_check_mob_pay_req), R.id.carrierPayment, errors);
            }else{
                checkField("", R.id.carrierPayment, errors);
            }

            // Catalog item "99001" is the same option bound to R.id.carrierPay in onStart; carrier
            // and phone are required only when the stored request equals its value.
            DocumentCatalog.CatalogItem item = session.getCatalog().getMobPayReqOptions().get("99001");
            // 携帯類似サービスの申し込み[希望する]を選択した場合
            if( item.getValue().equals(jcbPayMob) ) {

                if("".equals(session.getFormValue("jcbdebit_mob_carr"))) {
                    String invalid = String.format("%s%s", getString(R.string.err_in_mob_carrier), getString(R.string.err_select));
                    checkField(invalid, R.id.lytSpnCarrier, errors);
                }else{
                    checkField("", R.id.lytSpnCarrier, errors);
                }
                // The phone parts are read from the EditTexts rather than the session, because
                // typed text only reaches the session in onPause.
                errField = Validators.checkPhoneParts(
                        new String[]{
                                activity.getEditText(R.id.tel1),
                                activity.getEditText(R.id.tel2),
                                activity.getEditText(R.id.tel3)},
                        getString(R.string.err_in_mobile_number),
                        activity,
                        false);

                checkField(errField, R.id.inputPhoneNumber, errors);

            }

            //家族カードの申し込み希望有無
            String famCardReq = session.getFormValue("jcbdebit_fam_card_req");
            if(famCardReq.isEmpty()) {
                checkField(getString(R.string.err_check_fam_card_req), R.id.familyCard, errors);
            }else{
                checkField("", R.id.familyCard, errors);
            }

            // Item "98001" is the option bound to R.id.hopeFamilyCard in onStart; the family
            // fields below are required only when it is the stored choice.
            item = session.getCatalog().getFamilyCardReqOptions().get("98001");
            // 家族カードの申し込み[希望する]を選択した場合
            if( item.getValue().equals(famCardReq)) {

                // Each family helper appends to the same errors list and styles its own row.
                validateFamilyName(activity.getEditText(R.id.edtLastName), activity.getEditText(R.id.edtFirstName), R.id.familyName, errors);
                validateFamilyKana(activity.getEditText(R.id.edtLastNameKana),activity.getEditText(R.id.edtFirstNameKana), R.id.familyKana, errors);

                // The birth date parts are passed straight from the three EditTexts, together with
                // the "A" argument.
                errField = Validators.checkYearAge("A",
                        getString(R.string.err_in_fam_birthday),
                        activity,
                        activity.getEditText(R.id.edtBirthYear),
                        activity.getEditText(R.id.edtBirthMonth),
                        activity.getEditText(R.id.edtBirthDay));
                checkField(errField, R.id.lytPersonBirth, errors);

                // Romanised names go through the helper whose length limit is 20 combined
                // characters.
                validateFamilyRoman(activity.getEditText(R.id.edtLastNameRoman), activity.getEditText(R.id.edtFirstNameRoman), R.id.cardName, errors);



                // Sex and relation are read from the session under the keys passed to
                // setupSimpleRadio and setupOptionSpinner in onStart.
                String jcbSex = session.getFormValue("jcbdebit_fam_sex");
                if("".equals(jcbSex) ) {
                    String sex = String.format("%s%s", getString(R.string.err_in_sex), getString(R.string.err_select));
                    checkField(sex, R.id.lytPersonSex, errors);
                }else{
                    checkField("", R.id.lytPersonSex, errors);
                }

                String jcbFamRel = session.getFormValue("jcbdebit_fam_rel");
                if("".equals(jcbFamRel) ) {
                    String relation = String.format("%s%s", getString(R.string.err_in_relation), getString(R.string.err_select));
                    checkField(relation, R.id.familyRelation, errors);
                }else{
                    checkField("", R.id.familyRelation, errors);
                }

            }

        }


        return errors;
    }


    /**
     * Fills up to three banner rows from the session's TransferForm, choosing the image path, link
     * and caption by debitType. Each banner with a non-empty URL gets a click handler and a
     * caption, and starts an image download. Its row is only made visible once the image has
     * loaded.
     */
    private void setupBanners(){
        final BaseActivity activity = (BaseActivity) getActivity();
        // This can run from the remote callback after the fragment has left its activity, in which
        // case nothing is done.
        if (activity == null) return;
        String topUrl = "";
        String topText = "";
        String topTarget = "";

        String carrierUrl = "";
        String carrierText = "";
        String carrierTarget = "";

        String familyUrl = "";
        String familyText = "";
        String familyTarget = "";

        // With no TransferForm, or with an empty debitType, every URL stays empty and no banner is
        // touched.
        TransferForm form = session.getSessionInfo();

        if( form!=null ){

            if( debitType.equals("jcbdebit_type_debit_only") ) {

                // Display banner
                topUrl = "https://account.bank.example"+form.getDebitOnlyBannerImage();
                topTarget = form.getDebitOnlyBannerLink();
                topText = form.getDebitOnlyBannerText().replace("<BR>","\n").replace("<br>","\n");

                // Display banner
                carrierUrl = "https://account.bank.example"+form.getDebitOnlyCarrierBannerImage();
                carrierTarget = form.getDebitOnlyCarrierBannerLink();
                carrierText = form.getDebitOnlyCarrierBannerText().replace("<BR>","\n").replace("<br>","\n");

                // Display banner
                familyUrl = "https://account.bank.example"+form.getDebitOnlyFamilyBannerImage();
                familyTarget = form.getDebitOnlyFamilyBannerLink();
                familyText = form.getDebitOnlyFamilyBannerText().replace("<BR>","\n").replace("<br>","\n");
            } else if( debitType.equals("jcbdebit_type_with_cash") ) {
                // Display banner
                topUrl = "https://account.bank.example"+form.getWithCashBannerImage();
                topTarget = form.getWithCashBannerLink();
                topText = form.getWithCashBannerText().replace("<BR>","\n").replace("<br>","\n");

                // Display banner
                carrierUrl = "https://account.bank.example"+form.getWithCashCarrierBannerImage();
                carrierTarget = form.getWithCashCarrierBannerLink();
                carrierText = form.getWithCashCarrierBannerText().replace("<BR>","\n").replace("<br>","\n");

                // Display banner
                familyUrl = "https://account.bank.example"+form.getWithCashFamilyBannerImage();
                familyTarget = form.getWithCashFamilyBannerLink();
                familyText = form.getWithCashFamilyBannerText().replace("<BR>","\n").replace("<br>","\n");
            }

            // Each of the three blocks below is independent, so a variant may show any subset of
            // the banners.
            if( !topUrl.isEmpty() ) {

                // Copied into a final local so the click listener created below can capture it.
                final String target = topTarget;

                // Display banner
                BitmapLoadTask.ImageLoadListener listener = new BitmapLoadTask.ImageLoadListener() {
                    @Override
                    public void onLoaded() {
                        // onLoaded fires asynchronously after the download, when the activity may
                        // already be closing, so the row is only revealed on a live activity.
                        if (activity != null && !activity.isFinishing()) {
                            View row = activity.findViewById(R.id.lytCP);
                            if (row != null) {
                                row.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                };

                ImageView bannerView = (ImageView) activity.findViewById(R.id.CPBanner);
                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.showLink(target);
                    }
                });
                // The task reference is stored so onStop can cancel it; the row stays hidden
                // unless the load completes.
                topBanner = new BitmapLoadTask(listener, bannerView);
                topBanner.execute(topUrl);

                TextView text = (TextView) activity.findViewById(R.id.CPText);
                text.setText(topText);
            }

            // The carrier banner follows the same sequence: click handler, async image load that
            // reveals its row, then caption.
            if( !carrierUrl.isEmpty() ) {
                final String target = carrierTarget;

                BitmapLoadTask.ImageLoadListener listener = new BitmapLoadTask.ImageLoadListener() {
                    @Override
                    public void onLoaded() {
                        if (activity != null && !activity.isFinishing()) {
                            View row = activity.findViewById(R.id.lytCarrierCP);
                            if (row != null) {
                                row.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                };

                ImageView bannerView = (ImageView) activity.findViewById(R.id.carrierCPBanner);
                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.showLink(target);
                    }
                });
                carrierBanner = new BitmapLoadTask(listener, bannerView);
                carrierBanner.execute(carrierUrl);

                TextView text = (TextView) activity.findViewById(R.id.carrierCPText);
                text.setText(carrierText);
            }

            // The family banner follows the same sequence, targeting the family-card rows.
            if( !familyUrl.isEmpty() ) {

                final String target = familyTarget;

                BitmapLoadTask.ImageLoadListener listener = new BitmapLoadTask.ImageLoadListener() {
                    @Override
                    public void onLoaded() {
                        if (activity != null && !activity.isFinishing()) {
                            View row = activity.findViewById(R.id.lytFamilyCP);
                            if (row != null) {
                                row.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                };

                ImageView bannerView = (ImageView) activity.findViewById(R.id.familyCPBanner);
                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.showLink(target);
                    }
                });
                familyBanner = new BitmapLoadTask(listener, bannerView);
                familyBanner.execute(familyUrl);

                TextView text = (TextView) activity.findViewById(R.id.familyCPText);
                text.setText(familyText);
            }
        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    /**
     * Cancels any banner download still running so its listener does not act on a stopped screen.
     * Each reference is set to null only when cancel was actually called here.
     */
    @Override
    public void onStop() {
        super.onStop();

        if( topBanner!=null && !topBanner.isCancelled() ){
            topBanner.cancel();
            topBanner = null;
        }
        if( carrierBanner!=null && !carrierBanner.isCancelled() ){
            carrierBanner.cancel();
            carrierBanner = null;
        }
        if( familyBanner!=null && !familyBanner.isCancelled() ){
            familyBanner.cancel();
            familyBanner = null;
        }
    }

    /**
     * Copies every EditText listed in fieldIds into the session under its key. It relies on
     * onStart having built the map, which the lifecycle guarantees before any onPause.
     */
    @Override
    public void onPause() {
        super.onPause();

        BaseActivity activity = (BaseActivity)getActivity();
        for (Map.Entry<String, Integer> field: fieldIds.entrySet()) {
            FormFieldGroups.putStringResource(session, field.getKey(), field.getValue(), activity);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // This local fetches the session from BaseActivity directly instead of using the field.
        DocumentSession session = BaseActivity.getSession();
        String applyType = session.getFormValue("conf_applyType");
        // cardOnly is true only for the debit-only variant; an empty or with-cash debitType picks
        // the "_B" screen ids.
        boolean cardOnly = !debitType.isEmpty() && debitType.equals("jcbdebit_type_debit_only");

        Bundle bundle = new Bundle();
        // Three screen families: work entry with a special company, other work entry, and every
        // other apply type. For example, work entry, not special, debit only logs type "02" with
        // id "2-4_A".
        if("entry_work".equals(applyType)) {
            if (((BaseActivity) getActivity()).isSpecialCompany(session)) {
                bundle.putString("screen_type", "04");
                if(cardOnly)
                {
                    bundle.putString("screen_id", "4-4_A");
                    bundle.putString("screen_name", "JCBデビットカード(単体)画面");
                }else{
                    bundle.putString("screen_id", "4-4_B");
                    bundle.putString("screen_name", "JCBデビットカード(一体型)画面");
                }
            } else {
                bundle.putString("screen_type", "02");
                if(cardOnly)
                {
                    bundle.putString("screen_id", "2-4_A");
                    bundle.putString("screen_name", "JCBデビットカード(単体)画面");
                }else{
                    bundle.putString("screen_id", "2-4_B");
                    bundle.putString("screen_name", "JCBデビットカード(一体型)画面");
                }
            }
        }
        else{
            bundle.putString("screen_type", "01");
            if(cardOnly)
            {
                bundle.putString("screen_id", "1-3_A");
                bundle.putString("screen_name", "JCBデビットカード(単体)画面");
            }else{
                bundle.putString("screen_id","1-3_B");
                bundle.putString("screen_name", "JCBデビットカード(一体型)画面");
            }
        }
        // The bundle always carries screen_type, screen_id and screen_name before it is logged.
        AnalyticsHelper.logScreenView(bundle);
    }

    /**
     * Builds the screen each time it becomes visible: title and texts per variant, default card
     * type, card image, visibility and contents of the dependent sections, option bindings and the
     * Next, Clear and agreement handlers. It depends on session and debitType from onViewCreated.
     */
    @Override
    public void onStart() {
        super.onStart();

        final OpenAccountActivity activity = (OpenAccountActivity) getActivity();

        // Recreated on every start, so onPause and the Next button always see the current mapping.
        fieldIds = new HashMap<>();

        TextView text = (TextView) activity.findViewById(R.id.txtHeadTitle);
        // An empty debitType gets the same title as the with-cash variant.
        if(debitType.isEmpty() ){
            String title = activity.getString(R.string.head_title_jcb_debit_cash);
            text.setText(title);
        }else if( debitType.equals("jcbdebit_type_debit_only") ){
            text.setText(R.string.head_title_jcb_debit_only);
        }else if( debitType.equals("jcbdebit_type_with_cash")  ) {
            text.setText(R.string.head_title_jcb_debit_cash);
        }

        // Records this screen in the activity's history under its class name.
        activity.pushHistory(JcbDebitInputFragment.class.getName());

        TextView txtDebitTypeLink01 = (TextView) activity.findViewById(R.id.txtDebitTypeLink01);
        TextView headerText = (TextView) activity.findViewById(R.id.headerText);
        TextView txtDebitAgree = (TextView) activity.findViewById(R.id.txtDebitAgree);
        if(debitType.equals("jcbdebit_type_debit_only")) {
            txtDebitTypeLink01.setText(HtmlCompat.fromHtml("<u>"+getString(R.string.jcb_debit_only_type_link_01)+"</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
            headerText.setText(R.string.jcb_debit_only_title);
            txtDebitAgree.setText(R.string.jcb_debit_only_type_note);
        }else if(debitType.equals("jcbdebit_type_with_cash")) {
            txtDebitTypeLink01.setText(HtmlCompat.fromHtml("<u>"+activity.getString(R.string.jcb_with_cash_type_link_01)+"</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
            headerText.setText(R.string.jcb_with_cash_title);
            txtDebitAgree.setText(R.string.jcb_with_cash_type_note);
        }
        // The tag holds the address that TextLinkTouchListener opens on ACTION_UP.
        txtDebitTypeLink01.setTag("https://www.bank.example/retail/products/payment/jcbdebit/regulation/index.html");
        txtDebitTypeLink01.setOnTouchListener(new TextLinkTouchListener());

        TextView txtDebitTypeLink02 = (TextView) activity.findViewById(R.id.txtDebitTypeLink02);
        txtDebitTypeLink02.setText(HtmlCompat.fromHtml("<u>"+getString(R.string.ID_124_type_link_02)+"</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txtDebitTypeLink02.setTag("https://www.bank.example/retail/products/payment/jcbdebit/index.html");
        txtDebitTypeLink02.setOnTouchListener(new TextLinkTouchListener());

        // Both stored strings are formatted into note ID_124_note_02 for the about text.
        String jcbPrice = SharedPrefs.getStringOrEmpty(activity, "JCBDebitPrice") ;
        String jcbDate = SharedPrefs.getStringOrEmpty(activity, "JCBDebitDate") ;
        TextView txtDebitAbout = (TextView) activity.findViewById(R.id.txtDebitAbout);
        String noteJcb02 = activity.getString(R.string.ID_124_note_02,jcbPrice,jcbDate);
        txtDebitAbout.setText(noteJcb02);

        // 未選択または対象外のタイプの場合は既定のタイプを設定する
        String jcbselType = session.getFormValue("jcbdebit_type");
        // Updates both the session and the local copy, so the image and section choices below use
        // the default right away. With an empty debitType no default is written and an empty type
        // stays empty.
        if (isSkippableType(jcbselType)) {
        	if( debitType.equals("jcbdebit_type_debit_only") ){
        		session.putFormValue("jcbdebit_type", "1");
        		jcbselType = "1";
        	} else if(debitType.equals("jcbdebit_type_with_cash")) {
        		session.putFormValue("jcbdebit_type", "4");
        		jcbselType = "4";
        	}
        }

        ImageView cardImageView = (ImageView) activity.findViewById(R.id.cardImage);
        // One image per type; type "3" hides the image but keeps its space. A value outside
        // "1"–"5" leaves the view as it was.
        if (jcbselType.equals("1")) {
            cardImageView.setVisibility(View.VISIBLE);
            cardImageView.setImageDrawable(activity.getDrawable(R.drawable.jcbdebit_blue));
        } else if (jcbselType.equals("2")) {
            cardImageView.setVisibility(View.VISIBLE);
            cardImageView.setImageDrawable(activity.getDrawable(R.drawable.jcbdebit_white));
        } else if (jcbselType.equals("3")) {
            cardImageView.setVisibility(View.INVISIBLE);
        }else if (jcbselType.equals("4")) {
            cardImageView.setVisibility(View.VISIBLE);
            cardImageView.setImageDrawable(activity.getDrawable(R.drawable.jcbdebit_blue_cc));
        }else if (jcbselType.equals("5")) {
            cardImageView.setVisibility(View.VISIBLE);
            cardImageView.setImageDrawable(activity.getDrawable(R.drawable.jcbdebit_white_cc));
        }

        // Group of caption ids passed to each setupJcbDebitOption call and to ClearButtonListener.
        final List<Integer> ids2 = new ArrayList<>();
        ids2.add(R.id.txtDebitType1_caption);
        ids2.add(R.id.txtDebitType2_caption);

        // Keys are session form keys and values are the EditTexts that edit them; onPause saves
        // through these pairs and the Next button clears them.
        fieldIds.put("jcbdebit_pay_mob1",R.id.tel1);
        fieldIds.put("jcbdebit_pay_mob2",R.id.tel2);
        fieldIds.put("jcbdebit_pay_mob3",R.id.tel3);
        fieldIds.put("jcbdebit_fam_lname",R.id.edtFirstName);
        fieldIds.put("jcbdebit_fam_fname",R.id.edtLastName);
        fieldIds.put("jcbdebit_fam_lkananame",R.id.edtFirstNameKana);
        fieldIds.put("jcbdebit_fam_fkananame",R.id.edtLastNameKana);
        fieldIds.put("jcbdebit_fam_birth_yyyy",R.id.edtBirthYear);
        fieldIds.put("jcbdebit_fam_birth_mm",R.id.edtBirthMonth);
        fieldIds.put("jcbdebit_fam_birth_dd",R.id.edtBirthDay);
        fieldIds.put("jcbdebit_fam_frname",R.id.edtLastNameRoman);
        fieldIds.put("jcbdebit_fam_lrname",R.id.edtFirstNameRoman);

        // タイプ"1","2","4","5"の場合は携帯類似サービスと家族カードの欄を表示する
        if(jcbselType.equals("1") || jcbselType.equals("2") || jcbselType.equals("4") || jcbselType.equals("5")){
            // This block only makes views visible and never hides them.
            activity.findViewById(R.id.carrierPaymentTitle).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.carrierPayment).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.familyCardTitle).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.familyCard).setVisibility(View.VISIBLE);

            /*
             * 申し込み希望が"1"以外の場合、携帯類似サービス欄を表示する。
             */
            if(!session.getFormValue("jcbdebit_mob_pay_req").equals("1")) {
                // The carrier and phone rows appear whenever the stored request is not "1",
                // including when none has been chosen yet.
                activity.findViewById(R.id.lytCarrierTitle).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.lytSpnCarrier).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.phoneNumberTitle).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.inputPhoneNumber).setVisibility(View.VISIBLE);

                // Restores previously saved phone parts into the inputs.
                EditText tel1 = (EditText)activity.findViewById(R.id.tel1);
                tel1.setText(session.getFormValue("jcbdebit_pay_mob1"));
                EditText tel2 = (EditText)activity.findViewById(R.id.tel2);
                tel2.setText(session.getFormValue("jcbdebit_pay_mob2"));
                EditText tel3 = (EditText)activity.findViewById(R.id.tel3);
                tel3.setText(session.getFormValue("jcbdebit_pay_mob3"));
            }


            // The same rule applies to the family section: any stored request other than "1",
            // empty included, shows the family inputs.
            if(!session.getFormValue("jcbdebit_fam_card_req").equals("1")) {
                activity.findViewById(R.id.familyNameTitle).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.familyName).setVisibility(View.VISIBLE);
                EditText fname = (EditText)activity.findViewById(R.id.edtFirstName);
                // Each EditText here is filled from the session key it is paired with in fieldIds,
                // so saving and restoring stay symmetric.
                fname.setText(session.getFormValue("jcbdebit_fam_lname"));
                EditText lname = (EditText)activity.findViewById(R.id.edtLastName);
                lname.setText(session.getFormValue("jcbdebit_fam_fname"));
                activity.findViewById(R.id.familyKanaTitle).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.familyKana).setVisibility(View.VISIBLE);
                fname = (EditText)activity.findViewById(R.id.edtFirstNameKana);
                fname.setText(session.getFormValue("jcbdebit_fam_lkananame"));
                lname = (EditText)activity.findViewById(R.id.edtLastNameKana);
                lname.setText(session.getFormValue("jcbdebit_fam_fkananame"));
                activity.findViewById(R.id.familyBirthdayTitle).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.lytPersonBirth).setVisibility(View.VISIBLE);
                fname = (EditText)activity.findViewById(R.id.edtBirthYear);
                fname.setText(session.getFormValue("jcbdebit_fam_birth_yyyy"));
                lname = (EditText)activity.findViewById(R.id.edtBirthMonth);
                lname.setText(session.getFormValue("jcbdebit_fam_birth_mm"));
                fname = (EditText)activity.findViewById(R.id.edtBirthDay);
                fname.setText(session.getFormValue("jcbdebit_fam_birth_dd"));
                activity.findViewById(R.id.cardNameTitle).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.cardName).setVisibility(View.VISIBLE);
                fname = (EditText)activity.findViewById(R.id.edtLastNameRoman);
                fname.setText(session.getFormValue("jcbdebit_fam_frname"));
                lname = (EditText)activity.findViewById(R.id.edtFirstNameRoman);
                lname.setText(session.getFormValue("jcbdebit_fam_lrname"));
                activity.findViewById(R.id.familyGenderTitle).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.lytPersonSex).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.familyRelationTitle).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.familyRelation).setVisibility(View.VISIBLE);
            }

        }

        // 申込種別に応じてカードタイプの選択肢を設定する
       if( debitType.equals("jcbdebit_type_debit_only") ) {

            // Configure debit card types
            ApplyFormHelper.setupJcbDebitOption(activity, R.id.txtDebitType1_caption, ids2, "24001",
                    session.getCatalog().getJcbDebitTypes(), "jcbdebit_type");

            // The two main captions get different catalog codes per variant; with an empty
            // debitType neither branch runs, so no option is bound.
            ApplyFormHelper.setupJcbDebitOption(activity, R.id.txtDebitType2_caption, ids2, "24002",
                    session.getCatalog().getJcbDebitTypes(), "jcbdebit_type");
        }else if( debitType.equals("jcbdebit_type_with_cash")) {
            // Configure debit card types
            ApplyFormHelper.setupJcbDebitOption(activity, R.id.txtDebitType1_caption, ids2, "24005",
                    session.getCatalog().getJcbDebitTypes(), "jcbdebit_type");

            // Configure debit card types
            ApplyFormHelper.setupJcbDebitOption(activity, R.id.txtDebitType2_caption, ids2, "24006",
                    session.getCatalog().getJcbDebitTypes(), "jcbdebit_type");
        }
        // The third caption is bound only for the debit-only variant.
        if( debitType!=null && debitType.equals("jcbdebit_type_debit_only") ) {
            // Configure debit card types
            ApplyFormHelper.setupJcbDebitOption(activity, R.id.txtDebitType3_caption, ids2, "24004",
                    session.getCatalog().getJcbDebitTypes(), "jcbdebit_type");
        }

        activity.findViewById(R.id.adjustSpace).setVisibility(View.VISIBLE);
        // Labels come from the catalog; any debitType other than debit only, empty included, uses
        // the with-cash codes.
        TextView caption1 = ( TextView ) activity.findViewById(R.id.txtDebitType1_caption);
        if(debitType.equals("jcbdebit_type_debit_only")) {
            caption1.setText(session.getCatalog().getJcbDebitTypes().get("24001").getLabel());
        }else{
            caption1.setText(session.getCatalog().getJcbDebitTypes().get("24005").getLabel());
        }
        TextView caption2 = ( TextView ) activity.findViewById(R.id.txtDebitType2_caption);
        if(debitType.equals("jcbdebit_type_debit_only")) {
            caption2.setText(session.getCatalog().getJcbDebitTypes().get("24002").getLabel());
        }else{
            caption2.setText(session.getCatalog().getJcbDebitTypes().get("24006").getLabel());
        }
        TextView caption3 = ( TextView ) activity.findViewById(R.id.txtDebitType3_caption);
        // The third caption's label is set for every variant, even when it has no option binding.
        caption3.setText(session.getCatalog().getJcbDebitTypes().get("24004").getLabel());


        //初期表示
        String type = session.getFormValue("jcbdebit_type");

        // The agreement row starts enabled for any selected type except "3", matching the rule
        // validateAll uses for requiring the agreement.
        if( type!=null && !"".equals(type) && !"3".equals(type) ){
            txtDebitAgree.setTag("YES");
            txtDebitAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on,0,0,0);
            // canLogView false keeps updateAgreeView from reading conf_agree_cardloan here.
            updateAgreeView(activity, true, false);
        }else{
            txtDebitAgree.setTag("NO");
            txtDebitAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off,0,0,0);
            updateAgreeView(activity, false, false);
        }



        //テキスト領域をクリックしたときにも、同じ動作をするように
        bindRowClick(activity, R.id.layDebitType1, R.id.txtDebitType1_caption);
        // Tapping the whole row acts like tapping its caption.
        bindRowClick(activity, R.id.layDebitType2, R.id.txtDebitType2_caption);
        bindRowClick(activity, R.id.layDebitType3, R.id.txtDebitType3_caption);

        //同意があるか、確認
        String valG = session.getFormValue("conf_agree_jcbdebit_card");
        // Overrides the tag and mark just set above with the stored agreement; only an empty value
        // or "NO" counts as unchecked.
        if( !"".equals(valG) && !"NO".equals(valG) ){
            txtDebitAgree.setTag("YES");
            txtDebitAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on,0,0,0);
        }else{
            txtDebitAgree.setTag("NO");
            txtDebitAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off,0,0,0);
        }

        //同意のcheckboxの変更
        txtDebitAgree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles on the view's tag: "NO" flips to "YES", and any other tag, null
                // included, flips to "NO". The session value and the check mark follow the same
                // change.
                String tag = (String)v.getTag();
                TextView textView=(TextView)v;

                if( "NO".equals(tag) ){
                    tag = "YES";
                    session.putFormValue("conf_agree_jcbdebit_card",  "YES");
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on,0,0,0);
                }else{
                    tag ="NO";
                    session.putFormValue("conf_agree_jcbdebit_card",  "NO");
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off,0,0,0);
                }
                textView.setTag(tag);
            }
        });

        // The Next button first validates. On success it syncs the card selection, clears
        // dependent data for the chosen options and then routes to the next fragment.
        activity.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> errors = validateAll();
                if( errors.size()<=0 ){ //エラーが無ければ、次画面に遷移


                    // Runs before the type is read, so the clearing below sees the current
                    // selection.
                    ApplyFormHelper.updateCardSelectionState(activity);
                    String type = session.getFormValue("jcbdebit_type");
                    //
                    if("".equals(type) || "3".equals(type)) {
                        // For no type or type "3", field group "id1-24-1" is registered and all
                        // mobile and family data is dropped from the session.
                        FormFieldGroups.addFieldsForId(session, "id1-24-1");

                        // 値をクリアしたい項目を指定する
                        BaseActivity.getSession().removeFormValue("jcbdebit_mob_pay_req");
                        BaseActivity.getSession().removeFormValue("jcbdebit_mob_carr");
                        BaseActivity.getSession().removeFormValue("jcbdebit_pay_mob1");
                        BaseActivity.getSession().removeFormValue("jcbdebit_pay_mob2");
                        BaseActivity.getSession().removeFormValue("jcbdebit_pay_mob3");
                        BaseActivity.getSession().removeFormValue("jcbdebit_fam_card_req");
                        BaseActivity.getSession().removeFormValue("jcbdebit_fam_fname");
                        BaseActivity.getSession().removeFormValue("jcbdebit_fam_lname");
                        BaseActivity.getSession().removeFormValue("jcbdebit_fam_fkananame");
                        BaseActivity.getSession().removeFormValue("jcbdebit_fam_lkananame");
                        BaseActivity.getSession().removeFormValue("jcbdebit_fam_birth_yyyy");
                        BaseActivity.getSession().removeFormValue("jcbdebit_fam_birth_mm");
                        BaseActivity.getSession().removeFormValue("jcbdebit_fam_birth_dd");
                        BaseActivity.getSession().removeFormValue("jcbdebit_fam_frname");
                        BaseActivity.getSession().removeFormValue("jcbdebit_fam_lrname");
                        BaseActivity.getSession().removeFormValue("jcbdebit_fam_sex");
                        BaseActivity.getSession().removeFormValue("jcbdebit_fam_rel");

                        // 入力欄の値もクリア
                        for (Map.Entry<String, Integer> field: fieldIds.entrySet()) {
                            // Clears every EditText in fieldIds so onPause cannot write the
                            // removed values back.
                            activity.clearEditText(field.getValue());
                        }


                    }

                    // 携帯類似サービスの申し込み希望が"1"の場合は関連項目をクリア
                    if(session.getFormValue("jcbdebit_mob_pay_req").equals("1")) {
                        // Request "1" drops the carrier and phone data, both in the session and in
                        // the inputs.
                        BaseActivity.getSession().removeFormValue("jcbdebit_mob_carr");
                        BaseActivity.getSession().removeFormValue("jcbdebit_pay_mob1");
                        BaseActivity.getSession().removeFormValue("jcbdebit_pay_mob2");
                        BaseActivity.getSession().removeFormValue("jcbdebit_pay_mob3");
                        activity.clearEditText(R.id.tel1);
                        activity.clearEditText(R.id.tel2);
                        activity.clearEditText(R.id.tel3);
                    }

                    // 家族カードの申し込み希望が"1"の場合は関連項目をクリア
                    if(session.getFormValue("jcbdebit_fam_card_req").equals("1")) {
                        // Request "1" drops all family-member data; the EditTexts are cleared too
                        // so onPause does not restore it.
                        BaseActivity.getSession().removeFormValue("jcbdebit_fam_fname");
                        BaseActivity.getSession().removeFormValue("jcbdebit_fam_lname");
                        BaseActivity.getSession().removeFormValue("jcbdebit_fam_fkananame");
                        BaseActivity.getSession().removeFormValue("jcbdebit_fam_lkananame");
                        BaseActivity.getSession().removeFormValue("jcbdebit_fam_birth_yyyy");
                        BaseActivity.getSession().removeFormValue("jcbdebit_fam_birth_mm");
                        BaseActivity.getSession().removeFormValue("jcbdebit_fam_birth_dd");
                        BaseActivity.getSession().removeFormValue("jcbdebit_fam_frname");
                        BaseActivity.getSession().removeFormValue("jcbdebit_fam_lrname");
                        BaseActivity.getSession().removeFormValue("jcbdebit_fam_sex");
                        BaseActivity.getSession().removeFormValue("jcbdebit_fam_rel");
                        activity.clearEditText(R.id.edtFirstName);
                        activity.clearEditText(R.id.edtLastName);
                        activity.clearEditText(R.id.edtFirstNameKana);
                        activity.clearEditText(R.id.edtLastNameKana);
                        activity.clearEditText(R.id.edtBirthYear);
                        activity.clearEditText(R.id.edtBirthMonth);
                        activity.clearEditText(R.id.edtBirthDay);
                        activity.clearEditText(R.id.edtLastNameRoman);
                        activity.clearEditText(R.id.edtFirstNameRoman);
                    }
					
                    // デビットカードのみの場合
                    if(debitType.equals("jcbdebit_type_debit_only")){
                		// Drops any stored conf_agree_points_to_note before showing
                		// PointsToNoteAgreeFragment.
                		session.removeFormValue("conf_agree_points_to_note");
                        activity.showFragment(PointsToNoteAgreeFragment.newInstance(), true);
                    }else {
                        //次画面へ
                        String tag;

                        BaseActivity baseActivity = (BaseActivity) activity;

                        // Holds the job code that decides the next screen in both branches below.
                        String statutory = session.getFormValue("job");

                        // General entry takes the branch below; any other apply type uses
                        // hasCardLoanFlag and card_sel_type.
                        if("entry_general".equals(session.getFormValue("conf_applyType"))) {

                            // Jobs "11", "13" and "15", or an age where isAgeBelow(20) is true or
                            // isAgeBelow(66) is false, lead to the shop screen with group
                            // "id1-25". Everyone else goes to the card loan screen.
                            if(
                                    "11".equals(statutory) || "13".equals(statutory) || "15".equals(statutory)
                                            || activity.isAgeBelow(20)
                                            || !activity.isAgeBelow(66)) {
                                FormFieldGroups.addFieldsForId(session, "id1-25");

                                tag = InputShopFragment.class.getName();
                                baseActivity.showFragmentWithTag(InputShopFragment.newInstance(), tag, true);
                            } else {
                                tag = CardLoanInfoFragment.class.getName();
                                baseActivity.showFragmentWithTag(CardLoanInfoFragment.newInstance(), tag, true);
                            }
                            return;
                        } else {
                            // These three catalog values are the card selections that lead to
                            // CardInfoFragment.
                            DocumentCatalog.CatalogItem item1 = session.getCatalog().getExtraCardSelTypes().get("12011");
                            DocumentCatalog.CatalogItem item2 = session.getCatalog().getExtraCardSelTypes().get("12012");
                            DocumentCatalog.CatalogItem item3 = session.getCatalog().getCardSelTypes().get("12031");
                            String cardSelType = session.getFormValue("card_sel_type");
                            // The card loan screen needs hasCardLoanFlag together with the
                            // inverse of the job and age rule used for general entry. Otherwise
                            // group "id1-25" is registered and card_sel_type chooses the next
                            // screen.
                            if (activity.hasCardLoanFlag(session) && !"11".equals(statutory) && !"13".equals(statutory) && !"15".equals(statutory)
                                    && !activity.isAgeBelow(20) && activity.isAgeBelow(66)) {
                                tag = CardLoanInfoFragment.class.getName();
                                baseActivity.showFragmentWithTag(CardLoanInfoFragment.newInstance(), tag, true);
                                return;
                            } else {
                                FormFieldGroups.addFieldsForId(session, "id1-25");
                                // For example, if card_sel_type equals item "12031"'s value,
                                // CardInfoFragment follows. Otherwise jobs "11" through "15" lead
                                // to FamilyInputFragment and any other job to JobInfoFragment2.
                                if (item1.getValue().equals(cardSelType) || item2.getValue().equals(cardSelType) || item3.getValue().equals(cardSelType)) {
                                    tag = CardInfoFragment.class.getName();
                                    baseActivity.showFragmentWithTag(CardInfoFragment.newInstance(), tag, true);
                                } else if (!"11".equals(statutory) && !"12".equals(statutory) && !"13".equals(statutory) && !"14".equals(statutory) && !"15".equals(statutory)) {
                                    tag = JobInfoFragment2.class.getName();
                                    baseActivity.showFragmentWithTag(JobInfoFragment2.newInstance(), tag, true);
                                } else {
                                    tag = FamilyInputFragment.class.getName();
                                    baseActivity.showFragmentWithTag(FamilyInputFragment.newInstance(), tag, true);
                                }
                            }
                        }
                    }
                }
                else{
                    // The activity shows the messages in the order validateAll collected them.
                    activity.showErrors(errors);
                }

            }
        });


        // The Clear handler receives this fragment, the activity and the card-type caption group.
        ClearButtonListener clearButtonListener = new ClearButtonListener(this, activity, ids2);
        // 画面表示のクリア
        activity.findViewById(R.id.btnClear).setOnClickListener(clearButtonListener);
        // Set up carrier spinner
        ApplyFormHelper.setupOptionSpinner(activity, session.getCatalog().getMobileCarriers(),
                "jcbdebit_mob_carr", R.id.spnCarrier,
                session.getFormValue("jcbdebit_mob_carr"),
                getString(R.string.spinner_title_mob_carrier),true);
        // Set up relation spinner
        ApplyFormHelper.setupOptionSpinner(activity, session.getCatalog().getFamilyRelations(),
                "jcbdebit_fam_rel", R.id.spnRelation,
                session.getFormValue("jcbdebit_fam_rel"),
                getString(R.string.spinner_title_fam_relation),true);

        // Radio group for the mobile-payment request; items "99001" and "99002" store their values
        // under jcbdebit_mob_pay_req.
        final List<Integer> ids = new ArrayList<>();
        ids.add(R.id.carrierPay);
        ids.add(R.id.carrier);

        ApplyFormHelper.setupCardRadioOption(activity, R.id.carrierPay, ids, "99001",
                session.getCatalog().getMobPayReqOptions(), "jcbdebit_mob_pay_req");
        ApplyFormHelper.setupCardRadioOption(activity, R.id.carrier, ids, "99002",
                session.getCatalog().getMobPayReqOptions(), "jcbdebit_mob_pay_req");

        // Radio group for the family-card request, stored under jcbdebit_fam_card_req.
        final List<Integer> ids3 = new ArrayList<>();
        ids3.add(R.id.hopeFamilyCard);
        ids3.add(R.id.noFamilyCard);
        ApplyFormHelper.setupFamilyCardOption(activity, R.id.hopeFamilyCard, ids3, "98001",
                session.getCatalog().getFamilyCardReqOptions(), "jcbdebit_fam_card_req");
        ApplyFormHelper.setupFamilyCardOption(activity, R.id.noFamilyCard, ids3, "98002",
                session.getCatalog().getFamilyCardReqOptions(), "jcbdebit_fam_card_req");

        //性別ラジオボタン
        final List<Integer> ids4 = new ArrayList<>();
        // Sex options "08001" and "08002" write jcbdebit_fam_sex, which validateAll later checks
        // for emptiness.
        ids4.add(R.id.txtSexMan);
        ids4.add(R.id.txtSexWoman);
        ApplyFormHelper.setupSimpleRadio(activity, R.id.txtSexMan, ids4, "08001",
                session.getCatalog().getSexOptions(), "jcbdebit_fam_sex");
        ApplyFormHelper.setupSimpleRadio(activity, R.id.txtSexWoman, ids4, "08002",
                session.getCatalog().getSexOptions(), "jcbdebit_fam_sex");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching; the lifecycle adds the view to container.
        return inflater.inflate(R.layout.frg_input_jcbdebit_card_type_jcbdebit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every later lifecycle method reads the session through this field, so it must be set
        // before onStart.
        session = BaseActivity.getSession();

        // カード選択種別に応じてデビットカードの申込種別を決める
        String cardSelType = session.getFormValue("card_sel_type");
        if( cardSelType.equals(session.getCatalog().getCardSelTypes().get("12001").getValue())
                || cardSelType.equals(session.getCatalog().getCardSelTypes().get("12002").getValue())
                || cardSelType.equals(session.getCatalog().getCardSelTypes().get("12003").getValue())
                || cardSelType.equals(session.getCatalog().getCardSelTypes().get("12004").getValue())
                || cardSelType.equals(session.getCatalog().getCardSelTypes().get("12006").getValue())
                || cardSelType.equals(session.getCatalog().getCardSelTypes().get("12007").getValue())
                || cardSelType.equals(session.getCatalog().getCardSelTypes().get("12008").getValue())
                || cardSelType.equals(session.getCatalog().getCardSelTypes().get("12017").getValue())
                || cardSelType.equals(session.getCatalog().getCardSelTypes().get("12018").getValue()) ){
            // Nine card-selection codes map to debit only, and the four in the next test map to
            // with cash.
            debitType = "jcbdebit_type_debit_only";
        } else if( cardSelType.equals(session.getCatalog().getCardSelTypes().get("12009").getValue())
                || cardSelType.equals(session.getCatalog().getCardSelTypes().get("12013").getValue())
                || cardSelType.equals(session.getCatalog().getCardSelTypes().get("12015").getValue())
                || cardSelType.equals(session.getCatalog().getCardSelTypes().get("12031").getValue()) ){
            debitType = "jcbdebit_type_with_cash";
        } else {
            // Falls back to the job: codes "13" or "15" choose with cash. Otherwise debitType
            // keeps its previous value, which is empty on a new instance.
            String job = session.getFormValue("job");
            if( "13".equals(job) || "15".equals(job) ){
                debitType = "jcbdebit_type_with_cash";
            }
        }

        // 初回はお知らせ情報を読み込んでからバナーを設定する
        if( firstRun ){
            // Cleared before the task starts, so a second view creation goes straight to
            // setupBanners.
            firstRun = false;
            // An empty notice event means no remote load, so on the first run no banners are
            // built.
            String notifyEvent = SharedPrefs.getStringPref(getActivity(), "jcbNotifyEvent", "");
            if( !notifyEvent.isEmpty() ){
                // The callback calls setupBanners once the remote data is in place.
                new RemoteXmlTask(notifyCallback).execute(notifyEvent);
            }
        } else {
            setupBanners();
        }
    }



    /**
     *  リンクテキストのタッチリスナ
     */
    public class TextLinkTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Gives pressed-state colour feedback on a link TextView and opens the address in its
            // tag when the finger lifts.
            BaseActivity activity = (BaseActivity) getActivity();
            TextView textView = (TextView) v;

            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // Down shows the pressed colour; cancel and up both restore the normal colour.
                    textView.setTextColor( ContextCompat.getColor(activity, R.color.s_blue) );
                    break;
                case MotionEvent.ACTION_CANCEL:
                    textView.setTextColor( ContextCompat.getColor(activity, R.color.blue) );
                    break;
                case MotionEvent.ACTION_UP:
                    textView.setTextColor( ContextCompat.getColor(activity, R.color.blue) );
                    // The tag is the address set in onStart for this TextView.
                    activity.showLink(v.getTag().toString());
                    break;
                default:
                    break;
            }

            // Consuming every event means the TextView's own touch and click handling never sees
            // these gestures.
            return true;
        }
    }

}
