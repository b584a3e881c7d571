/*
 * Parses a maintenance status reply into a MaintenanceResult, copying result, title and message
 * only when each is present and not null. send must come before fetch, and response returns null
 * until a fetch completes.
 */
package app.maintenance;

import app.api.Api;
import app.api.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintenanceParser implements Api
{
    private Object response;
    private ApiResponse result;

    @Override
    public void send(Object response)
    {
        this.response = response;
    }

    @Override
    public void fetch() throws JSONException
    {
        JSONObject json = new JSONObject(response.toString());
        MaintenanceResult maintenance = new MaintenanceResult();

        if (json.has("result") && !json.isNull("result"))
        {
            maintenance.result = json.getString("result");
        }
        if (json.has("title") && !json.isNull("title"))
        {
            maintenance.title = json.getString("title");
        }
        if (json.has("message") && !json.isNull("message"))
        {
            maintenance.message = json.getString("message");
        }
        result = maintenance;
    }

    @Override
    public ApiResponse response()
    {
        return result;
    }
}
