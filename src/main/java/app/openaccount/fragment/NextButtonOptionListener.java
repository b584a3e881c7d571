/*
 * Reacts to the re-shoot dialog shown by NextButtonListener, using that listener's activity and
 * fragment. Positive opens ConsentCameraActivity with request code 4, the same as the direct path.
 * Back chooses ExistAccountFragment or PersonInfoFragment by the account flag. Negative does
 * nothing.
 */
package app.openaccount.fragment;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.openaccount.dialog.OptionDialogFragment;
import jp.co.solsanex.openaccount.activity.ConsentCameraActivity;

/**
 * <p>NextButtonOptionListenerクラスの概要.</p>
 * <p>ダイアログで選択された時のイベント定義.</p>
 */
class NextButtonOptionListener implements OptionDialogFragment.OptionListener {

	/** ボタンのリスナ. */
	final NextButtonListener outer;

	/**
	 * <p>コンストラクター.</p>.
	 * @param next NextButtonListener
	 */
	NextButtonOptionListener(NextButtonListener next) {
		this.outer = next;
	}

	/** okを選択した場合. */
	@Override
	public void onPositive() {
		Intent intent = new Intent(outer.activity, ConsentCameraActivity.class);
		outer.activity.startActivityForResult(intent, 4);
	}

	/** キャンセル時の処理. */
	@Override
	public void onNegative() {
		// nop
	}

	/** 戻る選択時の処理. */
	@Override
	public void onBack() {

		Fragment nextFragment;
		Class<?> nextClass;
		// Same choice as the non-consent entry_work path in NextButtonListener, reading the
		// session through the outer listener's fragment.
		if (outer.activity.hasAccountFlag(this.outer.f.dataStore)) {
			nextFragment = ExistAccountFragment.newInstance();
			nextClass = ExistAccountFragment.class;
		} else {
			nextFragment = PersonInfoFragment.newInstance();
			nextClass = PersonInfoFragment.class;
		}
		outer.activity.showFragmentWithTag(nextFragment, nextClass.getName(), true);
	}
}
