/*
 * Parses the reply to a deposit entry post into an EntryResult. fetch treats an empty body as a
 * valid reply and stores a default EntryResult. Otherwise it parses the body as JSON and copies
 * result when present, and response returns the stored object.
 */
package app.deposit.entry;

import app.api.Api;
import app.api.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class EntryParser implements Api
{
    private Object response;
    private ApiResponse result;

    public Object getResponse()
    {
        return response;
    }

    @Override
    public void send(Object response)
    {
        this.response = response;
    }

    @Override
    public void fetch() throws JSONException
    {
        // This check comes before parsing because an empty body is not valid JSON and would throw
        // JSONException.
        if (response.toString().equals(""))
        {
            result = new EntryResult();
            return;
        }
        JSONObject json = new JSONObject(response.toString());
        EntryResult entry = new EntryResult();

        if (json.has("result") && !json.isNull("result"))
        {
            entry.result = json.getString("result");
        }
        if (json.has("error_code") && !json.isNull("error_code"))
        {
            String errorCode = json.getString("error_code");
        }
        if (json.has("error_message") && !json.isNull("error_message"))
        {
            String errorMessage = json.getString("error_message");
        }
        result = entry;
    }

    @Override
    public ApiResponse response()
    {
        return result;
    }
}
