/*
 * execute sets RUNNING and runs onPreExecute on the caller's thread. It then submits run to a new
 * executor that is shut down at once, so that executor's one thread ends after this task. run
 * posts the result to the main looper, where status returns to PENDING before onPostExecute, so
 * the same instance can run again. execute throws only while RUNNING, or in the short FINISHED
 * window before that post runs.
 */
package app.web;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * doInBackground を単一スレッドの Executor で実行し、結果をメインスレッドの onPostExecute に渡すタスクです。
 */
public abstract class BackgroundTask implements Runnable {

	public enum Status {
	    /**
	     * Indicates that the task is not running
	     */
	    PENDING,
	    /**
	     * Indicates that the task is running
	     */
	    RUNNING,
	    /**
	     * Indicates that {@link BackgroundTask#doInBackground(Object)} has finished.
	     */
	    FINISHED,
	}

	// ----- インスタンスフィールド ---------------------------------

	private volatile Status status = Status.PENDING;
	/**
	 * Volatile because cancel and the worker thread share it. It is checked after doInBackground
	 * and again in the posted Runnable, so a cancel at either point drops the result.
	 */
	private volatile boolean cancelled = false;
	private ExecutorService executor = null;

	private Handler handler = null;
	private Runnable postRunnable = null;
	private Future future = null;

	private Object input;

	// ----- インスタンスメソッド -----------------------------------


	protected abstract Object doInBackground(Object p);

	public final void cancel() {
		
		if (status == Status.PENDING)
            return;
		
		// Returning to PENDING lets the task be executed again after a cancel.
		status = Status.PENDING;
		cancelled = true;

		// cancel(true) interrupts the worker thread; doInBackground may still return, and run then
		// discards its result.
		if (!AppLinkUtils.isNull(future))
			future.cancel(true);
		
		if (!AppLinkUtils.isNull(handler)) {
			if (!AppLinkUtils.isNull(postRunnable))
				handler.removeCallbacks(postRunnable);
			handler = null;
		}

		onCancelled();
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	protected void onCancelled() { }
	protected void onPostExecute(Object r) { }
	protected void onPreExecute() { }

	public void execute(Object p) {
		if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
                default:
                    break;
            }
        }
		status = Status.RUNNING;
		cancelled = false;
		input = p;
		onPreExecute();
		executor = Executors.newSingleThreadExecutor();
		future = executor.submit(this);
		executor.shutdown();
	}

	@Override
	public void run() {
		Object result = doInBackground(input);
		if (cancelled)
			return;
		status = Status.FINISHED;
		
		handler = new Handler(Looper.getMainLooper());
		handler.post(postRunnable = new Runnable() {
			@Override
			public void run() {
				if (cancelled)
					return;
				status = Status.PENDING;
				onPostExecute(result);
			}
		});
	}
}
