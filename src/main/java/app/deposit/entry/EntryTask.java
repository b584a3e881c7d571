/*
 * Posts a multipart deposit entry on a background thread and runs the returned text through the
 * given Api parser. A null reply, or any caught status, request or JSON exception, yields null,
 * because result is assigned only after fetch succeeds.
 */
package app.deposit.entry;

import app.api.Api;
import app.api.ApiResponse;
import app.api.ProgressTask;
import app.error.RequestException;
import app.error.StatusException;
import app.net.model.MultipartBody;

import jp.co.dalsanor.page_3a.activity.BaseFragmentActivity;
import jp.co.solsanex.common.net.HttpFetcher;

import org.json.JSONException;

public class EntryTask extends ProgressTask
{
    private MultipartBody params;

    public EntryTask(BaseFragmentActivity activity, Api api, ResultListener listener,
                     MultipartBody params, boolean showProgress)
    {
        super(api, activity, listener, showProgress);
        this.params = params;
    }

    @Override
    protected ApiResponse doInBackground(Object o)
    {
        ApiResponse result = null;
        try
        {
            String response = HttpFetcher.postRequest("https://kouza.www.host.example/api/shotodoke/entry.php",
                    this.params, activity);
            // A null reply stops here, but an empty one still goes on to the parser.
            if (response == null) return null;

            api.send(response);
            api.fetch();

            result = api.response();
        }
        catch (StatusException | RequestException | JSONException e) {
            // When fetch threw, result is still null here, because the assignment after it was
            // never reached.
            return result;
        }
        return result;
    }
}
