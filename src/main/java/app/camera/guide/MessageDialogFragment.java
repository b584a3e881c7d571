/*
 * Builds a custom-layout alert dialog whose title, message, button type and HTML flag pass through
 * the arguments Bundle, set by newInstance and read back in onCreateDialog. The button type
 * selects one of three setups: a home button that dismisses and reports onPositive, a close button
 * that only dismisses, or a yes/no pair that reports onPositive or onNegative. The caller sets a
 * DialogListener through setListener. That field is not kept in the arguments, so an instance the
 * system re-creates starts with a null listener, and the callbacks are then skipped.
 */
package app.camera.guide;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;

import jp.co.solsanex.openaccount.R;

/**
 * メッセージダイアログフラグメントクラス
 *
 */
public class MessageDialogFragment extends DialogFragment {

	/**
	 *  リスナーインターフェース
	 */
	public interface DialogListener {
		/**
		 * onPositive fires for types 1 and 9, and onNegative only from type 9's second button;
		 * type 2 calls neither.
		 */
		void onPositive();
		void onNegative();
	}

	/**
	 *  リスナー
	 */
	private DialogListener listener = null;

    /**
     * ダイアログ表示
     * @param title タイトル
     * @param message メッセージ
     * @param btnType ボタン種別
     * @param htmlFlg HTMLフラグ
     * @return フラグメントインスタンス
     */
	public static MessageDialogFragment newInstance(String title, String message,
			int btnType, boolean htmlFlg)
	{
		MessageDialogFragment fragment = new MessageDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putInt("btn_type", btnType);
		args.putBoolean("html_flg", htmlFlg);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * リスナー設定
	 * @param listener リスナー
	 */
	public void setListener(DialogListener listener) {
		this.listener = listener;
	}

	/**
	 * ダイアログ生成
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// 引数の取得（タイトルとメッセージのピックアップ。)
		String title = getArguments().getString("title");
		String message = getArguments().getString("message");
		int btnType = getArguments().getInt("btn_type");
		boolean htmlFlg = getArguments().getBoolean("html_flg");

		// レイアウトヘッダーにタイトルを表示
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialog = inflater.inflate(R.layout.frg_dlg_custom, null);
		TextView ttl = (TextView) dialog.findViewById(R.id.title);
		// The isEmpty check below would throw on a null title, so callers pass "" to hide the
		// title row; GONE also removes the space the row would take.
		ttl.setText(title);

		// タイトルが空文字の場合は非表示
		if (title.isEmpty()) {
			ttl.setVisibility(View.GONE);
		}

		// ダイアログボディにメッセージを表示（HTMLフラグがONの場合、HTMLタグを解析）
		TextView msg = (TextView) dialog.findViewById(R.id.msg);
		if (htmlFlg) {
			// Flag 0 is HtmlCompat.FROM_HTML_MODE_LEGACY, which separates block-level elements
			// with blank lines.
			msg.setText(HtmlCompat.fromHtml(message, 0));
		} else {
			msg.setText(message);
		}

		// A btnType other than 1, 2 or 9 matches no case below, leaving this button with its
		// layout text and no click listener.
		Button positiveBtn = (Button) dialog.findViewById(R.id.button);
		// ボタンタイプごとのボタン表示とリスナー設定
		switch (btnType) {
			// ホームボタンタイプ
			case 1:
				// In each case dismiss() runs before the listener, so the callback runs while the
				// dialog is already closing.
				positiveBtn.setText(getActivity().getString(R.string.btnHome));
				positiveBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// ダイアログを閉じる
						dismiss();
						if(listener != null) {
							listener.onPositive();
						}
					}
				});
				break;

			// 閉じるボタンタイプ
			case 2:
				positiveBtn.setText(getActivity().getString(R.string.btnClose));
				positiveBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// ダイアログを閉じる
						dismiss();
					}
				});
				break;

			// YES/NOボタンタイプ
			case 9:
				positiveBtn.setText(getActivity().getString(R.string.btnYes));
				positiveBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// ダイアログを閉じる
						dismiss();
						if(listener != null) {
							listener.onPositive();
						}
					}
				});

				// Only type 9 changes this second button and makes it visible; other types leave
				// it as the layout defines it.
				Button negativeBtn = (Button) dialog.findViewById(R.id.negativeBtn);
				negativeBtn.setText(getActivity().getString(R.string.btnNo));
				negativeBtn.setVisibility(View.VISIBLE);
				negativeBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// ダイアログを閉じる
						dismiss();
						if(listener != null) {
							listener.onNegative();
						}
					}
				});
				break;
		}

		AlertDialog.Builder builder =
				new AlertDialog.Builder(getActivity(), R.style.MaterialDesignAlertDialogStyle);
		// The view is attached with zero spacing and the window background is made transparent, so
		// the custom layout draws the whole visible frame.
		AlertDialog alertDialog = builder.create();
		// レイアウト設定
		alertDialog.setView(dialog, 0, 0, 0, 0);
		// ダイアログ背景を透明に
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// ダイアログ外部タップにより閉じる：無効
		alertDialog.setCancelable(false);
		// Taps outside the dialog do not close it.
		alertDialog.setCanceledOnTouchOutside(false);
		return alertDialog;
	}
}
