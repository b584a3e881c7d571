/*
 * Runs the screen where the applicant picks a debit card type and ticks an agreement box, keeping
 * both choices as form values in the shared DocumentSession. onStart() sets up every view. It
 * stores "1" as the type if none is set, builds the three options from catalog entries "24001" to
 * "24003", syncs the agreement check from the stored value and installs the listeners. The Next
 * button runs validateInputs() and either shows the errors or picks the next fragment from the
 * apply type, job code, age and card selection. onResume() only logs a screen view.
 */
package app.openaccount.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import java.util.ArrayList;
import java.util.List;

import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import app.account.form.SharedPrefs;
import app.document.model.DocumentCatalog;
import app.document.model.DocumentSession;
import app.openaccount.BackgroundStyler;
import app.openaccount.Validators;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

public class NextScreenFragment extends Fragment {

    /**
     * Stays null until onStart() assigns the session. updateAgreeView, validateInputs and the click
     * listeners all dereference it, so none of them may run before onStart().
     */
    DocumentSession settings = null;

    /**
     * Makes a tap anywhere on the row layout act as a tap on the option text, so the option's own
     * click listener runs through performClick(). The text view is looked up when the tap happens,
     * not when the listener is installed.
     */
    private void forwardClick(final BaseActivity activity, int layId, final int txtId) {
        LinearLayout lay = (LinearLayout) activity.findViewById(layId);
        lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView txt = (TextView) activity.findViewById(txtId);
                txt.performClick();
            }
        });
    }

    /**
     * Enables or greys out the agreement check and its terms link together. With enable true the
     * check is tagged "YES", and only when setOff is also true is its drawable redrawn from
     * "conf_agree_cardloan", which must then be non-null because equals() is called on it. With
     * enable false the check is cleared, tagged "NO", and "conf_agree_cardloan" is stored as "NO".
     * Focus and enabled state follow enable in both branches.
     */
    void updateAgreeView(OpenAccountActivity activity, boolean enable, boolean setOff) {
        TextView txtDebitAgree = (TextView) activity.findViewById(R.id.txtDebitAgree);
        TextView txtDebitTypeLink01 = (TextView) activity.findViewById(R.id.txtDebitTypeLink01);

        if (enable == true) {
            txtDebitAgree.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
            txtDebitAgree.setTag("YES");
            txtDebitTypeLink01.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
            txtDebitTypeLink01.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
            if (setOff == true) {
                String conf_agree_cardloan = settings.getFormValue("conf_agree_cardloan");
                if (conf_agree_cardloan.equals("YES") == true) {
                    txtDebitAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
                } else {
                    txtDebitAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
                }
            }
        } else {
            txtDebitAgree.setTextColor(ContextCompat.getColor(activity, R.color.l_gray));
            txtDebitAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
            txtDebitAgree.setTag("NO");
            txtDebitTypeLink01.setTextColor(ContextCompat.getColor(activity, R.color.l_gray));

            settings.putFormValue("conf_agree_cardloan", "NO");
        }
        txtDebitAgree.setFocusable(enable);
        txtDebitAgree.setEnabled(enable);

        txtDebitTypeLink01.setFocusable(enable);
        txtDebitTypeLink01.setEnabled(enable);
    }

    /**
     * The returned flag is true when errMessage is non-empty, meaning the field failed, and the
     * message is then added to errorList. The flag is passed to setFamilyBackground with the row
     * id whether or not the field failed, so a passing row is restyled as well.
     */
    private boolean validateField(String errMessage, int labelcolorId, List<String> errorList) {
        boolean isvalid = false;
        if (!TextUtils.isEmpty(errMessage)) {
            errorList.add(errMessage);
            isvalid = true;
        }
        BackgroundStyler.setFamilyBackground(labelcolorId, getActivity(), isvalid);
        return isvalid;

    }

    /**
     * The arguments bundle is left empty; nothing in this fragment reads it.
     */
    public static Fragment newInstance() {
        Fragment fragment = new NextScreenFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the error list for the Next button; an empty list lets the screen advance. The type
     * must pass checkSelectedInMap against catalog group H. For a chosen type other than "3", the
     * agreement value must be exactly "YES". Example: type "1" with agreement "NO" yields one
     * error, tied to lytAgreeCard.
     */
    private List<String> validateInputs() {
        String errMessage;
        BaseActivity activity = (BaseActivity) getActivity();
        List<String> errorList = new ArrayList<String>();

        String jcbdebit_type = settings.getFormValue("jcbdebit_type");
        errMessage = Validators.checkSelectedInMap(jcbdebit_type, getString(R.string.err_in_jcbdebit_type), activity, settings.getCatalog().getGroupH());
        validateField(errMessage, R.id.lytDebitCardType, errorList);

        // Type "3" and an empty type skip the agreement rule, so with either of them the box may
        // stay unticked.
        if (!"3".equals(jcbdebit_type) && !"".equals(jcbdebit_type)) {
            String conf_agree_jcbdebit_card = settings.getFormValue("conf_agree_jcbdebit_card");
            if ("YES".equals(conf_agree_jcbdebit_card) == false) {
                errMessage = getString(R.string.err_check_jcbdebit_agree);
                validateField(errMessage, R.id.lytAgreeCard, errorList);
            }
        }
        return errorList;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        DocumentSession session = BaseActivity.getSession();
        String conf_applyType = session.getFormValue("conf_applyType");

        // Set up Analytics
        String screenId = null;
        String screenType = null;
        Bundle bundle = new Bundle();
        // "entry_work" gives id "4-4" and type "04" for a special company, or "2-4" and "02"
        // otherwise. Any other apply type, null included, gives "1-3" and "01".
        if ("entry_work".equals(conf_applyType)) {
            if (((BaseActivity) getActivity()).isSpecialCompany(session) == true) {
                screenId = "4-4";
                screenType = "04";
            } else {
                screenId = "2-4";
                screenType = "02";
            }
        } else {
            screenId = "1-3";
            screenType = "01";
        }
        bundle.putString("screen_id", screenId);
        bundle.putString("screen_type", screenType);
        bundle.putString("screen_name", "JCBデビットカード有無選択画面");
        AnalyticsHelper.logScreenView(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The cast throws unless the screen is hosted by OpenAccountActivity, whose pushHistory,
        // showErrors and routing helpers are used below.
        final OpenAccountActivity activity = (OpenAccountActivity) getActivity();
        // This must come before any use of settings, including updateAgreeView below and every
        // listener set up here.
        settings = BaseActivity.getSession();

        TextView txtTitle = (TextView) activity.findViewById(R.id.txtHeadTitle);
        txtTitle.setText(R.string.head_title_ID_124);

        activity.pushHistory(NextScreenFragment.class.getName());

        TextView txtDebitTypeLink01 = (TextView) activity.findViewById(R.id.txtDebitTypeLink01);
        // The label is wrapped in <u> and parsed as HTML so it shows underlined. The target
        // address is kept in the view tag, which DebitLinkTouchListener reads when the finger
        // lifts.
        txtDebitTypeLink01.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_124_type_link_01) + "</u>", 0));
        txtDebitTypeLink01.setTag("https://www.bank.example/retail/products/payment/jcbdebit/regulation/index.html");
        txtDebitTypeLink01.setOnTouchListener(new DebitLinkTouchListener());
        TextView txtDebitTypeLink02 = (TextView) activity.findViewById(R.id.txtDebitTypeLink02);
        txtDebitTypeLink02.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_124_type_link_02) + "</u>", 0));
        txtDebitTypeLink02.setTag("https://www.bank.example/retail/products/payment/jcbdebit/index.html");
        txtDebitTypeLink02.setOnTouchListener(new DebitLinkTouchListener());

        // Price and date come from shared preferences, empty when absent, and fill the note
        // string's two format arguments in that order.
        String JCBDebitPrice = SharedPrefs.getStringOrEmpty(activity, "JCBDebitPrice");
        String JCBDebitDate = SharedPrefs.getStringOrEmpty(activity, "JCBDebitDate");
        TextView txtDebitAbout = (TextView) activity.findViewById(R.id.txtDebitAbout);
        txtDebitAbout.setText(activity.getString(R.string.ID_124_note_01, JCBDebitPrice, JCBDebitDate));

        // ここでFormValueの初期値を設定
        if (settings.getFormValue("jcbdebit_type").equals("")) {
            // On a first visit the type becomes "1", so the check below finds a non-empty type and
            // starts the agreement views enabled.
            settings.putFormValue("jcbdebit_type", "1");
        }

        // デビットカード種別の選択肢の設定
        List<Integer> pairList = new ArrayList<Integer>();
        pairList.add(R.id.txtDebitType1);
        pairList.add(R.id.txtDebitType2);
        pairList.add(R.id.txtDebitType3);
        // Every option gets the full pairList and the same "jcbdebit_type" key, so the helper can
        // treat the three views as one group. Each option differs only by its view id and catalog
        // code.
        ApplyFormHelper.setupDebitTypeOption(activity, R.id.txtDebitType1, pairList, "24001", settings.getCatalog().getGroupH(), "jcbdebit_type");
        ApplyFormHelper.setupDebitTypeOption(activity, R.id.txtDebitType2, pairList, "24002", settings.getCatalog().getGroupH(), "jcbdebit_type");
        ApplyFormHelper.setupDebitTypeOption(activity, R.id.txtDebitType3, pairList, "24003", settings.getCatalog().getGroupH(), "jcbdebit_type");

        TextView txtDebitType1_caption = (TextView) activity.findViewById(R.id.txtDebitType1_caption);
        // Each of the codes "24001" to "24003" needs an entry in group H whose label becomes the
        // caption.
        txtDebitType1_caption.setText(settings.getCatalog().getGroupH().get("24001").getLabel());
        TextView txtDebitType2_caption = (TextView) activity.findViewById(R.id.txtDebitType2_caption);
        txtDebitType2_caption.setText(settings.getCatalog().getGroupH().get("24002").getLabel());
        TextView txtDebitType3_caption = (TextView) activity.findViewById(R.id.txtDebitType3_caption);
        txtDebitType3_caption.setText(settings.getCatalog().getGroupH().get("24003").getLabel());

        // 種別が空でも「3」でもない場合、同意チェックをONにする
        String jcbdebit_type = settings.getFormValue("jcbdebit_type");
        TextView txtDebitAgreeCheck = (TextView) activity.findViewById(R.id.txtDebitAgree);
        // The agreement views are enabled for any type other than null, empty or "3". Example: "1"
        // enables them, while "3" greys them out and stores "conf_agree_cardloan" as "NO". Because
        // setOff is false, the tag and drawable are set here rather than inside updateAgreeView.
        if ((jcbdebit_type != null) && ("".equals(jcbdebit_type) != true) && "3".equals(jcbdebit_type) != true) {
            updateAgreeView(activity, true, false);
            txtDebitAgreeCheck.setTag("YES");
            txtDebitAgreeCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
        } else {
            updateAgreeView(activity, false, false);
            txtDebitAgreeCheck.setTag("NO");
            txtDebitAgreeCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
        }

        // ラベルをクリックした場合、RadioButtonをクリックしたようにする;
        forwardClick(activity, R.id.layDebitType1, R.id.txtDebitType1);
        forwardClick(activity, R.id.layDebitType2, R.id.txtDebitType2);
        forwardClick(activity, R.id.layDebitType3, R.id.txtDebitType3);

        String conf_agree_jcbdebit_card = settings.getFormValue("conf_agree_jcbdebit_card");
        // The stored agreement value then overrides the tag and drawable just set. Only "" or "NO"
        // show unchecked and any other value shows checked, so a first visit starts unchecked even
        // when the type enables the box.
        if (("".equals(conf_agree_jcbdebit_card) == true) || ("NO".equals(conf_agree_jcbdebit_card) == true)) {
            txtDebitAgreeCheck.setTag("NO");
            txtDebitAgreeCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
        } else {
            txtDebitAgreeCheck.setTag("YES");
            txtDebitAgreeCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
        }
        // Toggles on the view tag, not the stored value, so the tag and "conf_agree_jcbdebit_card"
        // have to stay in step. Any tag other than "NO" counts as checked and flips to "NO".
        txtDebitAgreeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                TextView txt = (TextView) v;
                if ("NO".equals(tag) == true) {
                    // 有効にする
                    settings.putFormValue("conf_agree_jcbdebit_card", "YES");
                    tag = "YES";
                    txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
                } else {
                    // 無効にする
                    settings.putFormValue("conf_agree_jcbdebit_card", "NO");
                    tag = "NO";
                    txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
                }
                txt.setTag(tag);
            }
        });

        // 次へボタン
        View btnNext = activity.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> errorList = validateInputs(); //  入力チェック
                if (errorList.size() > 0) { // 入力チェックでエラーがあれば表示
                    activity.showErrors(errorList);
                } else {
                    // Reached only when validation passed; the card selection state is updated
                    // before routing reads the form values.
                    ApplyFormHelper.updateCardSelectionState(activity);

                    String jcbdebit_type = settings.getFormValue("jcbdebit_type");
                    // With no debit card (type "3" or empty), field group "id1-24-1" is added to
                    // the session before the next screen is chosen.
                    if (("".equals(jcbdebit_type) == true) || ("3".equals(jcbdebit_type) == true)) {
                        FormFieldGroups.addFieldsForId(settings, "id1-24-1");
                    }

                    Fragment nextFragment = null;
                    Class<?> nextFragmentClass = null;

                    String conf_applyType = settings.getFormValue("conf_applyType");
                    String job = settings.getFormValue("job");

                    // For "entry_general", job "11", "13" or "15", or isAgeBelow(20) true, or
                    // isAgeBelow(66) false adds group "id1-25" and leads to InputShopFragment.
                    // Anything else leads to CardLoanInfoFragment. Example: job "12" with both age
                    // checks passing goes to CardLoanInfoFragment.
                    if ("entry_general".equals(conf_applyType)) {
                        //  一般の場合の処理
                        if (("11".equals(job) == true) || ("13".equals(job) == true) || ("15".equals(job) == true) ||
                                activity.isAgeBelow(20) == true || activity.isAgeBelow(66) == false) {
                            FormFieldGroups.addFieldsForId(settings, "id1-25");
                            nextFragment = InputShopFragment.newInstance();
                            nextFragmentClass = InputShopFragment.class;
                        } else {
                            nextFragment = CardLoanInfoFragment.newInstance();
                            nextFragmentClass = CardLoanInfoFragment.class;
                        }
                    } else {
                        // Both catalog items must exist, because their values are compared with
                        // card_sel_type below.
                        DocumentCatalog.CatalogItem item1 = settings.getCatalog().getGrouph().get("12011");
                        DocumentCatalog.CatalogItem item2 = settings.getCatalog().getGrouph().get("12012");

                        String card_sel_type = settings.getFormValue("card_sel_type");
                        String debit_type = settings.getFormValue("jcbdebit_type");

                        // Without the card loan flag, or with the same job and age conditions as
                        // the general branch, group "id1-25" is added and routing depends on the
                        // card selection. Otherwise the next screen is CardLoanInfoFragment.
                        if ((activity.hasCardLoanFlag(settings) == false) || ("11".equals(job) == true) || ("13".equals(job) == true) || ("15".equals(job) == true) ||
                                activity.isAgeBelow(20) == true || activity.isAgeBelow(66) == false) {
                            FormFieldGroups.addFieldsForId(settings, "id1-25");

                            // A card_sel_type equal to either item's value sends type "3" to
                            // InputPassFragment and any other type to CardInfoFragment.
                            if ((item1.getValue().equals(card_sel_type) == true) || (item2.getValue().equals(card_sel_type) == true)) {
                                if ("3".equals(debit_type) == true) {
                                    nextFragment = InputPassFragment.newInstance();
                                    nextFragmentClass = InputPassFragment.class;
                                } else {
                                    nextFragment = CardInfoFragment.newInstance();
                                    nextFragmentClass = CardInfoFragment.class;
                                }
                            } else {
                                // Otherwise job codes "11" to "15" go to FamilyInputFragment and
                                // every other job goes to JobInfoFragment2.
                                if (("11".equals(job) == true) || ("12".equals(job) == true) || ("13".equals(job) == true) ||
                                        ("14".equals(job) == true) || ("15".equals(job) == true)) {
                                    nextFragment = FamilyInputFragment.newInstance();
                                    nextFragmentClass = FamilyInputFragment.class;
                                } else {
                                    nextFragment = JobInfoFragment2.newInstance();
                                    nextFragmentClass = JobInfoFragment2.class;
                                }
                            }
                        } else {
                            nextFragment = CardLoanInfoFragment.newInstance();
                            nextFragmentClass = CardLoanInfoFragment.class;
                        }
                    }
                    // Every branch above sets nextFragmentClass, and its name is used as the
                    // fragment tag.
                    activity.showFragmentWithTag(nextFragment, nextFragmentClass.getName(), true);
                }
            }
        });

        // クリアボタン
        activity.findViewById(R.id.btnClear).setOnClickListener(new ClearButtonListener(this, pairList, activity));

    }

    // View生成
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to container, because the fragment manager adds the returned
        // view. onStart() later finds its widgets through the activity.
        View view = inflater.inflate(R.layout.frg_input_jcbdebit_card_type, container, false);

        return view;
    }

    /**
     * Gives the link text press feedback: a lighter colour while the finger is down, restored on
     * up or cancel, and only up opens the link. Returning true consumes every event, so the view's
     * own click handling never runs from touches.
     */
    public class DebitLinkTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            BaseActivity activity = (BaseActivity) getActivity();

            TextView txtLink = (TextView) v;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    txtLink.setTextColor(ContextCompat.getColor(activity, R.color.s_blue));
                    break;
                case MotionEvent.ACTION_UP:
                    txtLink.setTextColor(ContextCompat.getColor(activity, R.color.blue));
                    // The tag must be the URL string set in onStart(); a null tag throws here.
                    activity.showLink(v.getTag().toString());
                    break;
                case MotionEvent.ACTION_CANCEL:
                    txtLink.setTextColor(ContextCompat.getColor(activity, R.color.blue));
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
