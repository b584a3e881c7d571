/*
 * Runs an Api call off the main thread and reports its response to a ResultListener, with an
 * optional progress dialog. onPreExecute removes any leftover dialog tagged
 * "ProgressDialogFragment" and shows a new one. doInBackground calls send, fetch and response in
 * turn. onPostExecute, or onCancelled after a cancel, removes the dialog, and both do nothing when
 * the activity is null.
 */
package app.api;

import app.dialog2.ProgressDialogFragment;
import app.web.AppLinkUtils;
import app.web.BackgroundTask;
import jp.co.dalsanor.page_3a.activity.BaseFragmentActivity;

import org.json.JSONException;

public class ProgressTask extends BackgroundTask {
	public interface ResultListener {
		void onResult(ApiResponse response);
	}

	// ----- インスタンスフィールド ---------------------------------
	
	private ResultListener listener;
	private boolean showProgress = true;
	/**
	 * Only the five-argument constructor can clear this; otherwise the full-screen dialog is used.
	 */
	private boolean fullScreen = true;
	
	protected Api api;
	protected BaseFragmentActivity activity;
	/**
	 * Kept in a field so onPostExecute and onCancelled can remove the same dialog that
	 * onPreExecute showed.
	 */
	private ProgressDialogFragment dialog;
	
	// ----- インスタンスメソッド -----------------------------------

	public ProgressTask(Api api, BaseFragmentActivity act, ResultListener lsn, boolean prg) {
		super();
		this.api = api;
		this.activity = act;
		this.listener = lsn;
		this.showProgress = prg;
	}

	public ProgressTask(Api api, BaseFragmentActivity act, ResultListener lsn, boolean prg, boolean full) {
		super();
		this.api = api;
		this.activity = act;
		this.listener = lsn;
		this.showProgress = prg;
		this.fullScreen = full;
	}

	@Override
	protected Object doInBackground(Object p) {

		// サーバ側送信処理
		Object data = new Object();
		api.send(data);

		// サーバ側待ち受け処理
		try {
			api.fetch();
			return api.response();
		} catch (JSONException e) {
			// A JSONException from fetch yields null, which the listener then receives as its
			// response.
			return null;
		}
	}


	@Override
	protected void onCancelled() {
		if (AppLinkUtils.isNull(activity))
			return;

		activity.removeFragment(dialog);
	}


	@Override
	protected synchronized void onPostExecute(Object r) {
		super.onPostExecute(r);
		
		if (AppLinkUtils.isNull(activity))
			return;
		
		// The listener runs before the dialog is removed.
		listener.onResult((ApiResponse)r);
		activity.removeFragment(dialog);
	}

	@Override
	protected synchronized void onPreExecute() {
		if (showProgress) {
			// 前回のプログレスダイアログが残っていれば除去する
			if (!AppLinkUtils.isNull(activity.findFragment("ProgressDialogFragment")))
				activity.removeFragment(activity.findFragment("ProgressDialogFragment"));
			
			dialog = fullScreen ? ProgressDialogFragment.create() : ProgressDialogFragment.createDimmable(false);
			activity.showFragment(dialog, "ProgressDialogFragment");
		}
	}
}
