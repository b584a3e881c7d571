/*
 * Asks whether the Suica auto option is used, through two radio-style TextViews that
 * ApplyFormHelper binds to the session key card_suica_auto_flg with the values 17001 and 17002.
 * Next validates the stored session value against the catalog map; with no messages it moves to
 * InputPassFragment, otherwise the errors are shown. Clear asks for confirmation, then turns both
 * radios off, clears the errors and backgrounds and removes the session value. onResume() logs a
 * screen view keyed by apply type.
 */
package app.openaccount.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.openaccount.BackgroundStyler;
import app.openaccount.Validators;
import app.openaccount.dialog.OptionDialogFragment;
import app.account.form.ApplyFormHelper;
import app.document.model.DocumentCatalog.CatalogItem;
import app.document.model.DocumentSession;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

public class SuicaInputFragment extends Fragment {
    /**
     * Set in onStart(), and read there by collectInputs() and by the clear action.
     */
    private DocumentSession session = null;


    /**
     * 空チェックメソッド.
     *
     * @param value      対象文字列.
     * @param viewId     ViewのＩＤ.
     * @param messages   エラーメッセージリスト
     * @return 処理結果.
     */
    private boolean addIfNotEmpty(String value, int viewId,  List<String> messages) {
        boolean result;
        // Returns true only for a non-empty message, which is appended; the row background is
        // updated with the same flag in both cases, so a row flagged earlier is reset once it
        // passes.
        if (!TextUtils.isEmpty(value)) {
            // チェックエラーがあるとエラーをリストに追加する
            messages.add(value);
            result = true;
        } else {
            result = false;
        }
        BackgroundStyler.setSuicaBackground(viewId, getActivity(), result);
        return result;
    }

    /**
     * The arguments bundle is empty; all state comes from the session.
     */
    public static Fragment newInstance() {
        Fragment f = new SuicaInputFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_input_credit_suica, container, false);
	}

	/**
	 * Validates the session value rather than a view. This depends on onStart() having set session and
	 * on the radios having stored a choice.
	 */
	private List<String> collectInputs() {

		// 入力値の取得
		String cardSuicaAutoFlg = session.getFormValue("card_suica_auto_flg");

		// バリデーション処理
		List<String> messages = new ArrayList<String>();

		// 選択チェック
		addIfNotEmpty(Validators.checkSelectedInMap(
                cardSuicaAutoFlg, getString(R.string.err_in_suica),
                getActivity(),
                session.getCatalog().getSuicaAutoFlags()),
                R.id.lytSuica, messages);

		// Holds at most one message, since only the Suica choice is checked.
		return messages;
	}


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        DocumentSession session = BaseActivity.getSession();
        String applyType = session.getFormValue("conf_applyType");
        Bundle bundle = new Bundle();
        String screenId = null;

        // Same split as the other input screens: 04/4-9_suica for a special entry_work company,
        // 02/2-9_suica for other entry_work, and 01/1-9_suica for any other apply type, including
        // none.
        if ("entry_work".equals(applyType)) {
            if (( (BaseActivity)getActivity() ).isSpecialCompany(session)) {
                bundle.putString("screen_type", "04");
                screenId = "4-9_suica";
            } else {
                bundle.putString("screen_type", "02");
                screenId = "2-9_suica";
            }
        } else {
            bundle.putString("screen_type", "01");
            screenId = "1-9_suica";
        }
        bundle.putString("screen_id", screenId);
        bundle.putString("screen_name", "Suica関連画面");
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


        // Pushed on every onStart(), so each return to the screen adds another history entry.
        activity.pushHistory(SuicaInputFragment.class.getName());

        // バインディング
        // 「利用する」ボタン
        List<Integer> radioIds = new ArrayList<Integer>();
        // Both ids go to each setupSimpleRadio call so the pair acts as one group; the clear
        // action reuses the same list to reset them.
        radioIds.add(R.id.txtSuicaUse);
        radioIds.add(R.id.txtSuicaNotUse);
        Map<String, CatalogItem> catalog = session.getCatalog().getSuicaAutoFlags();
        ApplyFormHelper.setupSimpleRadio(activity, R.id.txtSuicaUse, radioIds, "17001", catalog
                , "card_suica_auto_flg");

        // 「利用しない」ボタン
        ApplyFormHelper.setupSimpleRadio(activity, R.id.txtSuicaNotUse, radioIds, "17002",
                session.getCatalog().getSuicaAutoFlags(), "card_suica_auto_flg");

        activity.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> messages = collectInputs();
                        // An empty list is the only way forward; the check reads the session, so a
                        // radio left unchosen produces the error.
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
                        OptionDialogFragment message = OptionDialogFragment.newInstance("", getString(
                                R.string.cmn_dlg_clear), 3);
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
                                // OKボタン
                                for (int id : radioIds) {
                                    // Only the drawables are reset here; the stored choice is
                                    // removed separately below.
                                    TextView rd = (TextView) activity.findViewById(id);
                                    rd.setCompoundDrawablesWithIntrinsicBounds(
                                            R.drawable.radio_off, 0, 0, 0);
                                }

                                activity.clearErrors();
                                BackgroundStyler.setSuicaBackgrounds(activity);
                                // 破棄なのでデータも初期化
                                session.removeFormValue("card_suica_auto_flg");
                            }
                        });
                        activity.showDialogWithTag(message, // フラグメントを変数に用意しておく
                                "MessageDialogFragment"); // FragmentManagerへのタグ名
                    }
                });
    }

}
