/*
 * Shows the explanation screen shown before photographing the personal number card and leads to
 * MyNumberCardShottingFragment. onResume logs a screen view with id NC-1 only when conf_applyType
 * is non-empty. onStart forces portrait, sets the header, and in the empty-apply-type flow with
 * state title ME01 swaps the step bar and capture-step images. A guide text opens its tagged link
 * through NoteGuideTouchListener, and Next moves on without any network check.
 */
package app.openaccount.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.document.model.DocumentSession;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;

/** 個人番号カード撮影の説明画面. */
public class MyNumberCardNoteFragment extends Fragment {

    /**
     * No arguments Bundle is set here, so getArguments() stays null for this fragment.
     */
    public static Fragment newInstance() {
        Fragment frg = new MyNumberCardNoteFragment();

        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_ocr_guide_my_number_card_shotting_note, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 画面表示ログの送信
        DocumentSession session = BaseActivity.getSession();
        String type = session.getFormValue("conf_applyType");
        // An empty apply type sends no event.
        if (!type.equals("")) {
            Bundle bundle = new Bundle();
            // For example, entry_work at a special company gives 04, entry_work otherwise gives
            // 02, and any other non-empty type gives 01.
            bundle.putString("screen_type",
                "entry_work".equals(type) ?
                        (((BaseActivity) getActivity()).isSpecialCompany(session) ? "04" : "02") :
                    "01");
            bundle.putString("screen_id", "NC-1");
            bundle.putString("screen_name", "個人番号カード撮影説明画面");
            AnalyticsHelper.logScreenView(bundle);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        final DocumentSession sessionStore = BaseActivity.getSession();
        final BaseActivity activity = (BaseActivity) getActivity();
        // Reasserted on every start so the screen is shown in portrait whenever it becomes
        // visible.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // タイトルの設定
        TextView txtHeadTitle = (TextView) activity.findViewById(R.id.txtHeadTitle);
        txtHeadTitle.setText(activity.getString(R.string.head_title_ID_NC_1));

        // ステップバーの表示を切り替える
        if (sessionStore.getFormValue("conf_applyType").equals("")) {
            // Both images change only when the static state title is exactly ME01; any other title
            // keeps the layout's defaults.
            if (jp.co.solsanex.changeprocedure.activity.BaseActivity.getState().getTitle().equals("ME01")) {
                // 口座開設のStepBarに選択されているステータス修正
                ImageView stepbar = (ImageView)activity.findViewById(R.id.stepbar);
                stepbar.setImageResource(R.drawable.stepbar_a02);

                // 撮影手順画像の切り替え
                ImageView currentStep = (ImageView) activity.findViewById(R.id.captureStepImage);
                currentStep.setImageResource(R.drawable.img_shootingprocedure_f);
            }
        }

        // 説明
        TextView txtCaptureGuide = (TextView)activity.findViewById(R.id.captureGuide);
        // The link target is kept in the tag, where NoteGuideTouchListener reads it when the
        // finger lifts.
        txtCaptureGuide.setTag("https://www.guide.example/retail/products/account/untenmenkyosho.html");
        txtCaptureGuide.setOnTouchListener(new NoteGuideTouchListener());

        // 次へ
        Button btnNext = (Button)activity.findViewById(R.id.next_btn);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves on unconditionally; connectivity is checked later, at the next screen's
                // capture button.
                activity.showFragment(MyNumberCardShottingFragment.newInstance(), true);
            }
        });
    }

    /**
     * s_blue is shown while pressed, and blue is restored on release or cancel. The link opens
     * only on ACTION_UP, so a cancelled gesture does not navigate.
     */
    public class NoteGuideTouchListener implements View.OnTouchListener {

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
            // Every event is consumed; without consuming ACTION_DOWN, the ACTION_UP that opens the
            // link would never arrive.
            return true;
        }
    }
}
