/*
 * Runs the login screen where a worker enters a work ID and password to start a new application.
 * onStart resets the shared session form values and the history, sets the apply type to
 * entry_work, clears both fields and attaches a watcher that recomputes the login button's look
 * and clickability on each edit. Tapping login validates both fields, checks the network and then
 * passes the raw texts to activity.startLogin. onPause copies the fields listed in screenParams
 * into the session through FormFieldGroups.
 */
package app.openaccount.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.account.form.FormFieldGroups;
import app.document.model.DocumentSession;
import app.openaccount.Validators;
import app.openaccount.dialog.SimpleDialogFragment;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/**
 * Work ID(職員コード)でのログイン.
 */
public class WorkIdLoginFragment extends Fragment {

    /**
     * The shared session from BaseActivity, fetched again on each onStart.
     */
    private DocumentSession inputSession = null;
    /**
     * Maps a session key to an EditText id; only user_id is listed, so onPause never stores the
     * password in the session.
     */
    private Map<String, Integer> screenParams = null;
    /**
     * Only onTextChanged matters: each edit to either field recomputes the login button.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateLoginButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * An empty string from the validator means the value passed; the password is checked only when
     * the worker ID passes, so at most one error is added. Returns true when it added errors to
     * outErrors.
     */
    private boolean validateLoginInput(int resid, List<String> outErrors, String worker, String password) {
        List<String> errors = new ArrayList<>();
        FragmentActivity context = getActivity();
        String workerError = Validators.checkOptionalDigits(worker,
                getString(R.string.err_in_workid_pass),
                context);
        if ("".equals(workerError)) {
            String passwordError = Validators.checkOptionalDigits(password,
                    getString(R.string.err_in_workid_pass),
                    context);
            if (!"".equals(passwordError)) {
                errors.add(passwordError);
            }
        } else {
            errors.add(workerError);
        }
        if (errors.size() > 0) {
            outErrors.addAll(errors);
            return true;
        } else {
            return false;
        }
    }

    public static Fragment newInstance() {
        Fragment fragment = new WorkIdLoginFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public WorkIdLoginFragment() {
    }

    /**
     * The boolean result is ignored; the caller decides by the size of the returned list.
     */
    private List<String> getLoginErrors() {
        BaseActivity activity = (BaseActivity) getActivity();
        String worker = activity.getEditText(R.id.edtWorkId);
        String password = activity.getEditText(R.id.edtWorkPass);
        List<String> errors = new ArrayList<>();

        validateLoginInput(R.id.lytOccFieldLogin, errors, worker, password);

        return errors;
    }

    /**
     * The button is on only when both fields are non-empty: ID "123" with an empty password gives
     * the gray background and a non-clickable button. Clickability is used here rather than
     * setEnabled.
     */
    private void updateLoginButton() {
        OpenAccountActivity activity = (OpenAccountActivity) getActivity();

        EditText edtWorkId = activity.findViewById(R.id.edtWorkId);
        EditText edtWorkPass = activity.findViewById(R.id.edtWorkPass);
        Button btnLogin = activity.findViewById(R.id.btnLogin);

        boolean isEnabled = true;
        if (TextUtils.isEmpty(edtWorkId.getText()) || TextUtils.isEmpty(edtWorkPass.getText())) {
            isEnabled = false;
        }

        if(isEnabled){
            btnLogin.setBackgroundResource(R.drawable.btn_blue);
        }else{
            btnLogin.setBackgroundResource(R.drawable.btn_gray);
        }
        btnLogin.setClickable(isEnabled);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BaseActivity activity = (BaseActivity) getActivity();
        // Hides the keyboard for the password field as the screen goes away.
        activity.hideKeyboard(R.id.edtWorkPass);
    }

    @Override
    public void onPause() {
        super.onPause();

        BaseActivity activity = (BaseActivity) getActivity();
        // Saves each listed field into the session when the screen is paused.
        for (Map.Entry<String, Integer> entry : screenParams.entrySet()) {
            FormFieldGroups.putStringResource(inputSession, entry.getKey(), entry.getValue(), activity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 画面遷移ログ記録
        Bundle extra = new Bundle();
        extra.putString("screen_type", "00");
        extra.putString("screen_id", "2-0");
        extra.putString("screen_name", "ID\u8a8d\u8a3c\u753b\u9762");
        AnalyticsHelper.logScreenView(extra);
    }

    @Override
    public void onStart() {
        super.onStart();

        OpenAccountActivity activity = (OpenAccountActivity) getActivity();

        inputSession = BaseActivity.getSession();

        TextView txtView = activity.findViewById(R.id.txtHeadTitle);
        txtView.setText(R.string.head_title_ID_20);

        // Keys used in this screen
        screenParams = new HashMap<>();
        screenParams.put("user_id", R.id.edtWorkId);

        // Form values, the updated flag and history are reset every time onStart runs, so this screen
        // always starts a new application.
        inputSession.clearFormValues();
        inputSession.setUpdated(false);
        // Clearing the activity history as well means that going back cannot reach a previous
        // application's screens.
        activity.clearHistory();

        // お取引区分は「職員 ID を入力」から指定する
        inputSession.putFormValue("conf_applyType", "entry_work");

        EditText edtWorkId = activity.findViewById(R.id.edtWorkId);
        edtWorkId.setText("");
        // The field is cleared before the watcher is attached, so that clearing does not trigger
        // updateLoginButton; the explicit call at the end covers it.
        edtWorkId.addTextChangedListener(inputWatcher);

        EditText edtWorkPass = activity.findViewById(R.id.edtWorkPass);
        edtWorkPass.setText("");
        edtWorkPass.addTextChangedListener(inputWatcher);

        activity.findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> errors = getLoginErrors();
                // Validation errors are shown first; the network check runs only on valid input,
                // and either failure returns without logging in.
                if (errors.size() > 0) {
                    activity.showErrors(errors);
                    return;
                }
                if (!activity.isNetworkAvailable()) {
                    SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(getString(R.string.cmn_dlg_network_err_title),
                            getString(R.string.cmn_dlg_network_err_msg));
                    dialog.setListener(new SimpleDialogFragment.OkListener() {
                        @Override
                        public void onOk() {
                        }
                    });
                    activity.showDialogWithTag(dialog, "SingleDialogFragment");
                    return;
                }
                // Earlier errors are cleared before the login starts with the untrimmed field
                // texts.
                activity.clearErrors();
                activity.startLogin(edtWorkId.getText().toString(), edtWorkPass.getText().toString());
            }
        });
        // Sets the initial button state from the just-cleared fields, which gives the gray,
        // non-clickable button.
        updateLoginButton();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_occ_field_login, container, false);
    }

}
