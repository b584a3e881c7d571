/*
 * Collects the workplace details for an application: company name and its kana, a split zip code,
 * prefecture, city and building with their kana readings, and a three-part phone number. onStart
 * rebuilds the map from session keys to input ids, fills each input from the session, and sets up
 * the prefecture spinner, the zip-code link, the address search button, and the next and clear
 * buttons. onPause walks the same map and writes each input back into the session, so values
 * survive leaving the screen. The next button runs collectErrors and either lists the messages or
 * moves on to ShareContactFragment. An address search runs as a task that is replaced on each
 * search and cancelled when the view is destroyed.
 */
package app.openaccount.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import app.account.form.SharedPrefs;
import app.cache.loader.AddressSearchTask;
import app.document.model.DocumentSession;
import app.openaccount.BackgroundStyler;
import app.openaccount.Validators;
import app.openaccount.dialog.OptionDialogFragment;
import app.openaccount.dialog.SimpleDialogFragment;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.MainActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

public class JobInfoFragment extends Fragment {
    /**
     * This is the shared session, assigned in onStart. collectErrors reads it for the prefecture
     * and its state list, and onPause writes every mapped field into it.
     */
    DocumentSession store = null;
    /**
     * Holds the address lookup started by the search button. A new search replaces it, and
     * onDestroyView cancels it.
     */
    private AddressSearchTask addressSearchTask = null;
    /**
     * Maps each session key to the id of the EditText that holds it. It stays null until onStart
     * first runs.
     */
    Map<String, Integer> jobFieldIds = null;

    @Override
    public void onResume() {
        super.onResume();
        DocumentSession session = BaseActivity.getSession();

        Bundle bundle = new Bundle();

        // The screen type depends on the application path. A general entry keeps "01". A workplace
        // entry gets "04" when the activity reports a special company, and "02" otherwise.
        String applyType = session.getFormValue("conf_applyType");
        String screenType = "01";
        if ("entry_work".equals(applyType)) {
            // The activity is cast only on the workplace path, because only that path needs
            // isSpecialCompany.
            final BaseActivity activity = (BaseActivity) getActivity();
            if (activity.isSpecialCompany(session)) {
                screenType = "04";
            } else {
                screenType = "02";
            }
        }
        bundle.putString("screen_type", screenType);
        bundle.putString("screen_id", "A1-4");
        bundle.putString("screen_name", "職業関連情報入力画面");
        AnalyticsHelper.logScreenView(bundle);
    }

    public static Fragment newInstance() {
        Fragment f = new JobInfoFragment();
        f.setArguments(new Bundle());
        return f;
    }

    /**
     * Runs every check rather than stopping at the first failure, so messages come out in check
     * order. An empty list means the input is valid. It reads the store field, which onStart assigns
     * before the next button can call this.
     */
    private List<String> collectErrors() {
        final BaseActivity activity = (BaseActivity) getActivity();

        // get the input values for processing.
        String companyName = activity.getEditText(R.id.edtCompanyName);
        String companyNameKana = activity.getEditText(R.id.edtCompanyNameKana);
        String zip1 = activity.getEditText(R.id.edtJobOnDigitZip);
        String zip2 = activity.getEditText(R.id.edtJobUnderDigitZip);
        // The two zip halves are joined before the seven-digit check, so "123" and "4567" are
        // checked as "1234567". An empty half gives a shorter string, which that check then
        // judges.
        String zip = zip1 + zip2;
        String city = activity.getEditText(R.id.edtJobCity);
        String bill = activity.getEditText(R.id.edtJobBill);
        String cityKana = activity.getEditText(R.id.edtJobCityKana);
        String billKana = activity.getEditText(R.id.edtJobBillKana);
        String firstPhone = activity.getEditText(R.id.edtJobSuburbsNum);
        String secondPhone = activity.getEditText(R.id.edtJobCityNum);
        String lastPhone = activity.getEditText(R.id.edtJobNum);

        List<String> errorMessages = new ArrayList<String>();

        // the prefix for error messages.
        String prefix = getString(R.string.err_in_workplace);

        // validate & check the input value.
        validateWorkplaceNames(R.id.lytSchool, errorMessages, companyName, companyNameKana);

        // Each addIfNotEmpty call also sets or clears its layout's highlight, so a field fixed
        // since the last attempt loses its error background.
        addIfNotEmpty(Validators.checkSevenDigitsExact(zip, prefix + getString(R.string.err_in_zipcode), activity),
                R.id.lytJobZip,
                errorMessages
        );

        // The prefecture is taken from the session under the key the spinner was set up with, not
        // from a view. It is checked against the same state list the spinner shows.
        addIfNotEmpty(Validators.checkSelectedInList(store.getFormValue("job_address1"), prefix + getString(R.string.err_in_pref),
                activity, store.getCatalog().getStateList()), R.id.lytJobState, errorMessages
        );

        addIfNotEmpty(Validators.checkMax63(city, prefix + getString(R.string.err_in_city), activity,
                true), R.id.lytJobCity, errorMessages
        );

        addIfNotEmpty(Validators.checkMax63(bill, prefix + getString(R.string.err_in_workplace_building), activity, false),
                R.id.lytJobBill, errorMessages
        );

        addIfNotEmpty(Validators.checkEmailL(cityKana, prefix + getString(R.string.err_in_city_kana), activity, true), R.id.lytJobCityKana, errorMessages);

        addIfNotEmpty(Validators.checkEmailL(billKana, prefix + getString(R.string.err_in_workplace_building_kana), activity, false), R.id.lytJobBillKana, errorMessages);

        // The three phone parts are checked together, so one message and one highlight cover the
        // whole number.
        addIfNotEmpty(Validators.checkPhoneParts(
                        new String[]{firstPhone, secondPhone, lastPhone},
                        prefix + getString(R.string.err_in_workplace_phone),
                        activity, false
                ),
                R.id.lytJobTel,
                errorMessages
        );

        return errorMessages;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // terminate the task to get address.
        if (this.addressSearchTask != null && !this.addressSearchTask.isCancelled()) {
            this.addressSearchTask.cancel();
            this.addressSearchTask = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        final BaseActivity activity = (BaseActivity) getActivity();

        // Each mapped input is saved back into the session under its key. onStart later restores
        // the inputs from these keys, so a field missing from the map would not survive leaving
        // the screen.
        for (Map.Entry<String, Integer> field : this.jobFieldIds.entrySet()) {
            FormFieldGroups.putStringResource(this.store, field.getKey(), field.getValue(), activity);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        final OpenAccountActivity activity = (OpenAccountActivity) getActivity();

        // The session is fetched again on every start, so the handlers always act on the current
        // one.
        this.store = BaseActivity.getSession();

        TextView txtHeadTitle = (TextView) activity.findViewById(R.id.txtHeadTitle);
        txtHeadTitle.setText(R.string.head_title_ID_110);

        // A history entry is pushed each time the screen starts, including when the user returns
        // to it.
        activity.pushHistory("inputShareJob");
        // Rebuilt each time onStart runs. onPause and the clear confirmation both walk this map, so any new
        // field needs an entry here to be saved and cleared.
        this.jobFieldIds = new HashMap<>();
        this.jobFieldIds.put("job_cname", R.id.edtCompanyName);
        this.jobFieldIds.put("job_ckana", R.id.edtCompanyNameKana);
        this.jobFieldIds.put("job_zip1", R.id.edtJobOnDigitZip);
        this.jobFieldIds.put("job_zip2", R.id.edtJobUnderDigitZip);
        this.jobFieldIds.put("job_address2", R.id.edtJobCity);
        this.jobFieldIds.put("job_address3", R.id.edtJobBill);
        this.jobFieldIds.put("job_kaddress2", R.id.edtJobCityKana);
        this.jobFieldIds.put("job_kaddress3", R.id.edtJobBillKana);
        this.jobFieldIds.put("job_tel1", R.id.edtJobSuburbsNum);
        this.jobFieldIds.put("job_tel2", R.id.edtJobCityNum);
        this.jobFieldIds.put("job_tel3", R.id.edtJobNum);

        // Only the four address text inputs get this setup; the name, zip and phone inputs do not.
        activity.setupInputFields(
                new int[]{R.id.edtJobCity, R.id.edtJobBill, R.id.edtJobCityKana, R.id.edtJobBillKana}
        );

        // show/hide the student related text view.
        String applyType = this.store.getFormValue("conf_applyType");
        // The student text shows only on the workplace path, matching the value
        // AccountTypeFragment stored.
        activity.findViewById(R.id.txtOccOfferStudent).setVisibility("entry_work".equals(applyType) ? View.VISIBLE : View.GONE);

        // set the stored values to the inputs.
        EditText edtCompanyName = (EditText) activity.findViewById(R.id.edtCompanyName);
        edtCompanyName.setText(this.store.getFormValue("job_cname"));

        EditText edtCompanyNameKana = (EditText) activity.findViewById(R.id.edtCompanyNameKana);
        edtCompanyNameKana.setText(this.store.getFormValue("job_ckana"));

        final EditText edtZip1 = (EditText) activity.findViewById(R.id.edtJobOnDigitZip);
        edtZip1.setText(this.store.getFormValue("job_zip1"));

        final EditText edtZip2 = (EditText) activity.findViewById(R.id.edtJobUnderDigitZip);
        edtZip2.setText(this.store.getFormValue("job_zip2"));

        View btnSearch = activity.findViewById(R.id.btnSearchAddress);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String zip1 = edtZip1.getText().toString();
                String zip2 = edtZip2.getText().toString();
                SimpleDialogFragment dialog;

                // An empty half stops the search with a dialog before the network or the error
                // count is checked. Both zip inputs must hold something for a lookup to start.
                if ("".equals(zip1) || "".equals(zip2)) {
                    // when the zip code has empty value, show the error message.
                    dialog = SimpleDialogFragment.newInstance("", getString(R.string.cmn_dlg_zip_err_msg));
                    dialog.setListener(
                            new SimpleDialogFragment.OkListener() {
                                @Override
                                public void onOk() {
                                }
                            }
                    );

                    activity.showDialogWithTag(dialog, "SingleDialogFragment");
                    return;
                }

                // validate the state of network. when the state is offline, show the error message.
                if (!activity.isNetworkAvailable()) {
                    dialog = SimpleDialogFragment.newInstance(getString(R.string.cmn_dlg_network_err_title), getString(R.string.cmn_dlg_network_err_msg));
                    dialog.setListener(
                            new SimpleDialogFragment.OkListener() {
                                @Override
                                public void onOk() {
                                }
                            }
                    );

                    activity.showDialogWithTag(dialog, "SingleDialogFragment");
                    return;
                }

                // the send error count has reached 3 or more.
                if (3 <= SharedPrefs.getIntPref(activity, "sendErrorCount")) {
                    OptionDialogFragment dlgMassage = OptionDialogFragment.newInstance(
                            getString(R.string.cmn_dlg_timeout_err_title_limit),
                            getString(R.string.cmn_dlg_timeout_err_msg_2)
                    );

                    // listener setting
                    dlgMassage.setListener(new OptionDialogFragment.OptionListener() {
                        @Override
                        public void onPositive() {
                            // The positive choice returns to MainActivity, clearing the activities
                            // above it, and finishes this one. The negative and back choices just
                            // close the dialog.
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                            activity.finish();
                        }

                        @Override
                        public void onNegative() {
                        }

                        @Override
                        public void onBack() {
                        }
                    });

                    activity.showDialogWithTag(dlgMassage, "MessageDialogFragment");
                } else {
                    // look up the address from the zip code.
                    if (addressSearchTask != null && !addressSearchTask.isCancelled()) {
                        addressSearchTask.cancel();
                    }
                    // The task is given the session keys for the prefecture and the city, the two
                    // fields the lookup is tied to.
                    addressSearchTask = new AddressSearchTask(activity, "job_address1", "job_address2");
                    addressSearchTask.execute(new String[]{zip1, zip2});
                }
            }
        });

        TextView txtCodeLink = (TextView) activity.findViewById(R.id.txtZipCodeLink);
        // The link text is underlined through HTML, and the view's tag carries the address that
        // LinkTouchListener hands to showLinkDialog.
        txtCodeLink.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_110_zip_code_link) + "</u>", 0));
        txtCodeLink.setTag("http://www.post.japanpost.jp/smt-zipcode/");
        txtCodeLink.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_zip_msg)));

        // setup drop down list for state.
        ApplyFormHelper.setupOptionSpinner(activity, this.store.getCatalog().getStateList(), "job_address1", R.id.spnJobState,
                this.store.getFormValue("job_address1"), getString(R.string.spinner_title_state), true);

        EditText edtCity = (EditText) activity.findViewById(R.id.edtJobCity);
        edtCity.setText(this.store.getFormValue("job_address2"));

        EditText edtBill = (EditText) activity.findViewById(R.id.edtJobBill);
        edtBill.setText(this.store.getFormValue("job_address3"));

        EditText edtCityKana = (EditText) activity.findViewById(R.id.edtJobCityKana);
        edtCityKana.setText(this.store.getFormValue("job_kaddress2"));

        EditText edtBillKana = (EditText) activity.findViewById(R.id.edtJobBillKana);
        edtBillKana.setText(this.store.getFormValue("job_kaddress3"));

        EditText edtTel1 = (EditText) activity.findViewById(R.id.edtJobSuburbsNum);
        edtTel1.setText(this.store.getFormValue("job_tel1"));

        EditText edtTel2 = (EditText) activity.findViewById(R.id.edtJobCityNum);
        edtTel2.setText(this.store.getFormValue("job_tel2"));

        EditText edtTel3 = (EditText) activity.findViewById(R.id.edtJobNum);
        edtTel3.setText(this.store.getFormValue("job_tel3"));

        // when the next button was clicked, validate the input and go to the next screen.
        activity.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next screen opens only when collectErrors returns an empty list. Otherwise
                // every message is shown together.
                List<String> errorMessages = collectErrors();
                if (errorMessages.size() > 0) {
                    activity.showErrors(errorMessages);
                } else {
                    // The fragment is shown with its class name as the tag.
                    activity.showFragmentWithTag(ShareContactFragment.newInstance(), ShareContactFragment.class.getName(), true);
                }
            }
        });

        // reset the input value when clear button was clicked.
        activity.findViewById(R.id.btnClear).setOnClickListener(new ClearButtonListener(this, activity));
    }

    // Inflate layout of the fragment.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_input_share_school, container, false);
    }

    /**
     * Gives touch feedback on the link: the colour changes while it is pressed, and lifting the
     * finger opens the link dialog. Returning true consumes every event, so no ordinary click
     * handling runs on the view.
     */
    public class LinkTouchListener implements View.OnTouchListener {
        private String message;

        public LinkTouchListener(String message) {
            this.message = message;
        }

        @Override
        public boolean onTouch(View v, MotionEvent me) {
            final BaseActivity activity = (BaseActivity) getActivity();
            TextView textLink = (TextView) v;

            switch (me.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    textLink.setTextColor(ContextCompat.getColor(activity, R.color.s_blue));
                    break;

                case MotionEvent.ACTION_UP:
                    textLink.setTextColor(ContextCompat.getColor(activity, R.color.blue));
                    // The dialog gets the view's tag as its target, so any view using this
                    // listener must have a tag set, as the zip link does.
                    activity.showLinkDialog(v.getTag().toString(), message);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    textLink.setTextColor(ContextCompat.getColor(activity, R.color.blue));
                    break;

                default:
                    break;
            }
            return true;
        }
    }

    /**
     * An empty or null result counts as a pass. The highlight is updated either way, and the
     * return value says whether a message was added.
     */
    private boolean addIfNotEmpty(String validation, int messageTextViewId, List<String> errorMessages) {
        boolean found = false;
        if (!TextUtils.isEmpty(validation)) {
            found = true;
            errorMessages.add(validation);
        }
        BackgroundStyler.setJobDetailBackground(messageTextViewId, getActivity(), found);
        return found;
    }

    /**
     * Both name checks always run, and an empty string from a validator means the value passed.
     * Any failures are appended together with one highlight on the given layout, and the method
     * returns true when at least one check failed.
     */
    private boolean validateWorkplaceNames(int messageTextViewId, List<String> errorMessages, String name, String kana) {
        final FragmentActivity activity = getActivity();

        List<String> errors = new ArrayList<String>();

        String prefix = getString(R.string.err_in_workplace);
        // The "%s%s" format just joins the shared workplace prefix to the field's own message, the
        // same result as the concatenation collectErrors uses.
        String validation = Validators.checkEmailZ(name, String.format("%s%s", prefix, getString(R.string.err_in_workplace_name)), activity, true);
        if (!"".equals(validation)) {
            errors.add(validation);
        }

        validation = Validators.checkKanaRequired(kana, String.format("%s%s", prefix, getString(R.string.err_in_workplace_name_kana)), activity, true);
        if (!"".equals(validation)) {
            errors.add(validation);
        }

        if (errors.size() > 0) {
            errorMessages.addAll(errors);
            BackgroundStyler.setJobDetailBackground(messageTextViewId, getActivity(), true);

            return true;
        }
        BackgroundStyler.setJobDetailBackground(messageTextViewId, getActivity(), false);

        return false;
    }
}
