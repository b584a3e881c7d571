/*
 * Builds the home screen for opening a new account inside MainActivity. onCreate resets the shared
 * session holders each time the fragment is created. onStart fills the header and wires the notice
 * link, the guidance button and the open-account button, and onResume logs the screen view. The
 * open-account button starts OpenAccountActivity and finishes the host. While the stored flag
 * guidanceFlg still reads true, a guidance dialog must be confirmed first, and confirming it
 * clears the flag.
 */
package app.openaccount.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import app.state.AppReset;
import app.openaccount.dialog.MessageDialogFragment;
import app.account.form.EncryptedImageStore;
import app.account.form.SharedPrefs;
import app.document.model.DocumentSession;
import app.web.model.Session;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.mynumber.activity.BaseActivity2;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.MainActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/**
 * 新規口座開設
 */
public class HomeFragment extends Fragment {
    
    /**
     * @return インスタンス
     */
    public static Fragment newInstance() {
        Fragment fragment = new HomeFragment();
        // An empty bundle is attached so getArguments() returns a bundle rather than null,
        // although nothing in this class reads from it.
        fragment.setArguments(new Bundle());
        return fragment;
    }
        
    // 画面表示ログ送信
    @Override
    public void onResume() {
        super.onResume();
        
        // The screen id and type are fixed, and a view is logged on every resume.
        Bundle bundle = new Bundle();
        bundle.putString("screen_type", "00");
        bundle.putString("screen_id", "0-1");
        bundle.putString("screen_name", "HOME\u753b\u9762");
        AnalyticsHelper.logScreenView(bundle);
    }
    
    // 画面初期化
    @Override
    public void onStart() {
        super.onStart();
        
        // アクティビティ取得
        final MainActivity activity = (MainActivity) getActivity();

        TextView txtHeadTitle = (TextView) activity.findViewById(R.id.txtHeadTitle);
        txtHeadTitle.setText("新規口座開設");
        txtHeadTitle.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.btnHeadBack).setVisibility(View.VISIBLE);
        
        TextView cdsModel = (TextView) activity.findViewById(R.id.txtTopLink);
        cdsModel.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_01_link) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        // The tag carries the link target, and HomeLinkTouchListener reads it back on release, so
        // changing the link means changing only this tag.
        cdsModel.setTag("https://www.bank.example/sp/app/kouza/attention.html");
        cdsModel.setOnTouchListener(new HomeLinkTouchListener());
        
        activity.findViewById(R.id.btnGuidance).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(GuidanceMenuFragment.newInstance(), true);
            }
        });
                
        // When the activity's enabled flag is false, the button is greyed out and no click
        // listener is attached, so tapping it does nothing.
        if( !activity.enabled ){
            Button btn = (Button) activity.findViewById( R.id.btnOpenAccount );
            btn.setBackgroundResource( R.drawable.btn_gray );
            btn.setClickable( false );
        }else{
        
            // 新規口座開設ボタン
            activity.findViewById(R.id.btnOpenAccount).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
    
                    // With no stored value the flag reads true and the dialog is shown. After one
                    // confirmation it is stored as false, and later taps take the else branch
                    // straight to OpenAccountActivity.
                    if (SharedPrefs.getBooleanDefaultTrue(activity, "guidanceFlg")) {
    
                        final MessageDialogFragment dialog = MessageDialogFragment.newInstance(getString(R.string.ID_01_dlg_init_guidance_title), getString(R.string.ID_01_dlg_init_guidance_msg) , 1, false);
                        dialog.setListener(new MessageDialogFragment.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // ガイダンスダイアログを表示しないようにフラグ変更
                                SharedPrefs.putBooleanPref(activity, "guidanceFlg", false);
                                
                                EncryptedImageStore.ensureEncryptionKey(activity);
                                
                                // 画面遷移
                                Intent intent = new Intent(activity, OpenAccountActivity.class);
                                // Both paths pass inputStateName 1, so OpenAccountActivity starts
                                // in the same state whichever branch launched it.
                                intent.putExtra("inputStateName", 1);
                                activity.startActivity(intent);
                                
                                // The dialog is dismissed before the host finishes. finish()
                                // removes MainActivity, so going back from the account flow does
                                // not return to this screen.
                                dialog.dismiss();
                                activity.finish();
                            }
                        });
                        activity.showDialogWithTag(dialog, "CustomDialogFragment");
                        
                    } else {
                    
                        // 画面遷移
                        Intent intent = new Intent(activity, OpenAccountActivity.class);
                        intent.putExtra("inputStateName", 1);
                        activity.startActivity(intent);
                        activity.finish();
                    
                    }
                }
            });
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // レイアウト適用
        return inflater.inflate(R.layout.frg_home, container, false);
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 状態の初期化
        BaseActivity.getSession();
        DocumentSession.clearInstance();
        BaseActivity.initSession();
        BaseActivity2.getSession();
        Session.clearInstance();
        jp.co.solsanex.changeprocedure.activity.BaseActivity.getState();
        AppReset.clearInstance();
    }
    
    public class HomeLinkTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The activity is looked up on each event rather than captured, so the listener uses
            // whichever activity currently hosts the fragment.
            final BaseActivity activity = (BaseActivity) getActivity();
            TextView cdsModel = (TextView) v;

            // Pressing darkens the link to s_blue. Releasing restores blue and opens the URL from
            // the view's tag, and a cancelled gesture only restores the colour.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cdsModel.setTextColor(ContextCompat.getColor(activity, R.color.s_blue));
                break;
            case MotionEvent.ACTION_UP:
                cdsModel.setTextColor(ContextCompat.getColor(activity, R.color.blue));
                activity.showLink(v.getTag().toString());
                break;
            case MotionEvent.ACTION_CANCEL:
                cdsModel.setTextColor(ContextCompat.getColor(activity, R.color.blue));
                break;
            }
            // Every event is consumed. If ACTION_DOWN returned false, the later ACTION_UP would
            // not reach this listener and the link would never open.
            return true;
        }

    }
    
    
}
