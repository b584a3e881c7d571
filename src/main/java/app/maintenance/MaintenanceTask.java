/*
 * Fetches the maintenance status on a background thread without request parameters, passes a 200
 * body to the given Api parser and returns its result. Unlike the other tasks, it forwards a
 * showError flag to ProgressTask; a non-200 status or any caught exception returns null.
 */
package app.maintenance;

import app.api.Api;
import app.api.ApiResponse;
import app.api.ProgressTask;
import app.error.RequestException;
import app.error.StatusException;
import app.http.BaseHttpClient;
import app.http.BaseHttpClient.HttpResponse;
import app.http.HttpRequestSender;

import jp.co.dalsanor.page_3a.activity.BaseFragmentActivity;

import org.json.JSONException;

public class MaintenanceTask extends ProgressTask
{
    public MaintenanceTask(BaseFragmentActivity activity, Api api, ResultListener listener,
                           boolean showProgress, boolean showError)
    {
        super(api, activity, listener, showProgress, showError);
    }

    @Override
    protected ApiResponse doInBackground(Object o)
    {
        BaseHttpClient client = new HttpRequestSender(activity);
        try
        {
            HttpResponse response =
                    client.fetch("https://kouza.www.host.example/api/mhir/maintenance.php", "API_USER_ID", "API_PASSWORD");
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
