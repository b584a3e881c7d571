/*
 * Handles the next button on the read-result screen. It first has the fragment copy checked values
 * into the form, then picks where to go. For entry_work at a special company with a consent flag,
 * it opens ConsentCameraActivity with request code 4. If the session reports changes, it first
 * shows a dialog handled by NextButtonOptionListener. Otherwise an entry_work application with the
 * account flag goes to ExistAccountFragment, and every other case goes to PersonInfoFragment.
 */
package app.openaccount.fragment;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.openaccount.dialog.OptionDialogFragment;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.ConsentCameraActivity;

/**
 * <p>NextButtonListenerクラスの概要.</p>
 * <p>ボタンが押されたときの処理を行う。</p>
 */
class NextButtonListener implements View.OnClickListener {

	/** 読取結果フラグメント. */
	final CardReadResultFragment f;
	/** 呼び出し元アクティビティ. */
	final BaseActivity activity;
	
	/**
	 * <p>コンストラクター.</p>
	 * @param frg CardReadResultFragment
	 * @param activity BaseActivity
	 */
	NextButtonListener(CardReadResultFragment frg, BaseActivity activity) {
		this.f = frg;
		this.activity = activity;
	}

	/** ボタンが押されたときの処理. */
	@Override
	public void onClick(View v) {
		// Runs before any branch, so the form entries are updated even when a dialog or the camera
		// follows.
		f.applyScannedData();

		Fragment nextFragment;
		Class<?> nextClass;
		if ("entry_work".equals(
				this.f.dataStore.getFormValue("conf_applyType"))) {
			if (activity.isSpecialCompany(f.dataStore)
					&& activity.hasConsentFlag(
							this.f.dataStore)) {
				// The dialog path returns early; its choices are handled by
				// NextButtonOptionListener, which reads this listener's fragment and activity
				// fields.
				if (this.f.dataStore.isUpdated()) {
					// 読取結果が変更されている場合は確認ダイアログを表示
					OptionDialogFragment dlg = OptionDialogFragment.newInstance(
							"", this.f.getString(R.string.ID_17_consent_reshot_msg)
							, 12);
					dlg.setListener(new NextButtonOptionListener(this));
					activity.showDialogWithTag(dlg, "SingleDialogFragment");
					return;
				}

				// ConsentCameraActivityへ
				Intent intent = new Intent(activity, ConsentCameraActivity.class);
				activity.startActivityForResult(intent, 4);
				return;
			}

			if (activity.hasAccountFlag(this.f.dataStore)) {
				nextFragment = ExistAccountFragment.newInstance();
				nextClass = ExistAccountFragment.class;
			} else {
				nextFragment = PersonInfoFragment.newInstance();
				nextClass = PersonInfoFragment.class;
			}
		} else {
			nextFragment = PersonInfoFragment.newInstance();
			nextClass = PersonInfoFragment.class;
		}
		activity.showFragmentWithTag(nextFragment, nextClass.getName(), true);
	}

}
