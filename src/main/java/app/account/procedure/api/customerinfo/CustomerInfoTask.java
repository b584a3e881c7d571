/*
 * Builds and sends the customer info check request. buildParams writes the same leading fixed
 * fields as AuthTask.buildRequest and then copies every value from the page. The task posts a
 * prepared map through AuthTask.post to the customer info endpoint, and toJson hands the work to
 * AuthTask.toJson.
 */
package app.account.procedure.api.customerinfo;

import app.account.procedure.api.auth.AuthTask;
import app.api.Api;
import app.api.ApiResponse;
import app.api.ProgressTask;

import jp.co.dalsanor.page_3a.activity.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the values entered on the page for the customer info check.
 */
public class CustomerInfoTask extends ProgressTask {

    private Map<String, String> params;

    /**
     * Request fields sent encrypted.
     */
    public static final ArrayList<String> requestKeys = new ArrayList<String>(Arrays.asList(
            "cipher",
            "uniquekey",
            "customerid"
    ));

    public CustomerInfoTask(BaseFragmentActivity activity, Api api, ResultListener listener,
                            Map<String, String> params, boolean showProgress) {
        super(api, activity, listener, showProgress);
        this.params = params;
    }

    /**
     * The fixed fields first, then every value the page sent (customerid already padded to 10).
     */
    public static LinkedHashMap<String, String> buildParams(Map<String, String> values, String cipher,
                                                            String uniqueKey, String requestDate) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cipher", cipher);
        params.put("cnumber", "D3627");
        params.put("requestdate", requestDate);
        params.put("uniquekey", uniqueKey);
        // putAll runs after the fixed fields, so a page value with the same key, such as cipher or
        // uniquekey, replaces the fixed value but keeps its earlier position. platformkb is put
        // afterwards, so its "3" always overrides any page value.
        params.putAll(values);
        params.put("platformkb", "3");
        return params;
    }

    public static JSONObject toJson(HashMap<String, String> params) {
        return AuthTask.toJson(params);
    }

    @Override
    protected ApiResponse doInBackground(Object param) {
        // Same transport and same user and password as AuthTask. A null result means a non-200
        // status or a failed request or parse.
        return AuthTask.post(activity, api, "https://verify.bank.example/D3627/Api/customer_info_api/", this.params, "YOUR_API_USER", "YOUR_API_PASSWORD");
    }
}
