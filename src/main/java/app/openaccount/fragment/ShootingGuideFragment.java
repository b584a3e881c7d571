/*
 * Shows the guide screen that comes before capturing an identity document. onStart() locks
 * portrait orientation, shows the header back button and title, and swaps the step-bar and
 * procedure images when no apply type is set and the change-procedure state title is "ME02". It
 * also wires an explanatory link and a Next button that opens GuideShottingFragment. onResume()
 * logs a screen view only when an apply type is set.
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

import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;

import app.document.model.DocumentSession;

import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;

/**
 * 撮影方法ガイド画面フラグメント
 *  本人確認書類撮影を促すメッセージを行う画面
 */
public class ShootingGuideFragment extends Fragment {


    /**
     * Arguments are an empty Bundle; the screen reads its state from the session in onStart().
     */
    public static Fragment newInstance() {
        Fragment frag = new ShootingGuideFragment();
        frag.setArguments(new Bundle());
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.frg_guide_shotting_note, container, false);

    }

    @Override
    public void onStart() {
        super.onStart();

        DocumentSession settings = BaseActivity.getSession();
        BaseActivity activity = (BaseActivity) getActivity();
        // Portrait is requested again on every onStart(), so returning to this screen restores it.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //戻るボタン表示
        Button btnHeadBack = (Button) activity.findViewById(R.id.btnHeadBack);
        btnHeadBack.setVisibility(View.VISIBLE);

        // ヘッダーのタイトル
        TextView txtHeadTitle = (TextView) activity.findViewById(R.id.txtHeadTitle);
        txtHeadTitle.setVisibility(View.VISIBLE);
        txtHeadTitle.setText(R.string.head_title_ID_12);

        // 申込種別が未設定で、手続きコードがME02の場合
        if(settings.getFormValue("conf_applyType").equals("")
                && jp.co.solsanex.changeprocedure.activity.BaseActivity.getState().getTitle().equals("ME02"))
        {
            // パンくずリストの画像を差替
            ImageView breadcrum = (ImageView) activity.findViewById(R.id.stepbar);
            // Reached only when conf_applyType is empty and the change-procedure state title is
            // "ME02"; in any other case the layout's default images stay.
            breadcrum.setImageResource(R.drawable.stepbar_c02);
            // 撮影手順の画像を差替
            ImageView docImage3 = (ImageView) activity.findViewById(R.id.captureStepImage);
            docImage3.setImageResource(R.drawable.img_shootingprocedure_e);
        }

        // 説明ページへのリンクを設定
        TextView txtLink = (TextView)activity.findViewById(R.id.captureGuide);
        // The address is stored in the tag; LinkTouchListener reads it on ACTION_UP.
        txtLink.setTag("https://www.bank.example/retail/products/account/untenmenkyosho.html");
        txtLink.setOnTouchListener(new LinkTouchListener());

        //次へボタン
        View btnNext = activity.findViewById(R.id.btnID13Next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 次の画面
                activity.showFragment(GuideShottingFragment.newInstance(), true);
            }
        });

    }

    /**
     * Switches the link colour to s_blue on press and back to blue on release or cancel, and opens
     * the tagged address on ACTION_UP. Returning true consumes every touch event.
     */
    public class LinkTouchListener implements  View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            BaseActivity activity = (BaseActivity)getActivity();

            TextView txtLink = (TextView)v;

            switch(event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    txtLink.setTextColor(ContextCompat.getColor(activity, R.color.s_blue));
                    break;
                case MotionEvent.ACTION_UP:
                    txtLink.setTextColor(ContextCompat.getColor(activity, R.color.blue));

                    // リンクを開く
                    String strUrl = v.getTag().toString();
                    activity.showLink(strUrl);

                    break;
                case MotionEvent.ACTION_CANCEL:
                    // タッチが取り消された場合、色を戻す
                    txtLink.setTextColor(ContextCompat.getColor(activity, R.color.blue));
                    break;
                default:
                    break;
            }

            return true;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        DocumentSession session = BaseActivity.getSession();

        // ページビューの記録
        String applyType =  session.getFormValue("conf_applyType");
        // Nothing is logged while conf_applyType is empty, which includes the "ME02" case handled
        // in onStart().
        if (applyType.equals("") == false) {
            Bundle eventParam = new Bundle();
            String screenType;
            String screenId;

            // screenId is "DL-1" in every branch; only the screen type varies: "04" for a special
            // company, "02" for other entry_work, and "01" otherwise.
            if ("entry_work".equals(applyType) == true) {
                // screenTypeは、特別企業：04、職域：02、その他：01 の設定とする
                if (((BaseActivity) getActivity()).isSpecialCompany(session) == true) {
                    screenType = "04";
                } else {
                    screenType = "02";
                }
                screenId = "DL-1";
            } else {
                screenType = "01";
                screenId = "DL-1";
            }
            eventParam.putString("screen_type", screenType);
            eventParam.putString("screen_id", screenId);
            eventParam.putString("screen_name", "免許証撮影説明画面");
            AnalyticsHelper.logScreenView(eventParam);
        }
    }
}
