/*
 * Collects a passport name and a mileage customer number. Each field is loaded from the document
 * session when the screen starts, and the three values are written back through FormFieldGroups
 * whenever it pauses. onStart() builds the fieldIds map from session key to EditText id, which
 * both onPause() and the clear action walk, and it wires the next and clear buttons. Next runs
 * collectInputs(), which checks the two names, then their joined length, then the number, and
 * styles each row through BackgroundStyler. An empty message list moves on to InputPassFragment;
 * otherwise the messages are shown.
 */
package app.openaccount.fragment;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.openaccount.BackgroundStyler;
import app.openaccount.Validators;
import app.openaccount.dialog.OptionDialogFragment;
import app.account.form.FormFieldGroups;
import app.document.model.DocumentSession;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/**
 * Screen for the passport name and mileage number. session and fieldIds are assigned only in onStart(),
 * and onPause() and both click handlers read them, so onStart() must run first.
 */
public class CreditMileageFragment extends Fragment {
    /**
     * Assigned in onStart(); onPause() and the clear action's positive branch read this field
     * rather than fetching the session again.
     */
    private DocumentSession session = null;

    /**
     * Maps each session key to the EditText that shows it; rebuilt on every onStart(), so it holds
     * exactly the three entries put there.
     */
    private Map<String, Integer> fieldIds = null;

    /**
     * パスポート氏名のバリデーション.
     *
     * @param lytNameId     背景を切り替えるレイアウトのＩＤ
     * @param messages      エラーメッセージリスト
     * @param passFirstname 姓の入力値
     * @param passLastname  名の入力値
     * @return バリデーション処理の結果を返します。
     */
    private boolean validateNames(int lytNameId, List<String> messages, final String passFirstname
            , final String passLastname) {
        // Errors are gathered here first so the caller's list grows only once both names have been
        // checked, and the row is styled a single time.
        List<String> list = new ArrayList<String>();
        String mes = null;

        // パスポートのチェック
        mes = Validators.checkAlphaNoSpace2(passFirstname, getString(R.string.err_in_passport_last), getActivity());
        // Any result other than the empty string is taken as an error message; the second name is
        // checked below even when this one fails, so both errors can be reported together.
        if (!"".equals(mes)) {
            list.add(mes);
        }

        mes = Validators.checkAlphaNoSpace2(passLastname, getString(R.string.err_in_passport_first), getActivity());
        if (!"".equals(mes)) {
            list.add(mes);
        }

        boolean result;

        // Returns true when at least one name failed, so callers must read true as "has errors";
        // the row background is switched with the same flag. Example: one bad name gives a
        // one-element list, the result is true, and that message is appended to messages.
        if (list.size() > 0) {
            // エラーがある場合
            messages.addAll(list);
            result = true;
            BackgroundStyler.setMileageBackground(lytNameId, getActivity(), true);
        } else {
            // エラーがない場合
            result = false;
            BackgroundStyler.setMileageBackground(lytNameId, getActivity(), false);
        }
        return result;
    }

    /**
     * 空チェックメソッド.
     *
     * @param value     対象文字列.
     * @param id        ViewのＩＤ.
     * @param messages  エラーメッセージリスト
     * @return 処理結果
     */
    private boolean addIfNotEmpty(String value, int id , List<String> messages) {
        // Returns true only when value is non-empty, which is when a checker produced a message;
        // null and empty both count as passing. The row background is updated in both cases, so a
        // row flagged earlier is reset once it passes.
        boolean result;
        // チェックエラーがあるとエラーをリストに追加する
        if (!TextUtils.isEmpty(value)) {
            messages.add(value);
            result = true;
        } else {
            result = false;
        }
        BackgroundStyler.setMileageBackground(id, getActivity(), result);
        return result;
    }

    /**
     * The arguments bundle is empty; the screen reads all its state from the session instead.
     */
    public static Fragment newInstance() {
        Fragment f = new CreditMileageFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_input_credit_mileage, container, false);
	}

	/**
	 * Reads the three fields from the on-screen views, not from the session, so it reflects what
	 * is typed at click time. It returns an empty list when every check passes.
	 */
	private List<String> collectInputs() {

		// 入力フィールドからの値の収集
        BaseActivity activity = (BaseActivity) getActivity();

		String anacardPassportFname = activity
				.getEditText(R.id.edtMileageLastName);
		String anacardPassportLname = activity
				.getEditText(R.id.edtMileageFirstName);
        String anacardAnamcCustomerno = activity.getEditText(R.id.edtMileageNumber);

		// バリデーション処理
		List<String> messages = new ArrayList<String>();


		// パスポートのチェック
        if (!validateNames(R.id.lytMileageName , messages, anacardPassportFname, anacardPassportLname)) {
			// 結合後の最大文字数チェック
			final int limitPassport = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.H;
			// The joined length check runs only when both names passed on their own. Example:
			// "ABC" and "DEFG" join to "ABCDEFG", length 7, which is compared with limitPassport;
			// anything longer adds one combined message.
			int lengthPassport = String.format("%s%s", anacardPassportFname, anacardPassportLname)
					.length();
			if (lengthPassport > limitPassport) {
				String mesPassportExceed = String.format(
						"%s%s",
						getString(R.string.err_in_passport),
						getString(R.string.err_length, limitPassport));

                // The formatted message is never empty, so this always adds it and marks the name
                // row.
                addIfNotEmpty(mesPassportExceed, R.id.lytMileageName, messages);
			}
		}
        // The number is checked whatever the name outcome, so name and number errors can appear in
        // the same list.
        addIfNotEmpty(Validators.checkAnaId(
                        anacardAnamcCustomerno,
                        activity.getString(R.string.err_in_ana_mileage_id),
                        activity),
                R.id.lytMileageNum, messages);

		return messages;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        BaseActivity activity = (BaseActivity) getActivity();
        // Passes each session key and its view id to putStringResource. fieldIds is null until onStart()
        // assigns it, so this throws if reached earlier.
        for (Map.Entry<String, Integer> entry : fieldIds.entrySet()) {
            FormFieldGroups.putStringResource(session, entry.getKey(), entry.getValue(), activity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DocumentSession session = BaseActivity.getSession();
        String applyType = session.getFormValue("conf_applyType");
        Bundle bundle = new Bundle();
        String screenId = null;

        // entry_work with a special company logs 04 and 4-9_ana, and other entry_work logs 02 and
        // 2-9_ana. Every other apply type, including a missing one, logs 01 and 1-9_ana; equals on
        // the literal keeps a null value from throwing.
        if ("entry_work".equals(applyType)) {
            if (( (BaseActivity)getActivity() ).isSpecialCompany(session)) {
                bundle.putString("screen_type", "04");
                screenId = "4-9_ana";
            } else {
                bundle.putString("screen_type", "02");
                screenId = "2-9_ana";
            }
        } else {
            bundle.putString("screen_type", "01");
            screenId = "1-9_ana";
        }
        bundle.putString("screen_id", screenId);
        bundle.putString("screen_name", "ANA関連画面");
        AnalyticsHelper.logScreenView(bundle);
    }


    @Override
    public void onStart() {
        super.onStart();

        final OpenAccountActivity activity = (OpenAccountActivity) getActivity();
        session = BaseActivity.getSession();


        // ヘッダのタイトル
        ((TextView) activity.findViewById(R.id.txtHeadTitle))
                .setText(R.string.head_title_ID_117);

        // Runs on every onStart(), so coming back to this screen records it in the history again.
        activity.pushHistory(CreditMileageFragment.class.getName());

        // バインディング用データ
        fieldIds = new HashMap<String, Integer>();
        // These keys must match the session names read just below, so onPause() writes back to the
        // same entries the fields were loaded from.
        fieldIds.put("anacard_passport_fname", R.id.edtMileageLastName);
        fieldIds.put("anacard_passport_lname", R.id.edtMileageFirstName);
        fieldIds.put("anacard_anamc_customerno", R.id.edtMileageNumber);

        // バインディング
        EditText field;

        // anacard_passport_fname パスポート姓
        field = (EditText) activity.findViewById(R.id.edtMileageLastName);
        field.setText(session.getFormValue("anacard_passport_fname"));

        // anacard_passport_lname パスポート名
        field = (EditText) activity.findViewById(R.id.edtMileageFirstName);
        field.setText(session.getFormValue("anacard_passport_lname"));

        // anacard_anamc_customerno
        field = (EditText) activity.findViewById(R.id.edtMileageNumber);
        field.setText(session.getFormValue("anacard_anamc_customerno"));


        // Listeners are set again on each onStart(), replacing the previous ones on the same
        // buttons.
        activity.findViewById(R.id.btnNext).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> messages = collectInputs();
                        // Only an empty list advances; any message keeps the user on this screen.
                        if (messages.size() <= 0) {
                            activity.showFragmentWithTag(InputPassFragment.newInstance(),
                                    InputPassFragment.class.getName(), true);
                        } else {
                            // エラーあり
                            activity.showErrors(messages);
                        }
                    }
                });

        // クリアボタン
        activity.findViewById(R.id.btnClear).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OptionDialogFragment message = OptionDialogFragment.newInstance("",
                                getString(R.string.cmn_dlg_clear), 3);
                        message.setListener(new OptionDialogFragment.OptionListener() {
                            @Override
                            public void onBack() {
                                // 何もしない
                            }

                            @Override
                            public void onNegative() {
                                // 何もしない
                            }

                            @Override
                            public void onPositive() {
                                // これまでの入力した情報を破棄を選択
                                for (Map.Entry<String, Integer> entry : fieldIds.entrySet()) {
                                    // Only the three mapped EditTexts are emptied here; the group
                                    // reset below handles the stored session values.
                                    activity.clearEditText(entry.getValue());
                                }
                                activity.clearErrors();

                                BackgroundStyler.setMileageBackgrounds(activity);

                                // 破棄なのでデータも初期化
                                FormFieldGroups.addFieldsForId(session, "id1-17-1");
                            }
                        });
                        activity.showDialogWithTag(message, // フラグメントを変数に用意しておく
                                "MessageDialogFragment"); // FragmentManagerへのタグ名
                    }
                });
    }
}
