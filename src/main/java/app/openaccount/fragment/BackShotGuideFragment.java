/*
 * Shows a guide screen with a confirmation checkbox, a next button and a guide link, and leads on
 * to the camera fragment tagged OCR_BACK. Each time the fragment starts, onStart fixes portrait
 * orientation, sets the header, resets the checkbox and attaches the listeners, while onResume
 * separately logs a screen view when an application type is present. The checkbox keeps its state
 * only as the strings "YES" or "NO" in its view tag. The next button reads that tag and stores it
 * in the shared DocumentSession under "backDataDisp" before switching fragments.
 */
package app.openaccount.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

public class BackShotGuideFragment extends Fragment {

    /**
     * Gives press feedback by switching the text color: s_blue while pressed, then blue again on
     * release or cancel. Only a release opens the link held in the view's tag. Returning true
     * consumes every event, so the view never receives its own click handling. The listener casts
     * the view, so it may only be attached to TextViews.
     */
    public class LinkTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            BaseActivity activity = (BaseActivity) getActivity();
            TextView txtView = (TextView) v;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    txtView.setTextColor(ContextCompat.getColor(activity, R.color.s_blue));
                    break;
                case MotionEvent.ACTION_UP:
                    txtView.setTextColor(ContextCompat.getColor(activity, R.color.blue));
                    // The tag must already hold the link target, or this line throws. onStart sets it
                    // before attaching the listener.
                    activity.showLink(v.getTag().toString());
                    break;
                case MotionEvent.ACTION_CANCEL:
                    txtView.setTextColor(ContextCompat.getColor(activity, R.color.blue));
                    break;
            }
            return true;
        }
    }

    /**
     * Creates the fragment with an empty argument bundle, and this class reads no arguments from
     * it.
     */
    public static Fragment newInstance() {
        Fragment fragment = new BackShotGuideFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        DocumentSession session = BaseActivity.getSession();
        String conf_applyType = session.getFormValue("conf_applyType");
        // 申込種別が設定されている場合のみ画面表示ログを送信
        if (!conf_applyType.equals("")) {
            Bundle bundle = new Bundle();
            // For entry_work, screen_type is "04" when isSpecialCompany accepts the session and
            // "02" otherwise. Any other non-empty type logs "01"; for example, an "entry_work"
            // session with a non-special company logs "02".
            if ("entry_work".equals(conf_applyType))
            {
                String indicator = ((BaseActivity)getActivity()).isSpecialCompany(session)?"04":"02";
                bundle.putString("screen_type",indicator);
            }
            else
            {
                bundle.putString("screen_type","01");
            }
            bundle.putString("screen_id","DL-8");
            bundle.putString("screen_name","\u514d\u8a31\u8a3c\u3046\u3089\u9762\u64ae\u5f71\u6642\u306e\u6ce8\u610f\u753b\u9762");
            // Runs on every resume, so the screen view is logged again each time the fragment
            // returns to the foreground.
            AnalyticsHelper.logScreenView(bundle);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final BaseActivity activity = (BaseActivity) getActivity();
        // Kept in the field so the next-button listener created below writes to this same session.
        session = BaseActivity.getSession();

        // 画面の向きを縦向きに固定
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 画面のヘッダータイトルを設定
        ((TextView) activity.findViewById(R.id.txtHeadTitle)).setText(R.string.head_title_ID_15);

        // 申込種別が未設定かつME02の場合
        if (session.getFormValue("conf_applyType").equals("") &&
                jp.co.solsanex.changeprocedure.activity.BaseActivity.getState().getTitle().equals("ME02")) {
            // ステップバーの画像更新
            ((ImageView) activity.findViewById(R.id.stepbar)).setImageResource(R.drawable.stepbar_c05);
        }

        // 確認チェックボックス
        final TextView txtCheck = (TextView) activity.findViewById(R.id.txtCheckBackShotting);
        // Reset to "NO" on every start, so an earlier check is not carried over when the fragment
        // restarts.
        txtCheck.setTag("NO");
        txtCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
        txtCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = (String) view.getTag();
                if ("NO".equals(tag)) {
                    ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
                    view.setTag("YES");
                } else {
                    ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
                    view.setTag("NO");
                }
            }
        });

        // 次へボタン
        View.OnClickListener nextListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no network, a dialog with an empty OK handler is the only result, and
                // nothing is stored or navigated.
                if (activity.isNetworkAvailable() == false) {
                    SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(getString(R.string.cmn_dlg_network_err_title),
                            getString(R.string.cmn_dlg_network_err_msg));
                    dialog.setListener(new SimpleDialogFragment.OkListener() {

                        @Override
                        public void onOk() {
                        }
                    });

                    activity.showDialogWithTag(dialog, "SingleDialogFragment");
                }
                else {
                    String checkTag = (String) txtCheck.getTag();
                    ResultValue resultValue = new ResultValue();
                    resultValue.setValue(checkTag);
                    // The flag mirrors the tag: "YES" gives true and any other value gives false.
                    if ("YES".equals(checkTag)) {
                        resultValue.setFlag(true);
                    } else {
                        resultValue.setFlag(false);
                    }

                    // Written even when the confirmation area is hidden below, so backDataDisp is
                    // set whenever the button proceeds. In that hidden case the tag stays "NO" and
                    // the flag is false.
                    session.putCheck("backDataDisp", resultValue);

                    // 裏面読取画面へ遷移
                    activity.showFragmentWithTag(
                            OcrCameraFragment.newInstance(2), "OCR_BACK", true);
                }
            }
        };

        // The button works the same way whether or not the check area is visible.
        activity.findViewById(R.id.btnBackShotting).setOnClickListener(nextListener);

        // 申込種別が未設定の場合は確認欄を表示しない
        if (session.getFormValue("conf_applyType").equals("")) {
            // Applies only when the application type is empty, the same condition that suppresses
            // screen logging in onResume.
            activity.findViewById(R.id.lytCheckBackHeader).setVisibility(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A);
            activity.findViewById(R.id.lytCheckBack).setVisibility(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A);
        }

        // 撮影ガイドのリンク
        TextView txtGuide = (TextView) activity.findViewById(R.id.captureGuide);
        txtGuide.setTag("https://www.bank.example/retail/products/account/untenmenkyosho.html");
        // On release, LinkTouchListener passes this tag value to showLink.
        txtGuide.setOnTouchListener(new LinkTouchListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container. onStart then finds the views
        // through the activity rather than through this returned view, so it relies on the layout
        // already being attached.
        View view = inflater.inflate(R.layout.frg_guide_back_shotting, container, false);

        return view;
    }

    /**
     * Null until onStart assigns it, which happens before the next-button listener that reads it
     * can fire.
     */
    private DocumentSession session = null;

}
