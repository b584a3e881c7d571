/*
 * Shows the guide screen before the card thickness shot and leads on to the OCR fragment. onResume
 * logs a screen view whose type follows the conf_applyType form value in the shared
 * DocumentSession, and logs nothing when that value is empty. onStart sets the header title, may
 * swap the step bar image, tags and wires the guide link, and gates the shooting button on network
 * availability. onCreateView requests portrait orientation before inflating its own layout.
 */
package app.openaccount.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

/**
 * Guide screen shown before the card thickness shot. The shooting button opens the screen built by
 * OcrCameraFragment.newInstance(3) under the tag "OCR_THICKNESS".
 */
public class MyNumberThicknessGuideFragment extends Fragment {

	/**
	 * No arguments are needed, since everything shown is read from the session and the host
	 * activity.
	 */
	public static Fragment newInstance() {
		return new MyNumberThicknessGuideFragment();
	}

	// 画面表示ログ送信
	@Override
	public void onResume() {
		super.onResume();

		DocumentSession session = BaseActivity.getSession();
		String applyType = session.getFormValue("conf_applyType");

		// When the apply type is empty, no screen view is logged; onStart reads the same empty
		// value to decide on the step bar.
		if (!applyType.equals("")) {
			Bundle bundle = new Bundle();
			// Example: apply type entry_work with isSpecialCompany(session) true logs 04, and with
			// it false logs 02. Any other non-empty value keeps the default 01.
			String screenType = "01";
			if ("entry_work".equals(applyType)) {
				if (((BaseActivity) getActivity()).isSpecialCompany(session)) {
					screenType = "04";
				} else {
					screenType = "02";
				}
			}
			// The screen id NC-5 and the escaped screen name are fixed; only the type varies.
			bundle.putString("screen_type", screenType);
			bundle.putString("screen_id", "NC-5");
			bundle.putString("screen_name",
					"\u500b\u4eba\u756a\u53f7\u30ab\u30fc\u30c9\u539a\u307f\u64ae\u5f71\u6642\u306e\u6ce8\u610f\u4e8b\u9805\u753b\u9762");
			AnalyticsHelper.logScreenView(bundle);
		}
	}

	// 画面初期化
	@Override
	public void onStart() {
		super.onStart();

		final DocumentSession session = BaseActivity.getSession();
        final BaseActivity activity = (BaseActivity) getActivity();
        
        TextView txtHeadTitle = (TextView) activity.findViewById(R.id.txtHeadTitle);
        txtHeadTitle.setText(activity.getString(R.string.head_title_ID_NC_5));
        
        // 変更手続き(ME01)の場合はステップバー画像を切替
        if( session.getFormValue("conf_applyType").equals("")
                && jp.co.solsanex.changeprocedure.activity.BaseActivity.getState().getTitle().equals("ME01") ){
        	// The step bar image is swapped only when the apply type is empty and the
        	// change-procedure state's title equals ME01. Otherwise the image from the layout is
        	// kept.
        	ImageView imgView = (ImageView) activity.findViewById( R.id.stepbar );
        	imgView.setImageResource( R.drawable.stepbar_a04 );
        }
        
        TextView captureGuide = (TextView) activity.findViewById(R.id.captureGuide);
        // MyNumberLinkTouchListener reads this tag back as the URL to open on release.
        captureGuide.setTag("https://www.bank.example/retail/products/account/untenmenkyosho.html");
        captureGuide.setOnTouchListener(new MyNumberLinkTouchListener());
       
		activity.findViewById(R.id.btnThicknessShotting).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Network availability is checked on each tap. When it is missing, the error
				// dialog is shown and no OCR fragment is pushed.
				if (activity.isNetworkAvailable()) {
					Fragment fragment = OcrCameraFragment.newInstance(3);
					activity.showFragmentWithTag(fragment, "OCR_THICKNESS", true);
				}
				else {
					SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(getString(R.string.cmn_dlg_network_err_title),getString(R.string.cmn_dlg_network_err_msg));
					// The OK callback is left empty, so confirming only does whatever
					// SimpleDialogFragment does itself.
					dialog.setListener(new SimpleDialogFragment.OkListener() {
						@Override
						public void onOk() {
						}
					});
					activity.showDialogWithTag(dialog, "SingleDialogFragment");
				}
				
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Orientation is locked to portrait every time the view is created, before the card guide
		// layout is inflated.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		return inflater.inflate(R.layout.frg_guide_my_number_card_thickness_shotting, container, false);
	}

	public class MyNumberLinkTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final BaseActivity activity = (BaseActivity) getActivity();
            TextView cdsModel = (TextView) v;

            // The link colour is darkened while pressed, restored on release or cancel, and the
            // tagged URL is opened only on release. All events are consumed so ACTION_UP is
            // delivered here.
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
            return true;
        }
    }
	
}
