/*
 * Builds and sends the customer authentication request, then turns the reply into an ApiResponse.
 * buildRequest puts the fixed fields into an insertion-ordered map, followed by either the branch,
 * account type and account number or a zero-padded customer id, depending on authkind. toJson
 * copies such a map into a JSONObject. A task built with a prepared map posts it from
 * doInBackground through post, which gives the body to the given Api with send, then fetch, and
 * returns its response(). CustomerInfoTask reuses post and toJson.
 */
package app.account.procedure.api.auth;

import android.app.Activity;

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
 * Sends the customer authentication request of the change procedure (authkind C: branch, account
 * type and account number; authkind D: customer id) and parses the reply with the given Api.
 */
public class AuthTask extends ProgressTask {

    /**
     * Form fields that doInBackground posts. The constructor stores the caller's map itself.
     */
    private Map<String, String> params;

    /**
     * Request fields sent encrypted.
     */
    public static final ArrayList<String> requestKeys = new ArrayList<String>(Arrays.asList(
            "cipher",
            "uniquekey",
            "branchnumber",
            "accounttype",
            "accountnumber",
            "customerid"
    ));

    public AuthTask(BaseFragmentActivity activity, Api api, ResultListener listener,
                    Map<String, String> params, boolean showProgress) {
        super(api, activity, listener, showProgress);
        this.params = params;
    }

    public static HashMap<String, String> buildRequest(String authKind, Map<String, String> values,
                                                       String cipher, String uniqueKey, String requestDate) {
        // A LinkedHashMap keeps insertion order, so iterating the result, as toJson does, yields
        // the fields in the order they are put here.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cipher", cipher);
        params.put("cnumber", "D3627");
        params.put("requestdate", requestDate);
        params.put("uniquekey", uniqueKey);
        params.put("authkind", authKind);
        // Only the exact string "C" selects the account fields. Any other kind, null included,
        // sends the customer id instead, and an account value missing from values is put as null.
        if ("C".equals(authKind)) {
            params.put("branchnumber", values.get("branchnumber"));
            params.put("accounttype", values.get("accounttype"));
            params.put("accountnumber", values.get("accountnumber"));
        } else {
            // Left-pads the id to 10 characters and turns the padding spaces into zeros, so
            // "12345" becomes "0000012345". An id of 10 or more characters is kept as it is.
            params.put("customerid", String.format("%10s", values.get("customerid")).replace(" ", "0"));
        }
        params.put("platformkb", "3");
        return params;
    }

    /**
     * Copies the entries in the map's iteration order. If any put throws JSONException, the result
     * is null, not a partial object.
     */
    public static JSONObject toJson(HashMap<String, String> params) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                return null;
            }
        }
        return json;
    }

    @Override
    protected ApiResponse doInBackground(Object param) {
        // Posts the map given to the constructor to the authentication endpoint with the fixed
        // user and password.
        return post(activity, api, "https://verify.bank.example/D3627/Api/auth_api/", this.params, "YOUR_API_USER", "YOUR_API_PASSWORD");
    }

    /** Posts the form with Basic auth and reads the reply into the Api; null on any failure. */
    public static ApiResponse post(Activity activity, Api api, String url, Map<String, String> params,
                                   String user, String password) {
        BaseHttpClient client = new HttpRequestSender(activity);
        try {
            BaseHttpClient.HttpResponse response = client.fetchWithHeadersAndAuth(url, params, user, password);
            // Any status other than 200 returns null before the Api sees the body.
            if (response.statusCode != 200) {
                return null;
            }
            // send only stores the body and fetch does the parsing, as CustomerInfoParser shows.
            // So fetch must follow send before response() can return a result.
            api.send(response.body);
            api.fetch();
        } catch (StatusException | RequestException | JSONException e) {
            return null;
        }
        return api.response();
    }
}
