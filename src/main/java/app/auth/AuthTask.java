/*
 * Sends an authentication request on a background thread and passes a 200 reply body through the
 * given Api parser. The task returns the parser's result, or null on a non-200 status or any
 * caught exception. The static helpers build an ordered field map for such a request and turn a
 * map into JSON.
 */
package app.auth;

import app.api.Api;
import app.api.ApiResponse;
import app.api.ProgressTask;
import app.error.RequestException;
import app.error.StatusException;
import app.http.BaseHttpClient;
import app.http.BaseHttpClient.HttpResponse;
import app.http.HttpRequestSender;

import jp.co.dalsanor.page_3a.activity.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthTask extends ProgressTask
{
    private Map<String, String> params;
    /**
     * Lists the field names counted as encrypted; of the keys that buildParams writes, cnumber,
     * requestdate, authmethod and platformkb are not among them.
     */
    public static final ArrayList<String> encryptedFields = new ArrayList<String>(
            Arrays.asList("cipher", "uniquekey", "customerid", "secondpass", "onetimepass",
                    "prevonetimepass")
    );

    public AuthTask(BaseFragmentActivity activity, Api api, ResultListener listener,
                    Map<String, String> params, boolean showProgress)
    {
        super(api, activity, listener, showProgress);
        this.params = params;
    }

    public static LinkedHashMap<String, String> buildParams(Map<String, String> params,
                                                            String cipher, String uniqueKey, String requestDate)
    {
        // A LinkedHashMap keeps insertion order, so the fields come out in exactly the order they
        // are put below.
        LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("cipher", cipher);
        fields.put("cnumber", "CLIENT_NUMBER");
        fields.put("requestdate", requestDate);
        fields.put("uniquekey", uniqueKey);
        fields.put("customerid", params.get("customerid"));
        fields.put("authmethod", params.get("authmethod"));

        // without a second password, the current and previous one-time passwords are sent
        String passKey = "secondpass";
        // Only one of the two shapes is written. For example, {secondpass=x} gives ... authmethod,
        // secondpass=x, platformkb=3, and {onetimepass=a, prevonetimepass=b} gives ... authmethod,
        // onetimepass=a, prevonetimepass=b, platformkb=3. Values are read from params as they are
        // and may be null.
        if (params.get("secondpass") == null)
        {
            fields.put("onetimepass", params.get("onetimepass"));
            passKey = "prevonetimepass";
        }
        fields.put(passKey, params.get(passKey));
        fields.put("platformkb", "3");
        return fields;
    }

    /**
     * Returns null rather than a partial object when any put throws; under org.json, putting a
     * null value leaves that key out.
     */
    public static JSONObject toJson(HashMap<String, String> params)
    {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> param : params.entrySet())
        {
            try
            {
                json.put(param.getKey(), param.getValue());
            }
            catch (JSONException e)
            {
                return null;
            }
        }
        return json;
    }

    @Override
    protected ApiResponse doInBackground(Object o)
    {
        BaseHttpClient client = new HttpRequestSender(activity);
        try
        {
            HttpResponse response =
                    client.fetchWithHeadersAndAuth("https://honninninsyou.www.host.example/CLIENT_NUMBER/Api/trans_auth_api/", this.params,
                            "AUTH_USER_ID", "AUTH_PASSWORD");
            // A non-200 status returns null before the parser sees the body.
            if (response.statusCode != 200) return null;

            api.send(response.body);
            api.fetch();
        }
        catch (StatusException | RequestException | JSONException e)
        {
            return null;
        }
        return api.response();
    }
}
