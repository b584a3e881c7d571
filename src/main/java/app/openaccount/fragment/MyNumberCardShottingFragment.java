/*
 * Shows the caution screen before capturing the personal number card, with a tick toggle and a
 * capture button that opens OcrCameraFragment. The toggle keeps its state as a YES or NO string in
 * its view tag and swaps between the check_on and check_off drawables. On capture, that tag is
 * copied into a ResultValue stored in the session under frontDataDisp before the camera screen is
 * shown. onResume logs NC-2 only for a non-empty apply type, and onStart wires everything through
 * views found on the host BaseActivity.
 */
package app.openaccount.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.model.ResultValue;
import app.openaccount.dialog.SimpleDialogFragment;
import app.document.model.DocumentSession;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;

/** 個人番号カード撮影時の注意画面. */
public class MyNumberCardShottingFragment extends Fragment {

    /**
     * No arguments Bundle is attached, so getArguments() returns null.
     */
    public static Fragment newInstance() {
        Fragment frg = new MyNumberCardShottingFragment();

        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_ocr_guide_my_number_card_shotting, container, false);
    }

    /**
     * Assigned in onStart and read later by the capture click handler.
     */
    private DocumentSession sessionStore;

    @Override
    public void onResume() {
        super.onResume();
        // 画面表示ログの送信
        DocumentSession session = BaseActivity.getSession();
        String type = session.getFormValue("conf_applyType");
        // An empty apply type skips logging.
        if (!type.equals("")) {
            Bundle bundle = new Bundle();
            // For example, entry_work at a special company gives 04, entry_work otherwise gives
            // 02, and any other non-empty type gives 01.
            bundle.putString("screen_type",
                "entry_work".equals(type) ?
                        (((BaseActivity) getActivity()).isSpecialCompany(session) ? "04" : "02") :
                    "01");
            bundle.putString("screen_id", "NC-2");
            bundle.putString("screen_name", "個人番号カード撮影時の注意画面");
            AnalyticsHelper.logScreenView(bundle);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        final BaseActivity activity = (BaseActivity) getActivity();
        sessionStore = BaseActivity.getSession();

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // タイトルの設定
        TextView txtHeadTitle = (TextView) activity.findViewById(R.id.txtHeadTitle);
        txtHeadTitle.setText(activity.getString(R.string.head_title_ID_NC_2));

        // stepbar_a03 is applied only when the apply type is empty and the static state title is
        // exactly ME01.
        if (sessionStore.getFormValue("conf_applyType").equals("")) {
            // ステップバーの表示を切り替える
            if (jp.co.solsanex.changeprocedure.activity.BaseActivity.getState().getTitle().equals("ME01")) {
                ImageView stepbar = (ImageView)activity.findViewById(R.id.stepbar);
                stepbar.setImageResource(R.drawable.stepbar_a03);
            }
        }

        final TextView txtCheckFrontShotting = (TextView) activity.findViewById(R.id.txtCheckFrontShotting);
        // The toggle resets to NO with check_off on every start, so a tick made before the screen
        // was left is not restored when it returns.
        txtCheckFrontShotting.setTag("NO");
        txtCheckFrontShotting.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
        txtCheckFrontShotting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                TextView txt = (TextView) v;
                // Only an exact NO turns the tick on; YES or any other tag turns it off, so
                // consecutive clicks alternate.
                if ("NO".equals(tag)) {
                    txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
                    txt.setTag("YES");
                } else {
                    txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
                    txt.setTag("NO");
                }
            }
        });

        // 撮影ボタン
        Button btnCaptureStart = (Button) activity.findViewById(R.id.capture_btn);
        btnCaptureStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked at tap time, and the choice is stored only when going
                // online to the camera.
                if (activity.isNetworkAvailable()) {
                    // 撮影用画面へ遷移
                    ResultValue result = new ResultValue();

                    // The tag is read from the captured toggle view at click time, so it reflects
                    // the latest tap.
                    String chkDisp = (String) txtCheckFrontShotting.getTag();
                    result.setValue(chkDisp);
                    // The flag mirrors the tag: YES gives true, and NO or anything else gives
                    // false, while the raw string is also kept as the value.
                    if ("YES".equals(chkDisp)) {
                        result.setFlag(true);
                    } else {
                        result.setFlag(false);
                    }
                    // Stored before the camera screen is shown, so the choice is already in the
                    // session when that screen starts.
                    sessionStore.putCheck("frontDataDisp", result);
                    // Opens the camera with 1, the same argument the licence guide screen passes.
                    activity.showFragment(OcrCameraFragment.newInstance(1), true);
                } else {
                    // オフライン
                    SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(getString(
                            R.string.cmn_dlg_network_err_title), getString(R.string.cmn_dlg_network_err_msg));
                    // The OK listener does nothing, so closing the dialog leaves the user here to
                    // retry.
                    dialog.setListener(new SimpleDialogFragment.OkListener() {

                        @Override
                        public void onOk() {
                        }

                    });
                    activity.showDialogWithTag(dialog, "SingleDialogFragment");
                }
            }
        });

        // 説明
        TextView txtCaptureGuide = (TextView)activity.findViewById(R.id.captureGuide);
        // The link target lives in the tag, where CaptureGuideTouchListener reads it on release.
        txtCaptureGuide.setTag("https://www.guide.example/retail/products/account/untenmenkyosho.html");
        txtCaptureGuide.setOnTouchListener(new CaptureGuideTouchListener());

        // applyTypeが空の場合は、申込手続のヘッダーおよび内容の表示状態を設定する
        if (sessionStore.getFormValue("conf_applyType").equals("")) {
            // Both sections get the same visibility constant, and only in the empty-apply-type
            // flow; otherwise the layout's own visibility stands.
            activity.findViewById(R.id.lytConfirmHeader).setVisibility(
                    MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A);
            activity.findViewById(R.id.lytConfirmContent).setVisibility(
                    MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A);
        }
    }

    /**
     * s_blue is shown while pressed, and blue is restored on release or cancel. The tagged link
     * opens only on ACTION_UP.
     */
    public class CaptureGuideTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            BaseActivity activity = (BaseActivity) getActivity();
            TextView txtView = (TextView) v;

            switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                txtView.setTextColor(ContextCompat.getColor(activity, R.color.s_blue));
                break;
            case MotionEvent.ACTION_UP:
                txtView.setTextColor(ContextCompat.getColor(activity, R.color.blue));
                activity.showLink(v.getTag().toString());
                break;
            case MotionEvent.ACTION_CANCEL:
                txtView.setTextColor(ContextCompat.getColor(activity, R.color.blue));
                break;
            default:
                break;
            }
            // Returning true consumes ACTION_DOWN so that ACTION_UP and ACTION_CANCEL are
            // delivered to this listener.
            return true;
        }
    }
}
