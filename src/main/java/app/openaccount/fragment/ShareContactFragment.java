/*
 * Drives the contact and trading-purpose entry screen and keeps its values in the shared
 * DocumentSession. onStart reads the session and builds the screen: contact-type radios, the
 * direct amount field, a checkbox row per purpose option, a high-use spinner whose entries mirror
 * the checked purposes, the frequency and amount spinners, and the fund-type checkboxes. It also
 * wires the Next and Clear buttons. Next runs collectErrors, then either shows the messages or
 * moves to ShareTransactConfirmFragment. onPause writes the free-text values back to the session,
 * and onDestroy drops the built view lists. ClearConfirmCallback reads the package-visible fields
 * to reset the form.
 */
package app.openaccount.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.openaccount.BackgroundStyler;
import app.openaccount.Validators;
import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import app.document.model.DocumentCatalog.CatalogItem;
import app.document.model.DocumentSession;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

public class ShareContactFragment extends Fragment {

    /**
     * Session taken from BaseActivity in each onStart; every read and write on this screen,
     * including in the click handlers and onPause, goes through it.
     */
    DocumentSession formData = null;
    /**
     * Labels for the high-use spinner: the select prompt first, then checked purposes with code
     * 11001, then those with code 11002, each group in key order. A new adapter is made on every
     * onStart.
     */
    ArrayAdapter<String> highAdapter = null;
    /**
     * Checked purposes keyed by value. As a TreeMap it iterates in key order, which fixes both the
     * deal_purpose string and the adapter order.
     */
    Map<String, CatalogItem> selectedItems = null;
    /**
     * Fund-type checkbox views keyed by the layout id R.id.lytDpFundType. That is the only key
     * onStart puts, and the one validateField looks up.
     */
    Map<Integer, List<TextView>> fundTypeViews = null;

    /**
     * Session key to edit-text id for the three free-text fields; the clear callback iterates it
     * to empty them.
     */
    Map<String, Integer> fieldIdByKey = null;
    /**
     * Purpose rows in catalog order. Null until onStart builds them, and null again after
     * onDestroy.
     */
    List<TextView> purposeViews = null;
    /**
     * Extra message row placed above the first purpose with code 11002; stays null when the
     * catalog has no such purpose.
     */
    TextView confirmView = null;

    /**
     * Adds a non-empty message to _errors and passes the outcome to
     * BackgroundStyler.setFundTypeBackground. For the purpose and fund-type layouts it also passes
     * their views; the purpose list includes the confirm row. Returns whether a message was added.
     */
    private boolean validateField(String _msg,int _id, List<String> _errors){

        boolean isCacel = false;
        if(!TextUtils.isEmpty(_msg)){
            _errors.add(_msg);
            isCacel = true;
        }
        List<TextView> views = null;
        if(R.id.lytDpurpose == _id){
            views = new ArrayList<>();
            views.addAll(this.purposeViews);
            views.add(this.confirmView);
        }else if(R.id.lytDpFundType == _id){
            views = new ArrayList<>();
            // Needs fundTypeViews to be built with this key, so validation must only run after
            // onStart.
            views.addAll(this.fundTypeViews.get(_id));
        }
        if(R.id.lytDpFundType == _id || R.id.lytDpurpose == _id){
            BackgroundStyler.setFundTypeBackground(_id,this.getActivity(),isCacel,views);
        }else{
            BackgroundStyler.setFundTypeBackground(_id,this.getActivity(),isCacel,(List<TextView>) null);
        }
        return isCacel;
    }

    /**
     * Like validateField, but the result is also true when isCancel is already true.
     */
    private boolean validateFieldAlways(String _msg, int _id, List<String> _errors, boolean isCancel){

        boolean isCacel = false;
        if(!TextUtils.isEmpty(_msg)) {
            _errors.add(_msg);
            isCacel = true;
        }
        // Carrying the earlier flag keeps the purpose layout styled as failed once any check in
        // the chain has failed. Example: if the count check failed and the frequency check then
        // gives an empty message, the result is still true.
        if(isCancel == true) {
            isCacel = true;
        }

        List<TextView> views = null;
        if(R.id.lytDpurpose == _id){
            views = new ArrayList<>();
            views.addAll(this.purposeViews);
            views.add(this.confirmView);
        }else if(R.id.lytDpFundType == _id){
            views = new ArrayList<>();
            views.addAll(this.fundTypeViews.get(_id));
        }
        if(R.id.lytDpFundType == _id || R.id.lytDpurpose == _id){
            BackgroundStyler.setFundTypeBackground(_id,this.getActivity(),isCacel,views);
        }else{
            BackgroundStyler.setFundTypeBackground(_id,this.getActivity(),isCacel,(List<TextView>) null);
        }
        return isCacel;
    }

    /**
     * The arguments bundle is empty; the screen reads everything from the session in onStart.
     */
    public static Fragment newInstance() {
        Fragment fragment = new ShareContactFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.frg_input_share_contact, container, false);
        return ret;
    }

    /**
     * Runs every check in screen order and returns the messages in that order; an empty list lets
     * Next proceed. The boolean results only chain the styling of the purpose layout; they never
     * stop a later check.
     */
    private ArrayList<String> collectErrors() {
        BaseActivity activity = (BaseActivity)getActivity();
        String direct = activity.getEditText(R.id.edtDirect);
        String ohter = activity.getEditText(R.id.edtDpurposeOther);
        String fundTypeOther = activity.getEditText(R.id.edtDpFundTypeOther);

        ArrayList<String> errors = new ArrayList<String>();

        String item = formData.getFormValue("job_contact_type");
        // The contact-type layout is styled on its own; its result is not chained with the purpose
        // checks.
        validateField(Validators.checkSelectedInMap(item, getString(R.string.err_in_contact), activity, formData.getCatalog().getContactTypes()),R.id.lytCont,errors);

        // Skipped when the field is hidden, that is, entry_work with an existing application. onStart()
        // hides the same section and onPause() removes mmc_credit_limit under the same condition.
        if (!("entry_work".equals(formData.getFormValue("conf_applyType")) && activity.hasExistingApplication()))
        {
            validateField(Validators.checkAmount(direct,getString(R.string.err_in_mizuho_direct), activity),R.id.lytDirect,errors);
        }

        // Counts the non-empty parts of the slash-joined purpose keys. split drops trailing empty
        // strings, so "A/G-3/" counts 2, while an empty value gives one empty part and a count of
        // 0.
        String[] dealPurpose = formData.getFormValue("deal_purpose").split("/");
        List<String> purposes = Arrays.asList(dealPurpose);
        int selectCount = 0;
        for (String purpose : purposes)
        {
            if(!"".equals(purpose))
                selectCount++;
        }

        //取引目的
        boolean isError;
        // With no purpose checked, only this message is added and the other purpose checks are
        // skipped. isError is then true for the frequency and amount chain.
        if(selectCount <= 0){
            String tForamt = getString(R.string.err_in_trading_purpose);
            String tSelectedFormt = getString(R.string.err_select);
            item = String.format("%s%s",tForamt,tSelectedFormt);
            isError = validateFieldAlways(item,R.id.lytDpurpose,errors,false);
        }else{
            boolean isCheck = false;
            boolean isCancel = false;
            // Up to 4 purposes pass. 5 or more add the count message, built with 4 as its format
            // argument.
            if(selectCount <= 4) {
                isCheck = true;
            }
            if(isCheck == false) {
                String tForamt = getString(R.string.err_in_trading_purpose);
                String tSelectedFormt = activity.getString(R.string.err_select_count,4);
                item = String.format("%s%s",tForamt,tSelectedFormt);
                isCancel = validateFieldAlways(item,R.id.lytDpurpose,errors,isCancel);
            }

            //「その他」を選択した場合
            if(purposes.contains("G-3")) {
                // When G-3 is checked, its free text goes through Validators.checkEmailConcrete
                // with the purpose-other message.
                item = ohter;
                String tForamt = getString(R.string.err_in_trading_purpose_other);
                item = Validators.checkEmailConcrete(item, tForamt, activity);
                isCancel = validateFieldAlways(item,R.id.lytDpurpose,errors,isCancel);
            }

            // Skipped only when G-3 is checked and an earlier purpose check has failed. Without
            // G-3 it runs even after a count failure, so five purposes and no high-use choice give
            // two messages.
            if(!purposes.contains("G-3") || !isCancel) {
                //頻繁利用高選択時
                item = formData.getFormValue("deal_purpose_high");
                String tForamt = getString(R.string.err_in_use_purpose);
                String tSelectedFormt = getString(R.string.err_select);
                item = Validators.requireNonEmpty(item, String.format("%s%s", tForamt, tSelectedFormt));
                isCancel = validateFieldAlways(item,R.id.lytDpurpose,errors,isCancel);
            }
            // Carries the purpose result into the frequency and amount checks, which style the
            // same lytDpurpose layout.
            isError = isCancel;
        }
    
        //取引目的頻度選択エラー時
        String tForamt = getString(R.string.err_in_deal_purpose_frequency);
        // Frequency and amount must be values from their catalog lists. Both are checked even when
        // the purpose checks failed.
        item = formData.getFormValue("deal_purpose_frequency");
        item = Validators.checkSelectedInList(item,tForamt,activity,formData.getCatalog().getFrequencyOptions());
        isError = validateFieldAlways(item,R.id.lytDpurpose,errors,isError);

        //取引目的金額選択エラー時
        item = formData.getFormValue("deal_purpose_amount");
        tForamt = getString(R.string.err_in_deal_purpose_amount);
        item = Validators.checkSelectedInList(item,tForamt,activity,formData.getCatalog().getAmountOptions());
        isError = validateFieldAlways(item,R.id.lytDpurpose,errors,isError);

        //取引目的資金利用区分選択エラー時
        String[] dpfundtypes = formData.getFormValue("deal_purpose_fund_type").split("/");
        // Counted the same way as purposes. The fund-type layout uses validateField, so its
        // styling does not inherit the purpose result.
        List<String> selectdpfundtypes = Arrays.asList(dpfundtypes);
        selectCount = 0;
        for (String pftype : selectdpfundtypes)
        {
            if(!"".equals(pftype))
                selectCount++;
        }
        if(selectCount <= 0){
            String tForamtFundType = getString(R.string.err_in_deal_purpose_fund_type);
            String tSelectedFormtFundType = getString(R.string.err_select);
            item = String.format("%s%s",tForamtFundType,tSelectedFormtFundType);
        }else{
            // Code 8 requires its free text, checked against the max length set on
            // edtDpFundTypeOther. Any other selection gives an empty message, which passes.
            if(selectdpfundtypes.contains("8")) {
                item = fundTypeOther;
                String tForamtFundType = getString(R.string.err_in_deal_purpose_fund_type_other);
                int maxLength = ApplyFormHelper.getMaxInputLength(activity, R.id.edtDpFundTypeOther);
                item = Validators.checkEmailField(item, tForamtFundType, activity, maxLength);
            }else{
                item = "";
            }
        }
        validateField(item,R.id.lytDpFundType,errors);
        return errors;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling both lists makes the next onStart() rebuild the purpose rows and fund-type checkboxes,
        // since it builds them only when these are null.
        if(purposeViews != null){
            purposeViews.clear();
            purposeViews = null;
        }
        if(fundTypeViews != null){
            fundTypeViews.clear();
            fundTypeViews = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        
        final BaseActivity activity = (BaseActivity)getActivity();
        for (Map.Entry<String, Integer> e : fieldIdByKey.entrySet())
        {
            // deal_purpose_otherは含めない
            // mmc_credit_limitも条件による
            // deal_purpose_fund_type_otherも含めない
            if (!"deal_purpose_other".equals(e.getKey()) && !"mmc_credit_limit".equals(e.getKey()) && !"deal_purpose_fund_type_other".equals(e.getKey()))
            {
                FormFieldGroups.putStringResource(formData, e.getKey(), e.getValue(), activity);
            }
        }
        // The purpose-other text is stored only while G-3 is among the saved purposes. Otherwise
        // the key is removed, so text typed for an earlier selection does not stay in the session.
        if (Arrays.asList(formData.getFormValue("deal_purpose").split("/")).contains("G-3"))
        {
            FormFieldGroups.putStringResource(formData, "deal_purpose_other", R.id.edtDpurposeOther, activity);
        }
        else
        {
            formData.removeFormValue("deal_purpose_other");
        }
        if ("entry_work".equals(formData.getFormValue("conf_applyType")) && activity.hasExistingApplication())
        {
            formData.removeFormValue("mmc_credit_limit");
        }
        else
        {
            FormFieldGroups.putStringResource(formData, "mmc_credit_limit", R.id.edtDirect, activity);
        }

        // Same rule for the fund-type free text, tied to code 8.
        if (Arrays.asList(formData.getFormValue("deal_purpose_fund_type").split("/")).contains("8"))
        {
            FormFieldGroups.putStringResource(formData, "deal_purpose_fund_type_other", R.id.edtDpFundTypeOther, activity);
        }
        else
        {
            formData.removeFormValue("deal_purpose_fund_type_other");
        }

    }
    
    @Override
    public void onResume() {
        super.onResume();
        DocumentSession session = BaseActivity.getSession();
        // screen_type depends on conf_applyType and, for entry_work, on isSpecialCompany: 04 if
        // special, 02 if not. Any other application type logs 01.
        String applicationType = session.getFormValue("conf_applyType");
        Bundle params = new Bundle();
        if ("entry_work".equals(applicationType)) {
            boolean specialCompany = ((BaseActivity)getActivity()).isSpecialCompany(session);
            if (specialCompany) {
                params.putString("screen_type", "04");
            } else {
                params.putString("screen_type", "02");
            }
        } else {
            params.putString("screen_type", "01");
        }
        params.putString("screen_id", "A1-5");
        params.putString("screen_name", "連絡先情報・サンプルネット設定情報・お取引時確認情報入力画面");
    
        AnalyticsHelper.logScreenView(params);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        final OpenAccountActivity activity = (OpenAccountActivity)getActivity();
        // Fetched on every start, before anything below reads it.
        formData = BaseActivity.getSession();

        TextView headTitle = (TextView)activity.findViewById(R.id.txtHeadTitle);
        headTitle.setText(R.string.head_title_ID_111);
        
        activity.pushHistory(ShareContactFragment.class.getName());

        // Built again on each start with only the three free-text fields.
        fieldIdByKey = new HashMap<>();
        fieldIdByKey.put("mmc_credit_limit", R.id.edtDirect);
        fieldIdByKey.put("deal_purpose_other", R.id.edtDpurposeOther);
        fieldIdByKey.put("deal_purpose_fund_type_other", R.id.edtDpFundTypeOther);

        String job = formData.getFormValue("job");
        // For job values 11, 14 and 15 the office radio is hidden. A stored contact type equal to
        // the 11103 item's value, the one bound to txtContactOffice below, is dropped, so the
        // hidden choice cannot stay selected.
        if("11".equals(job) || "14".equals(job) || "15".equals(job)){
            String contactType = formData.getFormValue("job_contact_type");
            CatalogItem itemContactType = (CatalogItem) formData.getCatalog().getContactTypes().get("11103");
            if(itemContactType.getValue().equals(contactType)) {
                formData.removeFormValue("job_contact_type");
            }
            activity.findViewById(R.id.txtContactOffice).setVisibility(View.GONE);
        }else{
            activity.findViewById(R.id.txtContactOffice).setVisibility(View.VISIBLE);
        }

        // Only entry_work changes the direct section here. It is hidden when there is an existing
        // application, matching the skipped check in collectErrors and the removal in onPause().
        if("entry_work".equals(formData.getFormValue("conf_applyType"))) {
            if(activity.hasExistingApplication()) {
                (activity.findViewById(R.id.txtDirectTitle)).setVisibility(View.GONE);
                (activity.findViewById(R.id.lytDirectSubTitle)).setVisibility(View.GONE);
                (activity.findViewById(R.id.lytDirect)).setVisibility(View.GONE);
            }else {
                (activity.findViewById(R.id.txtDirectTitle)).setVisibility(View.VISIBLE);
                (activity.findViewById(R.id.lytDirectSubTitle)).setVisibility(View.VISIBLE);
                (activity.findViewById(R.id.lytDirect)).setVisibility(View.VISIBLE);
            }
        }

        // The same id list goes to each radio setup and to the clear listener, which redraws every
        // id as unselected.
        final List<Integer> radioIds = new ArrayList<>();
        radioIds.add(R.id.txtContactHome);
        radioIds.add(R.id.txtContactMobile);
        radioIds.add(R.id.txtContactOffice);
        ApplyFormHelper.setupSimpleRadio(activity, R.id.txtContactHome, radioIds, "11101", formData.getCatalog().getContactTypes(), "job_contact_type");
        ApplyFormHelper.setupSimpleRadio(activity, R.id.txtContactMobile, radioIds, "11102", formData.getCatalog().getContactTypes(), "job_contact_type");
        ApplyFormHelper.setupSimpleRadio(activity, R.id.txtContactOffice, radioIds, "11103", formData.getCatalog().getContactTypes(), "job_contact_type");

        final EditText directField = (EditText)activity.findViewById(R.id.edtDirect);
        // Shows the stored limit. Next normalises this field before validating, and onPause writes
        // it back unless the direct section is hidden.
        directField.setText(formData.getFormValue("mmc_credit_limit"));
        activity.attachFocusNormalizer(directField);
        
        // The new adapter is filled below from selectedItems, not from the session, so
        // selectedItems must already be current by then.
        highAdapter = new ArrayAdapter<String>(activity, R.layout.lyt_spinner_item);
        highAdapter.setDropDownViewResource(R.layout.lyt_spinner_dropdown_item);
        final Spinner highSpinner = activity.findViewById(R.id.spnFreqUseHigh);
        highSpinner.setAdapter(highAdapter);
        highSpinner.setPrompt(getString(R.string.spinner_title_high_dpurpose));

        final Spinner frequencySpinner = activity.findViewById(R.id.spnPurposeFrequency);
        final Spinner amountSpinner = activity.findViewById(R.id.spnPurposeAmount);
        final List<CatalogItem> purposes = formData.getCatalog().getPurposeOptions();
        // Stored purpose keys, used only to pre-check rows while they are built.
        List<String> selectedItemCodes = Arrays.asList(formData.getFormValue("deal_purpose").split("/"));

        LinearLayout.LayoutParams purposeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        purposeParams.gravity = Gravity.CENTER_VERTICAL;
        // Rows are built only while purposeViews is null. onDestroy() nulls it, so the next onStart() empties
        // the container and rebuilds the rows and selectedItems from the session.
        if(purposeViews == null) {
            final LinearLayout purposeContainer = activity.findViewById(R.id.lytDpurpose);
            purposeContainer.removeAllViews();
            // 選択済み項目をキー順に保持する
            selectedItems = new TreeMap<String, CatalogItem>();
            purposeViews = new ArrayList<>();
            confirmView = null;
            for (CatalogItem purpose : purposes)
            {
                TextView view = new TextView(activity);
                view.setText(purpose.getLabel());
                view.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
                // The tag carries the catalog item; the click handler reads its value, label and
                // code back from it.
                view.setTag(purpose);
                view.setLayoutParams(purposeParams);
                view.setBackgroundResource(R.drawable.bg_land_white_line);
                view.setCompoundDrawablePadding(10);
                if (selectedItemCodes.contains(purpose.getValue()))
                {
                    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
                    selectedItems.put(purpose.getValue(), purpose);
                }
                else
                {
                    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
                }
                // Added once, just before the first row whose code is 11002, so the message sits
                // directly above that row.
                boolean isGroupSet = "11002".equals(purpose.getCode()) && confirmView == null;
                if(isGroupSet){
                    confirmView = new TextView(activity);
                    confirmView.setText(R.string.ID_111_cfm_msg_2);
                    confirmView.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
                    confirmView.setTag(purpose);
                    confirmView.setLayoutParams(purposeParams);
                    confirmView.setBackgroundResource(R.drawable.bg_land_white_line);
                    purposeContainer.addView(confirmView);
                }

                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        final TextView view = (TextView)v;
                        final CatalogItem item = (CatalogItem)v.getTag();
                        // Read before the adapter changes, so it can be shifted to keep the same
                        // purpose selected.
                        int selection = highSpinner.getSelectedItemPosition();
                        if (selectedItems.containsKey(item.getValue()))
                        {
                            // Index taken before removal. Example: the adapter is [prompt, A, B,
                            // C] with C at 3 selected. Unchecking A, found at 1, leaves C at 2, so
                            // the selection drops from 3 to 2.
                            int pos = highAdapter.getPosition(item.getLabel());
                            // 選択状態の解除時はカタログの頭から数えて解除された項目より前に選択状態があるか否かを確認
                            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
                            selectedItems.remove(item.getValue());
                            highAdapter.remove(item.getLabel());
                            // もし取消されたものが選択済みの高なら選択を解除する
                            String selectedHigh = formData.getFormValue("deal_purpose_high");
                            if (item.getValue().equals(selectedHigh))
                            {
                                formData.removeFormValue("deal_purpose_high");
                                highSpinner.setSelection(0);
                            }
                            else if (selection >= pos)
                            {
                                // 前に選択済み項目があるならsetSelectionの設定値は一つ下げる
                                highSpinner.setSelection(selection-1);
                            }
                        }
                        else
                        {
                            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
                            selectedItems.put(item.getValue(), item);

                            // 頻繁に利用する取引目的高の選択肢に挿入
                            highAdapter.clear();
                            // The adapter is rebuilt, not appended to, so the new label takes its
                            // place in the prompt, 11001, 11002 order that the onStart refill also
                            // uses.
                            highAdapter.add(getString(R.string.cmn_select));
                            for (Map.Entry<String, CatalogItem> e : selectedItems.entrySet())
                            {
                                if ("11001".equals(e.getValue().getCode()))
                                    highAdapter.add(e.getValue().getLabel());
                            }
                            for (Map.Entry<String, CatalogItem> e : selectedItems.entrySet())
                            {
                                if ("11002".equals(e.getValue().getCode()))
                                    highAdapter.add(e.getValue().getLabel());
                            }
                            // Example: the adapter is [prompt, B] with B selected at 1. Checking
                            // A, which sorts first, gives [prompt, A, B] with A at 1, so the
                            // selection moves to 2 and stays on B. With the prompt selected at 0,
                            // nothing shifts.
                            if (selection >= highAdapter.getPosition(item.getLabel()))
                            {
                                // 前に選択済み項目があるならsetSelectionの設定値は一つ上げる
                                highSpinner.setSelection(selection+1);
                            }

                        }
                        // Any checked purpose enables all three spinners. With none, the adapter
                        // is left empty, prompt included, and the spinners are disabled.
                        if (selectedItems.size() > 0)
                        {
                            highSpinner.setClickable(true);
                            frequencySpinner.setClickable(true);
                            amountSpinner.setClickable(true);
                        }
                        else
                        {
                            highAdapter.clear();
                            highSpinner.setClickable(false);
                            frequencySpinner.setClickable(false);
                            amountSpinner.setClickable(false);
                        }
                        highAdapter.notifyDataSetChanged();
                        // Rewrites deal_purpose from the map on every tap: each key followed by a
                        // slash, for example "A/G-3/". The trailing slash adds no extra part when
                        // the value is split.
                        StringBuffer sb = new StringBuffer();
                        for (Map.Entry<String, CatalogItem> e : selectedItems.entrySet())
                        {
                            sb.append(e.getKey());
                            sb.append("/");
                        }
                        formData.putFormValue("deal_purpose", sb.toString());
                    }
                });
                purposeViews.add(view);
                purposeContainer.addView(view);
            }
        }
        // highAdapter is created anew on every onStart(), so it is refilled here from selectedItems even
        // when the views were kept. pos is the adapter index of the stored high key, using the
        // same order as the click handler. It stays 0, the prompt, when that key is not among the
        // selections.
        if(selectedItems.size() > 0){
            // Example: keys A with code 11002 and B with 11001, and A stored as high. The adapter
            // becomes [prompt, B-label, A-label] and pos is 2.
            String selectedHigh = formData.getFormValue("deal_purpose_high");
            highAdapter.add(activity.getString(R.string.cmn_select));
            int pos = 0;
            int idx = 1;
            for (Map.Entry<String, CatalogItem> e : selectedItems.entrySet())
            {
                if ("11001".equals(e.getValue().getCode()))
                {
                    if (e.getKey().equals(selectedHigh))
                    {
                        pos = idx;
                    }
                    highAdapter.add(e.getValue().getLabel());
                    ++idx;
                }
            }
            for (Map.Entry<String, CatalogItem> e : selectedItems.entrySet())
            {
                if ("11002".equals(e.getValue().getCode()))
                {
                    if (e.getKey().equals(selectedHigh))
                    {
                        pos = idx;
                    }
                    highAdapter.add(e.getValue().getLabel());
                    ++idx;
                }
            }
            highSpinner.setSelection(pos);
            highSpinner.setClickable(true);
            frequencySpinner.setClickable(true);
            amountSpinner.setClickable(true);
        }
        else
        {
            // With no purposes the adapter stays empty, the same state the click handler and the
            // clear callback leave.
            highAdapter.clear();
            highSpinner.setClickable(false);
            frequencySpinner.setClickable(false);
            amountSpinner.setClickable(false);
        }
        highSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                Spinner spinner = (Spinner)parent;
                String label = (String)spinner.getSelectedItem();
                // Picking the prompt clears the stored high-use key. Any other label is mapped
                // back to its key by scanning selectedItems.
                if (activity.getString(R.string.cmn_select).equals(label))
                {
                    formData.removeFormValue("deal_purpose_high");
                }
                else
                {
                    for (Map.Entry<String, CatalogItem> e : selectedItems.entrySet())
                    {
                        // Matching is by label, so if two checked purposes share a label, the
                        // later key in map order is stored.
                        if (e.getValue().getLabel().equals(label))
                        {
                            formData.putFormValue("deal_purpose_high", e.getKey());
                        }
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        final EditText purposeOtherField = (EditText)activity.findViewById(R.id.edtDpurposeOther);
        // Filled from the session whether or not G-3 is checked; onPause keeps the value only
        // while G-3 is.
        purposeOtherField.setText(formData.getFormValue("deal_purpose_other"));

        List<CatalogItem> purposeFrequencies = formData.getCatalog().getFrequencyOptions();
        String selectedPurposeFrequency = formData.getFormValue("deal_purpose_frequency");
        OpenAccountActivity openActivity = activity;
        String strSpinnerTitleDpFrequency = getString(R.string.spinner_title_dp_frequency);
        // Preselected from the session. The clear callback calls the same setup with an empty
        // selection.
        ApplyFormHelper.setupOptionSpinner(openActivity, purposeFrequencies, "deal_purpose_frequency", R.id.spnPurposeFrequency, selectedPurposeFrequency, strSpinnerTitleDpFrequency, true);

        List<CatalogItem> purposeAmounts = formData.getCatalog().getAmountOptions();
        String selectedPurposeAmount = formData.getFormValue("deal_purpose_amount");
        ApplyFormHelper.setupOptionSpinner(openActivity, purposeAmounts, "deal_purpose_amount", R.id.spnPurposeAmount, selectedPurposeAmount, getString(R.string.spinner_title_dp_amount), true);

        // Built once while null, like the purpose rows. The returned views are the ones
        // validateField and the clear callback style.
        if(fundTypeViews == null) {
            fundTypeViews = new HashMap<>();
            fundTypeViews.put(R.id.lytDpFundType, ApplyFormHelper.setupCardTypeGroup(
                    activity,
                    R.id.lytDpFundType,
                    formData.getCatalog().getFundTypeOptions(),
                    "deal_purpose_fund_type",
                    true, R.id.edtDpFundTypeOther, "deal_purpose_fund_type_other"));
        }

        activity.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Normalising first makes collectErrors read the normalised amount.
                activity.normalizeField(directField);
                List<String> result = collectErrors();
                if (result.size() > 0)
                {
                    activity.showErrors(result);
                }
                else
                {
                    //大口かチェック
                    String dealPurpose = formData.getFormValue("deal_purpose");
                    // Holds the purposes as they were at the last successful Next.
                    String consicofm = formData.getFormValue("conf_deal_purpose_save");
                    List<String> storedPurposes = Arrays.asList(dealPurpose.split("/"));
                    List<String> totalPurposes = Arrays.asList(consicofm.split("/"));                    
                    // large_deal is reset when no purposes were saved before, or when H has been
                    // added or removed since then. Saved "A/H/" with current "A/" resets it; saved
                    // "A/H/" with current "B/H/" keeps it.
                    if (consicofm == null || consicofm.equals("") || storedPurposes.contains("H") != totalPurposes.contains("H")) {
                        formData.putFormValue("large_deal", "");
                    }

                    // Saved only after validation passes, just before moving to the confirm
                    // screen.
                    formData.putFormValue("conf_deal_purpose_save", dealPurpose);
                    activity.showFragmentWithTag(ShareTransactConfirmFragment.newInstance(), ShareTransactConfirmFragment.class.getName(), true);
                }
            }
        });

        // The clear listener gets this fragment and the views built above; ClearConfirmCallback
        // reaches the adapter, selection map and view lists through it.
        activity.findViewById(R.id.btnClear).setOnClickListener(new ClearClickListener(this, activity, radioIds, highSpinner, frequencySpinner, amountSpinner));
    }
}
