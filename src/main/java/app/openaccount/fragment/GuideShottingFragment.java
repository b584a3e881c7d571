/*
 * Shows a guidance screen before driver's licence capture and hands off to the OCR camera screen.
 * onResume sends a screen-view event only when the session's conf_applyType is non-empty. onStart
 * forces portrait, sets the header title, may swap the step bar image, and wires the Next button
 * and a guide link. Both read the shared DocumentSession through BaseActivity.getSession() and
 * look views up through the host activity, so the host must be a BaseActivity whose layout holds
 * these ids.
 */
package app.openaccount.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.openaccount.dialog.SimpleDialogFragment;
import app.document.model.DocumentSession;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;

/** 免許証撮影時の注意画面 */
public class GuideShottingFragment extends Fragment {

    /**
     * インスタンス生成.
     *
     * @return フラグメント
     */
    public static Fragment newInstance() {

        // The attached arguments Bundle is empty, so getArguments() is non-null but carries no
        // parameters.
        Fragment fragment = new GuideShottingFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.frg_guide_shotting, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 画面表示ログの送信
        DocumentSession session = BaseActivity.getSession();
        String type = session.getFormValue("conf_applyType");
        // An empty apply type skips the analytics event entirely.
        if (!type.equals("")) {
            Bundle bundle = new Bundle();
            // For example, entry_work at a special company logs 04, entry_work otherwise logs 02,
            // and any other non-empty type such as entry_general logs 01.
            bundle.putString("screen_type",
                "entry_work".equals(type) ?
                        (((BaseActivity) getActivity()).isSpecialCompany(session) ? "04" : "02") :
                    "01");
            bundle.putString("screen_id", "DL-2");
            bundle.putString("screen_name", "免許証撮影時の注意画面");
            AnalyticsHelper.logScreenView(bundle);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        final DocumentSession sessionStore = BaseActivity.getSession();
        final BaseActivity activity = (BaseActivity) getActivity();

        // Requested on every start rather than once, so portrait is asserted again whenever the
        // fragment becomes visible.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        TextView txtHeadTitle = (TextView)activity.findViewById(R.id.txtHeadTitle);
        txtHeadTitle.setText(R.string.head_title_ID_13);

        // The step bar changes to stepbar_c03 only when the apply type is empty and the other
        // BaseActivity's static state title is exactly ME02; otherwise the layout's own image
        // stays.
        if (sessionStore.getFormValue("conf_applyType").equals("")) {
            // ステップバーの表示を切り替える
            if (jp.co.solsanex.changeprocedure.activity.BaseActivity.getState().getTitle().equals("ME02")) {
                ImageView stepbar = (ImageView)activity.findViewById(R.id.stepbar);
                stepbar.setImageResource(R.drawable.stepbar_c03);
            }

        }

        // 次へ
        View btnID14Next = activity.findViewById(R.id.btnID14Next);
        btnID14Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked at tap time, so a connection lost after the screen
                // opened still leads to the error dialog instead of the camera.
                if (activity.isNetworkAvailable()) {
                    activity.showFragment(OcrCameraFragment.newInstance(1), true);
                } else {
                    // オフライン
                    SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(getString(
                            R.string.cmn_dlg_network_err_title), getString(R.string.cmn_dlg_network_err_msg));
                    // The OK listener does nothing, so closing the dialog leaves the user on this
                    // screen to tap Next again.
                    dialog.setListener(new SimpleDialogFragment.OkListener() {

                        @Override
                        public void onOk() {
                        }

                    });
                    activity.showDialogWithTag(dialog, "SingleDialogFragment");
                }
            }
        });

        TextView txtCaptureGuide = (TextView)activity.findViewById(R.id.captureGuide);
        // The link target is kept in the view's tag so GuideTouchListener can read it back with
        // getTag() when the finger lifts.
        txtCaptureGuide.setTag("https://www.guide.example/retail/products/account/untenmenkyosho.html");
        txtCaptureGuide.setOnTouchListener(new GuideTouchListener());
    }

    /**
     * Gives the guide text pressed feedback: s_blue while down, blue again on release or cancel.
     * The tagged link opens only on ACTION_UP, so a gesture cancelled by a parent (for example a
     * scroll) opens nothing.
     */
    public class GuideTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            BaseActivity activity = (BaseActivity) getActivity();
            TextView txtView = (TextView) v;

            switch(event.getAction()) {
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
            // Consuming every event is required: returning false on ACTION_DOWN would stop this
            // view from receiving the later ACTION_UP.
            return true;
        }
    }
}
