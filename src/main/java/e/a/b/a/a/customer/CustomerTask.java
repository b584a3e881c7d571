/*
 * Posts login parameters in the background. buildRequest assembles the field map and the caller
 * hands it to the constructor. doInBackground then sends the stored map to the login endpoint
 * through AuthTask.post, together with the activity and the Api.
 */
package e.a.b.a.a.customer;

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
 * Sends the customer (login) request with the CIF number of the authenticated customer.
 */
public class CustomerTask extends ProgressTask {

    /**
     * Kept as given; doInBackground sends exactly this map.
     */
    private Map<String, String> params;

    /**
     * Request fields sent encrypted.
     */
    public static final ArrayList<String> requestKeys = new ArrayList<String>(Arrays.asList(
            "cipher",
            "uniquekey",
            "cifnumber"
    ));

    public CustomerTask(BaseFragmentActivity activity, Api api, ResultListener listener,
                        Map<String, String> params, boolean showProgress) {
        super(api, activity, listener, showProgress);
        this.params = params;
    }

    public static HashMap<String, String> buildRequest(String cipher, String uniqueKey, String cifNumber,
                                                       String requestDate, String aesKey) {
        // LinkedHashMap keeps insertion order, so the fields are iterated in the order they are
        // put here; it is returned under its HashMap supertype.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cipher", cipher);
        params.put("uniquekey", uniqueKey);
        params.put("cifnumber", cifNumber);
        params.put("requestdate", requestDate);
        params.put("aes_key", aesKey);
        // platformkb is always "3"; only the other five values come from the arguments.
        params.put("platformkb", "3");
        return params;
    }

    public static JSONObject toJson(HashMap<String, String> params) {
        // Delegates to AuthTask.toJson, so both tasks serialise their maps through the same
        // method.
        return AuthTask.toJson(params);
    }

    @Override
    protected ApiResponse doInBackground(Object param) {
        return AuthTask.post(activity, api, "https://kouza.www.host.example/api/shotodoke/login.php", this.params, "API_USER_ID", "API_PASSWORD");
    }
}
