/*
 * Home screen fragment hosted by MainMyNumberActivity. Each onStart resets several session
 * singletons, sets the host's header title and back button, and wires two buttons that both open
 * InitialActivity with FLAG_ACTIVITY_SINGLE_TOP. The guidance button adds a TO_GUIDANCE extra. The
 * other button reads a stored boolean preference; when it is true, a dialog appears first, and its
 * OK clears the preference and calls CryptoUtil.ensureEncPassKey before opening InitialActivity.
 * Both listeners share a 500 ms debounce through tryClick, and each navigation finishes the host
 * after starting the next activity.
 */
package app.mynumber.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.account.util.CryptoUtil;
import app.account.util.PrefsUtil;
import app.state.AppReset;
import app.web.model.Session;
import app.document.model.DocumentSession;
import jp.co.solsanex.common.dialog.MessageDialogFragment;
import jp.co.solsanex.mynumber.activity.BaseActivity2;
import jp.co.solsanex.mynumber.activity.InitialActivity;
import jp.co.solsanex.mynumber.activity.MainMyNumberActivity;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;

public class HomeMyNumberFragment extends Fragment {

	/**
	 * Shared by both button listeners, so a tap on either one blocks the other until the delayed
	 * reset runs on the main looper.
	 */
	private boolean clickBlocked = false;

	/**
	 * Returns true and blocks further clicks for 500 ms, or false while blocked. For example, with
	 * taps at 0 ms, 300 ms and 600 ms, the first and third go through and the second is ignored.
	 */
	private boolean tryClick() {
		if (clickBlocked) {
			return false;
		}
		clickBlocked = true;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				clickBlocked = false;
			}
		}, 500);
		return true;
	}

	/**
	 * The arguments bundle is empty, and nothing in this class reads arguments.
	 */
	public static Fragment newInstance() {
		Fragment fragment = new HomeMyNumberFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_home_mynumber, container, false);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		// The cast throws ClassCastException unless getActivity() returns a MainMyNumberActivity.
		final Activity activity = (MainMyNumberActivity) getActivity();

		// The getter calls' return values are discarded. The sequence clears DocumentSession,
		// Session and AppReset and re-runs initSession on both base activities, so every start of
		// this screen begins from reset state.
		BaseActivity.getSession();
		DocumentSession.clearInstance();
		BaseActivity.initSession();
		BaseActivity2.getSession();
		Session.clearInstance();
		BaseActivity2.initSession();
		jp.co.solsanex.changeprocedure.activity.BaseActivity.getState();
		AppReset.clearInstance();

		// These views are looked up in the host activity's layout, not in frg_home_mynumber, so
		// they must exist in MainMyNumberActivity's view tree.
		TextView txtHeadTitle = activity.findViewById(R.id.txtHeadTitle);
		txtHeadTitle.setText(getString(R.string.head_title_ID_0_5));
		txtHeadTitle.setVisibility(View.VISIBLE);

		activity.findViewById(R.id.btnHeadBack).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.btnGuidance).setOnClickListener(guidanceClickListener);
		activity.findViewById(R.id.btnMyNumber).setOnClickListener(myNumberClickListener);
	}

	View.OnClickListener guidanceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Activity activity = getActivity();
			if (!tryClick()) {
				return;
			}
			Intent intent = new Intent(activity, InitialActivity.class);
			intent.putExtra("TO_GUIDANCE", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);

			// Finishing after startActivity removes this host from the back stack, so Back from
			// InitialActivity does not return here.
			getActivity().finish();
		}
	};

	View.OnClickListener myNumberClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Activity activity = getActivity();
			if (!tryClick()) {
				return;
			}
			// When the preference is true, navigation waits for the dialog's OK. When it is false,
			// InitialActivity opens immediately.
			if (PrefsUtil.getBooleanPref(activity, "myNumberGuidanceFlg")) {
				HomeMyNumberFragment.this.showInitialGuidanceDialog();
			} else {
				Intent intent = new Intent(activity, InitialActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(intent);

				getActivity().finish();
			}
		}
	};

	private void showInitialGuidanceDialog() {
		final MainMyNumberActivity mainActivity = (MainMyNumberActivity) getActivity();

		// ID_0_5_dlg_init_guidance
		final MessageDialogFragment dialog = MessageDialogFragment.newInstance(
				getString(R.string.ID_0_5_dlg_init_guidance_title),
				getString(R.string.ID_0_5_dlg_init_guidance_msg),
				1,
				false);
		dialog.setOkListener(new MessageDialogFragment.OkListener() {
			@Override
			public void onOk() {
				// Writing false here means later taps skip the dialog and take the direct branch.
				PrefsUtil.putBooleanPref(mainActivity, "myNumberGuidanceFlg", false);

				CryptoUtil.ensureEncPassKey(mainActivity);

				Intent intent = new Intent(mainActivity, InitialActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mainActivity.startActivity(intent);

				dialog.dismiss();

				// Dismissing before finishing closes the dialog while its host activity is still
				// alive.
				getActivity().finish();
			}
		});
		mainActivity.showDialog(dialog, "CustomDialogFragment");
	}
}
