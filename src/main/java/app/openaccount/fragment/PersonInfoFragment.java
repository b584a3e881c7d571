/*
 * Collects the applicant's name, kana name, birth date and sex, checks them, and moves on to the
 * address screen. onStart takes the session from BaseActivity, builds fieldIds to pair session
 * keys with EditTexts, fills the inputs, sets camera icons from stored check results, and wires
 * the Next and Clear buttons. onPause passes each pair in fieldIds back to the session. Era and
 * sex are read from the session under "birth_nengo" and "sex", the keys given to the spinner and
 * radio helpers. On Next, an empty error list from collectInputs stores the katakana kana names
 * and opens InputShareAddressFragment; otherwise the errors are shown.
 */
package app.openaccount.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.openaccount.BackgroundStyler;
import app.openaccount.Validators;
import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import app.document.model.DocumentSession;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;
import app.model.ResultValue;

/**
 * Input screen for the applicant's own name, kana name, birth date and sex. Values live in the
 * shared DocumentSession: onStart() fills the inputs from it, and onPause() writes edited text back.
 */
public class PersonInfoFragment extends Fragment {

    /**
     * Assigned in onStart() from BaseActivity.getSession() and null until then.
     */
    DocumentSession session = null;
    /**
     * Maps a session field name to its EditText id. It stays null until onStart() runs, and both onPause() and
     * the clear dialog loop over it, so both depend on onStart() having run first.
     */
    Map<String, Integer> fieldIds = null;

    /**
     * 姓/名の検証
     *
     * @param value1 姓
     * @param value2 名
     * @return エラーがあればtrue
     */
    private boolean validateNames(int parentId, List<String> errors, String value1, String value2) {
        List<String> errs = new ArrayList<>();
        FragmentActivity con = getActivity();
        String temp;
        // Each checker returns an empty string when the value passes and a message otherwise, so
        // only non-empty results are kept.
        temp = Validators.checkEmailP(value1, getString(R.string.err_in_last_name), con);
        if (!"".equals(temp)) {
            errs.add(temp);
        }
        temp = Validators.checkEmailP(value2, getString(R.string.err_in_first_name), con);
        if (!"".equals(temp)) {
            errs.add(temp);
        }

        boolean status;
        // Messages reach the caller's list only on failure, but the panel background is updated in
        // both cases, so it follows the latest result.
        if (errs.size() > 0) {
            errors.addAll(errs);
            status = true;
            con = getActivity();
        } else {
            status = false;
            con = getActivity();
        }
        BackgroundStyler.setPersonBackground(parentId, con, status);
        return status;
    }

    /**
     * フリガナ姓/名の検証
     *
     * @param value1     姓かな
     * @param value2     名かな
     * @param checkValue1 姓漢字
     * @param checkValue2 名漢字
     * @return エラーがあればtrue
     */
    private boolean validateKanaNames(int parentId, List<String> errors, String value1, String value2, String checkValue1, String checkValue2) {
        List<String> errs = new ArrayList<>();
        FragmentActivity con = getActivity();
        String temp;
        // Each kana check is told whether the matching name entry is full-width alpha, so the same
        // kana can pass or fail depending on that name.
        temp = Validators.checkKanaP(value1, getString(R.string.err_in_last_name_kana), con, ApplyFormHelper.isFullWidthAlpha(checkValue1));
        if (!"".equals(temp)) {
            errs.add(temp);
        }
        temp = Validators.checkKanaP(value2, getString(R.string.err_in_first_name_kana), con, ApplyFormHelper.isFullWidthAlpha(checkValue2));
        if (!"".equals(temp)) {
            errs.add(temp);
        }

        boolean status;
        if (errs.size() > 0) {
            errors.addAll(errs);
            status = true;
            con = getActivity();
        } else {
            status = false;
            con = getActivity();
        }
        BackgroundStyler.setPersonBackground(parentId, con, status);
        return status;
    }

    /**
     * エラーメッセージがあればリストに追加し、入力欄の背景を更新する
     *
     * @return エラーがあればtrue
     */
    private boolean validateRequired(String input, int parentId, List<String> errors) {
        // Here input is a checker's message, not user text: non-empty means an error, which is
        // added to errors and drives the panel background.
        boolean error=false;
        if (!TextUtils.isEmpty(input)) {
            errors.add(input);
            error=true;
        }
        BackgroundStyler.setPersonBackground(parentId, getActivity(), error);
        return error;
    }

    public static Fragment newInstance() {
        Fragment frg = new PersonInfoFragment();
        frg.setArguments(new Bundle());
        return frg;
    }

    /**
     * ユーザーが入力した情報を検証し、入力に誤りがないかチェックする。
     *
     * @return エラーメッセージの一覧
     */
    private List<String> collectInputs() {
        BaseActivity self = (BaseActivity) getActivity();

        // 入力された個人情報を画面から取得
        String engLastnameValue = self.getEditText(R.id.edtLastName);
        String engFirstnameValue = self.getEditText(R.id.edtFirstName);
        String kanaLastnameValue = self.getEditText(R.id.edtLastNameKana);
        String kanaFirstnameValue = self.getEditText(R.id.edtFirstNameKana);
        String birthYear = self.getEditText(R.id.edtBirthYear);
        String birthMonth = self.getEditText(R.id.edtBirthMonth);
        String birthDay = self.getEditText(R.id.edtBirthDay);

        // Era and sex come from the session rather than from views, so they hold whatever the
        // spinner and radio helpers last stored.
        String nengo = session.getFormValue("birth_nengo");
        String gender = session.getFormValue("sex");

        // Messages collect in check order, which is names, kana, birth and then sex; an empty list
        // means every check passed.
        List<String> inputs = new ArrayList<>();

        // 個人情報入力チェック
        validateNames(R.id.lytPersonName, inputs, engLastnameValue, engFirstnameValue);
        validateKanaNames(R.id.lytPersonNameKana, inputs, kanaLastnameValue, kanaFirstnameValue, engLastnameValue, engFirstnameValue);
        // The full date is checked only when the era check returns no message; if the era fails,
        // the date check is skipped, so the birth panel gets at most one message.
        if (!validateRequired(
            app.openaccount.Validators.checkSelectedInList(nengo, String.format("%s%s", getString(R.string.err_in_birth), getString(R.string.err_in_era)), self, session.getCatalog().getNengoItems()),
            R.id.lytPersonBirth, inputs)) {
            validateRequired(Validators.checkFullDate(nengo, getString(R.string.err_in_birth), self, birthYear, birthMonth, birthDay), R.id.lytPersonBirth, inputs);
        }
        // Sex is checked against the catalog's sex items and shown on the sex panel.
        validateRequired(Validators.checkSelectedInMap(gender, getString(R.string.err_in_sex), self, session.getCatalog().getSexItems()), R.id.lytPersonSex, inputs);

        return inputs;
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onPause() {
        super.onPause();
        BaseActivity self = (BaseActivity)getActivity();
        // Only the seven text keys are handled here; era and sex are not in the map and are not
        // passed on by this loop.
        for (Map.Entry<String, Integer> e : fieldIds.entrySet()) {
            FormFieldGroups.putStringResource(session, e.getKey(), e.getValue(), self);
        }
    }

    @Override
    public void onResume() {
        // ----- Analytics開始
        super.onResume();
        
        // Reads the session directly rather than using the field, so this does not depend on onStart()
        // having set it.
        DocumentSession session = BaseActivity.getSession();
        String applyType = session.getFormValue("conf_applyType");
        Bundle bundleScreenData = new Bundle();
        // "entry_work" gives "04" for a special company or "02" otherwise; any other apply type,
        // null included, gives "01".
        bundleScreenData.putString("screen_type", "entry_work".equals(applyType) ? (((BaseActivity)getActivity()).isSpecialCompany(session) ?
                "04" : "02") : "01");
        bundleScreenData.putString("screen_id", "A1-2");
        bundleScreenData.putString("screen_name", "本人情報入力画面");
        AnalyticsHelper.logScreenView(bundleScreenData);
        // ----- Analytics終了
    }


    @Override public void onStart() {
        super.onStart();
        OpenAccountActivity self = (OpenAccountActivity) getActivity();
        // The session is fetched again on every start, so the fragment uses the activity's current
        // session.
        session = BaseActivity.getSession();
        ((TextView)self.findViewById(R.id.txtHeadTitle)).setText(R.string.head_title_ID_18);
        self.pushHistory(PersonInfoFragment.class.getName());
        ((TextView)self.findViewById(R.id.txtPersonTitle)).setText(HtmlCompat.fromHtml(
            getString(R.string.ID_18_title_1) + "<br>" + "<font color=\"#FF0000\"> [必須] </font>" + getString(R.string.ID_18_title_2),
            0));
        // 編集状態の入力値をセッション情報に反映するためFIDと入力欄IDの対応情報を作る
        fieldIds = new HashMap<String, Integer>();
        // Seven entries; the same keys are read below to fill each EditText, so "fname" fills
        // edtLastName.
        fieldIds.put("fname",          R.id.edtLastName);
        fieldIds.put("lname",          R.id.edtFirstName);
        fieldIds.put("fkananame",      R.id.edtLastNameKana);
        fieldIds.put("lkananame",      R.id.edtFirstNameKana);
        fieldIds.put("birth_yy",       R.id.edtBirthYear);
        fieldIds.put("birth_mm",       R.id.edtBirthMonth);
        fieldIds.put("birth_dd",       R.id.edtBirthDay);

        // 情報領域 氏名入力欄
        ((EditText)self.findViewById(R.id.edtLastName)).setText(session.getFormValue("fname"));
        ((EditText)self.findViewById(R.id.edtFirstName)).setText(session.getFormValue("lname"));
        ResultValue entoryName = session.getCheck("name");
        // The name camera icons show only when a "name" check exists and its flag is set;
        // INVISIBLE keeps their space in the layout.
        if (entoryName != null && entoryName.isFlag()) {
            self.findViewById(R.id.imgLastNameCameraIcon) .setVisibility(View.VISIBLE);
            self.findViewById(R.id.imgFirstNameCameraIcon) .setVisibility(View.VISIBLE);
        } else {
            self.findViewById(R.id.imgLastNameCameraIcon) .setVisibility(View.INVISIBLE);
            self.findViewById(R.id.imgFirstNameCameraIcon) .setVisibility(View.INVISIBLE);
        }
        // 情報領域 フリガナ入力欄
        ((EditText)self.findViewById(R.id.edtLastNameKana)).setText(session.getFormValue("fkananame"));
        ((EditText)self.findViewById(R.id.edtFirstNameKana)).setText(session.getFormValue("lkananame"));
        // 情報領域 生年月日選択肢
        if (TextUtils.isEmpty(session.getFormValue("birth_nengo"))) {
            session.putFormValue("birth_nengo", "A");
        }
        String selectedNengo = session.getFormValue("birth_nengo");
        ApplyFormHelper.setupOptionSpinner(self, session.getCatalog().getNengoItems(), "birth_nengo", R.id.spnBirthNengo, selectedNengo, getString(R.string.spinner_title_nengo), true);
        // 情報領域 生年月日入力欄
        ((EditText)self.findViewById(R.id.edtBirthYear)).setText(session.getFormValue("birth_yy"));
        ((EditText)self.findViewById(R.id.edtBirthMonth)).setText(session.getFormValue("birth_mm"));
        ((EditText)self.findViewById(R.id.edtBirthDay)).setText(session.getFormValue("birth_dd"));
        ResultValue entoryBirth = session.getCheck("birth");
        //カメラアイコン表示切替
        TextView birthYearCameraIcon = (TextView)self.findViewById(R.id.txtBirthYearCameraIcon);
        TextView birthMonthCameraIcon = (TextView)self.findViewById(R.id.txtBirthMonthCameraIcon);
        TextView birthDayCameraIcon = (TextView)self.findViewById(R.id.txtBirthDayCameraIcon);
        // The camera drawable is put on the right of the three birth labels when the "birth" check
        // is flagged, and removed otherwise.
        if(entoryBirth != null && entoryBirth.isFlag() ){
            birthYearCameraIcon.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_camera, 0);
            birthMonthCameraIcon.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_camera, 0);
            birthDayCameraIcon.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_camera, 0);
        }else{
            birthYearCameraIcon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            birthMonthCameraIcon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            birthDayCameraIcon.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // 情報領域 性別選択肢
        final List<Integer> sexIds = new ArrayList<Integer>();
        sexIds.add(R.id.txtSexMan);
        sexIds.add(R.id.txtSexWoman);
        // Each radio is paired with its own code, "08001" or "08002", under the key "sex".
        ApplyFormHelper.setupSimpleRadio(self, R.id.txtSexMan, sexIds, "08001", session.getCatalog().getSexItems(), "sex");
        ApplyFormHelper.setupSimpleRadio(self, R.id.txtSexWoman, sexIds, "08002", session.getCatalog().getSexItems(), "sex");
        ResultValue entorySex = session.getCheck("gender");
        //カメラアイコン表示切替
        if(entorySex != null && entorySex.isFlag() ){
            String sexValue = entorySex.getValue();
            //結果テキストが男、女（OK）の場合のみ
            if(sexValue.equals("男")|| sexValue.equals("女")){
                self.findViewById(R.id.imgSexCameraIcon).setVisibility(View.VISIBLE);
            }else{
                self.findViewById(R.id.imgSexCameraIcon).setVisibility(View.INVISIBLE);
            }
        }else{
            self.findViewById(R.id.imgSexCameraIcon).setVisibility(View.INVISIBLE);
        }
        // 次へボタン, クリアボタン
        self.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                List<String> errors = collectInputs();
                // Next moves on only when no check returned a message.
                if (errors.size() <= 0) {
                    // フリガナをカタカナに変換し、変わっていればセッションに保存する
                    String sKatakanaLastRnameValue = session.getFormValue("frname");
                    String sKatakanaFirstRnameValue = session.getFormValue("lrname");
                    String sKatakanaLastname = ApplyFormHelper.toKatakana(self.getEditText(R.id.edtLastNameKana));
                    String sKatakanaFirstname = ApplyFormHelper.toKatakana(self.getEditText(R.id.edtFirstNameKana));
                    // The converted katakana is written only when it differs from the stored
                    // "frname" or "lrname" value.
                    if (!sKatakanaLastRnameValue.equals(sKatakanaLastname)) {
                        session.putFormValue("frname", sKatakanaLastname);
                    }
                    if (!sKatakanaFirstRnameValue.equals(sKatakanaFirstname)) {
                        session.putFormValue("lrname", sKatakanaFirstname);
                    }
                    self.showFragment(InputShareAddressFragment.newInstance(), true);
                } else {
                    self.showErrors(errors);
                }
            }
        });
        // The clear listener receives this fragment, so ClearDialogCallback can reach fieldIds and
        // session, along with the activity and sexIds.
        self.findViewById(R.id.btnClear).setOnClickListener(new ClearClickListener(this, self, sexIds));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_input_share_person, container, false);
    }
}
