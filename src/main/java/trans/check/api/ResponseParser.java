/*
 * Parses the transaction-check API reply. send stores the raw body, fetch decodes and decrypts it,
 * and response returns the stored result, so send must come before fetch. fetch parses the body as
 * JSON, derives a head and a key from its "responsedate" value, and decrypts only the fields named
 * in responseKeys. It keeps the decrypted object as parsedResponse and stores a CheckResult.
 */
package trans.check.api;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import app.api.Api;
import app.api.ApiResponse;

import app.util.ResponseDecoder;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser implements Api {
	
	private Object response;
	private Object parsedResponse;
	private ApiResponse result;
	public Object getParsedResponse() {
		return parsedResponse;
	}
	@Override
	public void send(Object response) {
		this.response = response;
	}
	public void setParsedResponse(Object parsedResponse) {
		this.parsedResponse = parsedResponse;
	}
	@Override
	public void fetch() throws JSONException {
		// If send was never called, response.toString() throws NullPointerException; a missing
		// "responsedate" field makes getString throw JSONException.
		JSONObject obj = new JSONObject(response.toString());
		String cipher = obj.getString("responsedate");
		String headAndKey = ResponseDecoder.hashWithPrefix(cipher);
		int responseKeySize = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E;
		// The head is the first responseKeySize characters of the hashed value and the key the
		// last responseKeySize characters; substring throws if the value is shorter than that
		// size.
		String head = headAndKey.substring(0, responseKeySize);
		String key = headAndKey.substring(headAndKey.length() - responseKeySize);
		// Only the field names in responseKeys are passed to decryptJsonFieldsCbc.
		JSONObject json = ResponseDecoder.decryptJsonFieldsCbc(obj, responseKeys, head, key);
		// A null from decryption is turned into a JSONException, so TransCheckTask's JSONException
		// catch handles it and returns null.
		if (json == null) throw new JSONException("decrypt failed");
		setParsedResponse(json);

		CheckResult result = new CheckResult();
		// 応答項目の読み取り（値は保持しない）
		if  (json.has("cnumber") && !json.isNull("cnumber")) {
			json.getString("cnumber");
		}
		if (json.has("responsedate") && !json.isNull("responsedate")) {
			json.getString("responsedate");
		}
		if (json.has("uniquekey") && !json.isNull("uniquekey")) {
			json.getString("uniquekey");
		}
		if  (json.has("checkresult") && !json.isNull("checkresult")) {
			json.getString("checkresult");
		}
		if  (json.has("checkdate") && !json.isNull("checkdate")) {
			json.getString("checkdate");
		}
		if  (json.has("errorcode") && !json.isNull("errorcode")) {
			json.getString("errorcode");
		}
		if  (json.has("errormessage") && !json.isNull("errormessage")) {
			json.getString("errormessage");
		}
		if   (json.has("authmethod") && !json.isNull("authmethod")) {
			json.getString("authmethod");
		}
		if  (json.has("secondpassorder") && !json.isNull("secondpassorder")) {
			json.getString("secondpassorder");
		}

		// result is assigned only after decryption succeeds; any earlier throw leaves the previous
		// result in place.
		this.result = result;
	}
	@Override
	public ApiResponse response() {
		return result;
	}
	
	// 応答キー
	private static ArrayList<String> responseKeys = new ArrayList<String>(
		Arrays.asList(
			"uniquekey",				// ユニークキー
			"authmethod",
			"secondpassorder")
	); 
}
