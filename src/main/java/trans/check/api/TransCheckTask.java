/*
 * Runs the transaction-check request as a ProgressTask. In the background it posts the stored
 * parameters with credentials to a fixed endpoint, passes the body to the Api through send and
 * then fetch, and returns api.response(). A non-200 status, StatusException, RequestException or
 * JSONException each returns null instead of a response. The static helpers build the ordered
 * parameter map and turn a map into a JSONObject.
 */
package trans.check.api;

import app.api.Api;
import app.api.ApiResponse;
import app.api.ProgressTask;
import app.error.RequestException;
import app.error.StatusException;
import app.http.BaseHttpClient;
import app.http.HttpRequestSender;

import jp.co.dalsanor.page_3a.activity.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  取引内容確認 API 実行タスククラス
 *
 */
public class TransCheckTask extends ProgressTask {
	
	private Map<String, String> params;
	public TransCheckTask(
			BaseFragmentActivity activity, Api api, ResultListener listener,
			Map<String, String> params, boolean showProgress) {
		super(api, activity, listener, showProgress);
		this.params = params;
	}
	
	@Override
	protected ApiResponse doInBackground(Object param) {
		BaseHttpClient client = new HttpRequestSender(activity);
		try {
			BaseHttpClient.HttpResponse response = 
					client.fetchWithHeadersAndAuth(
						"https://verify.bank.example/D3627/Api/trans_check_api/", 
						this.params, "YOUR_API_USER", "YOUR_API_PASSWORD");
			// Only status 200 counts as success; any other code, for example 204, returns null
			// before the body is parsed.
			if (response.statusCode != 200) {
				return null;
			}
			// send must come before fetch, because fetch reads the body that send stores.
			api.send(response.body);
			api.fetch();
		} catch (StatusException e) {
			return null;
		} catch (RequestException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
		return api.response();			
	}
	
	/**
	 * リクエストパラメータのリストを生成します。
	 * @param cipher 暗号データ
	 * @param requestDate リクエスト日時
	 * @param uniqueKey ユニークキー
	 * @param customerId カスタマーID
	 * @return リクエストパラメータリスト
	 */
	public static LinkedHashMap<String, String> buildRequestParams(
			String cipher, String requestDate, String uniqueKey, String customerId) {
		
		// LinkedHashMap keeps insertion order, so iterating this map yields cipher, cnumber,
		// requestdate, uniquekey, customerid and platformkb in that order.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("cipher", 		cipher);										// 暗号データ
		params.put("cnumber", 		"D3627");										// 照会番号
		params.put("requestdate", 	requestDate);									// 送信日時
		params.put("uniquekey",		uniqueKey);										// ユニークキー
		params.put("customerid",	customerId);									// カスタマーＩＤ
		// cnumber and platformkb are fixed values; the other four entries come from the arguments.
		params.put("platformkb", "3");												// プラットフォーム区分
		
		return params;
	}

	/**
	 * 取引内容確認APIパラメータのJSON文字列を生成します。
	 * @param params リクエストパラメータ
	 * @return JSON文字列
	 */
	public static JSONObject toJson(HashMap<String, String> params) {
		
		// Any HashMap is accepted, including the LinkedHashMap built by buildRequestParams.
		JSONObject json = new JSONObject();
		for (Map.Entry<String, String> entry: params.entrySet()) {
	        try {
				json.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				// A single failed put makes the whole method return null instead of a partly
				// filled object.
				return null;
			}
	    }
		
		return json;
	}
	
	/**
	 * リクエストキー
	 */
	public static final ArrayList<String> requestKeys = new ArrayList<String>(Arrays.asList(
		"cipher",							// 暗号データ
		"uniquekey",		// ユニークキー
		"customerid"		// カスタマーID
	));
}
