/*
 * Shows the instruction screen that comes before the face photo camera. onResume logs an analytics
 * screen view when an apply type is set. onStart picks the stepbar image, sets the header title
 * and wires the next button. onCreateView locks the screen to portrait and inflates the layout.
 * When the device is offline, the next button shows a network error dialog. Otherwise it starts
 * FaceCameraActivity through the hosting activity with request code 2.
 */
package app.openaccount.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seldevex.idverification.domain.value.common.CardType;

import app.state.AppReset;
import app.openaccount.dialog.SimpleDialogFragment;
import app.document.model.DocumentSession;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.FaceCameraActivity;

/**
 * 顔撮影誘導画面
 */
public class FaceGuideFragment extends Fragment {
    /**
     * Assigned in onStart and used by the next button's click handler, so that handler works only
     * after onStart has run.
     */
    private BaseActivity activity = null;

    public static Fragment newInstance() {
        FaceGuideFragment frag = new FaceGuideFragment();
        return frag;
    }

    @Override
    public void onResume() {
        super.onResume();

        DocumentSession applyConfig = BaseActivity.getSession();
        // 申込種別
        String applyType = applyConfig.getFormValue("conf_applyType");

        Bundle params = new Bundle();
        // An empty apply type logs no screen view. The stepbar logic in onStart sends the same empty
        // value down the AppReset state path.
        if (!applyType.equals("")) {
            // 画面表示ログ
            String screenId = "FC-1";
            String screenName = "顔写真撮影説明画面";

            String screenType;
            // The screen id is always FC-1. entry_work gives type 04 for a special company and 02
            // otherwise; any other non-empty apply type gives 01.
            if (applyType.equals("entry_work")) {
                if (((BaseActivity) getActivity()).isSpecialCompany(applyConfig)) {
                    screenType = "04";
                } else {
                    screenType = "02";
                }
            } else {
                screenType = "01";
            }
            params.putString("screen_type", screenType); // 画面区分
            params.putString("screen_id", screenId); // 画面ＩＤ
            params.putString("screen_name", screenName); // 画面名
            AnalyticsHelper.logScreenView(params);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        activity = (BaseActivity) getActivity();

        DocumentSession applyConfig = BaseActivity.getSession();
        // ステップバー
        ImageView iv = (ImageView) activity.findViewById(R.id.stepbar);
        // With an empty apply type, a My Number card shows b01, or a01 when the procedure code is
        // ME01. A driver licence shows c01 only for ME02. Any other case keeps the layout's
        // stepbar image.
        if (applyConfig.getFormValue("conf_applyType").equals("")) {
            // This state is read from the changeprocedure package's BaseActivity, not from the
            // imported BaseActivity.
            AppReset appReset = jp.co.solsanex.changeprocedure.activity.BaseActivity.getState();
            if (applyConfig.getCardType() == CardType.MY_NUMBER_CARD) {
                // b01 is set first and is then replaced by a01 when the title is ME01.
                iv.setImageResource(R.drawable.stepbar_b01);
                if (appReset.getTitle().equals("ME01")) {
                    iv.setImageResource(R.drawable.stepbar_a01);
                }
            } else if (applyConfig.getCardType() == CardType.DRIVER_LICENSE) {
                if (appReset.getTitle().equals("ME02")) {
                    iv.setImageResource(R.drawable.stepbar_c01);
                }
            }
        } else {
            // When an apply type is set, only a My Number card changes the stepbar image.
            if (applyConfig.getCardType() == CardType.MY_NUMBER_CARD) {
                iv.setImageResource(R.drawable.stepbar_b01);
            }
        }

        // ヘッドメッセージ
        TextView tv = (TextView) activity.findViewById(R.id.txtHeadTitle);
        tv.setText(activity.getString(R.string.head_title_ID_FC_1));

        // 次へ
        Button next_btn = (Button) activity.findViewById(R.id.next_btn);
        next_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ネットワーク確認
                if (!activity.isNetworkAvailable()) {
                    // ネットワークエラーダイアログ表示
                    SimpleDialogFragment dlg = SimpleDialogFragment.newInstance(
                            getString(R.string.cmn_dlg_network_err_title),
                            getString(R.string.cmn_dlg_network_err_msg));
                    // The OK handler takes no action. The return that follows keeps the camera
                    // from starting while the device is offline.
                    dlg.setListener(new SimpleDialogFragment.OkListener() {
                        @Override
                        public void onOk() {
                        }
                    });
                    activity.showDialogWithTag(dlg, "SingleDialogFragment");
                    return;
                }
                Intent it = new Intent(getActivity(), FaceCameraActivity.class);

                // The activity starts the camera, so the result for request code 2 arrives in the
                // activity's onActivityResult rather than in this fragment.
                activity.startActivityForResult(it, 2);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 画面回転禁止
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Orientation is fixed to portrait before the layout is inflated, so the guide is always
        // laid out upright.
        return inflater.inflate(R.layout.frg_guide_face_shotting, container, false);
    }
}
