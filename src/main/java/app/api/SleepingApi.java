/*
 * Api that sends nothing, waits half a second in fetch and returns a null response.
 */
package app.api;

public class SleepingApi implements Api {

	public SleepingApi() {
	}

	public void send(Object p) {
	}

	public void fetch() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public ApiResponse response() {
		return null;
	}
}
