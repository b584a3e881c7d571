/*
 * Looks up addresses by postal code on a background thread. It signs the request with a token and
 * a timestamp, posts it, and passes a 200 reply body through the given Api parser. The task
 * returns the parser's result, and it returns null when the status is not 200 or when sending or
 * parsing throws.
 */
package app.address;

import app.api.Api;
import app.api.ProgressTask;
import app.error.RequestException;
import app.error.StatusException;
import app.http.BaseHttpClient;
import app.http.BaseHttpClient.HttpResponse;
import app.http.HttpRequestSender;
import app.util.ResponseDecoder;

import jp.co.dalsanor.page_3a.activity.BaseFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class AddressTask extends ProgressTask
{
    private Map<String, String> zipParams;

    public AddressTask(BaseFragmentActivity activity, Api api, ResultListener listener,
                       Map<String, String> params, boolean showProgress)
    {
        super(api, activity, listener, showProgress);
        zipParams = params;
    }

    @Override
    protected app.api.ApiResponse doInBackground(Object o)
    {
        BaseHttpClient client = new HttpRequestSender(activity);
        Date requestDate = new Date();
        String mode = "address_search";
        // The timestamp has fourteen digits, from the year down to the second. It is hashed into
        // the token and also sent as token_date, and both come from the same Date so that they
        // match.
        String dateStr =
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN).format(requestDate);
        // token built from the request mode, timestamp and service name
        String token = ResponseDecoder.sha256Hex(mode + dateStr + "shotodoke");

        // Only zip1 and zip2 are taken from the caller's map; a key the map lacks is put as a null
        // value.
        Map<String, String> params = new HashMap<>();
        params.put("zip1", zipParams.get("zip1"));
        params.put("zip2", zipParams.get("zip2"));
        params.put("token_key", token);
        params.put("token_date", dateStr);

        HttpResponse response;
        try {
            response = client.fetchWithHeadersAndAuth("https://kouza.www.host.example/api/shotodoke/address_search.php", params,
                    "API_USER_ID", "API_PASSWORD");
            // Any status other than 200 ends the task with null before the parser sees the body.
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
