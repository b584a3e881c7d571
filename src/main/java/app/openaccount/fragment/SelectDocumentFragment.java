/*
 * Shows the screen where the user picks which identity document to photograph. Each time the
 * fragment starts, it removes personal form values, resets check results, deletes the cached
 * photos and clears the updated flag, then binds the two buttons. Each button stores its card type
 * in the shared session and opens FaceGuideFragment. onResume logs a screen view whose screen type
 * depends on the application type.
 */
package app.openaccount.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seldevex.idverification.domain.value.common.CardType;

import app.document.model.DocumentSession;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/**
 * 帳票種類選択
 *
 */
public class SelectDocumentFragment extends Fragment {

    /** アクティビティ */
    private OpenAccountActivity activity = null;

    /**
     * インスタンス生成
     *
     * @return Fragment
     */
    public static Fragment newInstance() {
        return new SelectDocumentFragment();
    }

    /**
     * フォーム情報クリア
     */
    private void configureForm() {
        // Runs from onStart, so coming back to this screen from a later step wipes the same values
        // again.
        DocumentSession session = BaseActivity.getSession();
        // フォーム情報クリア
        session.removeFormValue("birth_nengo");
        session.removeFormValue("birth_yy");
        session.removeFormValue("birth_mm");
        session.removeFormValue("birth_dd");
        session.removeFormValue("sex");
        session.removeFormValue("fname");
        session.removeFormValue("lname");
        session.removeFormValue("fkananame");
        session.removeFormValue("lkananame");
        session.removeFormValue("zip1");
        session.removeFormValue("zip2");
        session.removeFormValue("addr1");
        session.removeFormValue("addr2");
        // Other form values, such as conf_applyType, are kept; only the listed keys and the check
        // results are dropped.
        session.resetChecks();
        // キャッシュファイルクリア
        activity.deleteCachedFile("face.jpg");
        activity.deleteCachedFile("front.jpg");
        activity.deleteCachedFile("back.jpg");
        activity.deleteCachedFile("thickness.jpg");
        activity.deleteCachedFile("consent.jpg");
        // フラグクリア
        session.setUpdated(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 申し込みタイプ
        DocumentSession session = BaseActivity.getSession();
        String applyType = session.getFormValue("conf_applyType");
        // Analytics
        Bundle params = new Bundle();
        // Starts as "01". For applyType "entry_work" it becomes "04" when isSpecialCompany is true
        // and "02" otherwise, so a non-special entry_work application logs "02".
        String screenType = "01";
        if ("entry_work".equals(applyType)) {
            boolean special = ((BaseActivity) getActivity()).isSpecialCompany(session);
            screenType = special ? "04" : "02";
        }
        params.putString("screen_type", screenType);
        params.putString("screen_id", "SL-1");
        params.putString("screen_name", "撮影書類選択画面");
        AnalyticsHelper.logScreenView(params);
    }

    @Override
    public void onStart() {
        super.onStart();
        // activity stays null until the fragment first starts, so onCreateView must not use it.
        activity = (OpenAccountActivity) getActivity();
        // フォーム情報クリア
        configureForm();
        // タイトル
        TextView title = (TextView) activity.findViewById(R.id.txtHeadTitle);
        title.setText(activity.getString(R.string.head_title_ID_SL_1));
        // 運転免許証ボタン
        Button driver_license = activity.findViewById(R.id.driver_license);
        driver_license.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 種別選択
                DocumentSession session = BaseActivity.getSession();
                // The choice remains in the shared session until it is set again; DRIVER_LICENSE
                // is also the session default.
                session.setCardType(CardType.DRIVER_LICENSE);
                // ガイド画面へ
                activity.showFragment(FaceGuideFragment.newInstance(), true);
            }
        });
        // マイナンバーボタン
        Button my_number = activity.findViewById(R.id.my_number);
        my_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 種別選択
                DocumentSession session = BaseActivity.getSession();
                session.setCardType(CardType.MY_NUMBER_CARD);
                // ガイド画面へ
                activity.showFragment(FaceGuideFragment.newInstance(), true);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Passing false for attachToRoot lets the fragment manager add the view to container
        // itself.
        return inflater.inflate(R.layout.frg_select_document, container, false);
    }
}
