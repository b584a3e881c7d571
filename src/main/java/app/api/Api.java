/*
 * Server call contract that ProgressTask drives as send, fetch, then response.
 */
package app.api;

import org.json.JSONException;

public interface Api {

	void send(Object p);
	void fetch() throws JSONException;
	ApiResponse response();
}
