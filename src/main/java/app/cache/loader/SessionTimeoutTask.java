/*
 * Timer job that resets the shared session when it fires: it clears the form values, marks the
 * session submitted and not updated, and sets the retry count to zero.
 */
package app.cache.loader;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

import app.document.model.DocumentSession;
import jp.co.solsanex.openaccount.activity.BaseActivity;

public class SessionTimeoutTask extends TimerTask {

	private BaseActivity activity;
	private Handler handler = new Handler(Looper.getMainLooper());

	public SessionTimeoutTask(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		// TimerTask runs on the timer's own thread, so the reset is posted to the main looper to
		// run on the UI thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
			    if (activity != null) {
    				DocumentSession session = BaseActivity.getSession();
    				session.clearFormValues();
    				session.setSubmitted(true);
    				session.setUpdated(false);
    				session.setRetryCount(0);
    			}

			}
		});
	}
}
