/*
 * Runs a subclass's request and turns the outcome into a Response with a status code: a normal
 * return is marked 200, a StatusException yields a fresh Response whose body stays null and whose
 * code comes from the exception, and a RequestException is logged and rethrown.
 */
package app.http;

import app.error.RequestException;
import app.error.StatusException;
import app.net.model.MultipartBody;
import app.util.Logger;

public abstract class ApiRequestBase {

    private static final String TAG = "c";

    public class Response {
        public int statusCode;
        public String body;
    }

    protected abstract Response request(String url, MultipartBody mMultipartBody,
                                        int backGroundRequest, int defaultTimeout, String proxyUserName, String proxyPassword,
                                        String requestBodyTxt);

    public Response execute(String url, MultipartBody mMultipartBody,
                            int backGroundRequest, int defaultTimeout, String proxyUserName, String proxyPassword,
                            String requestBodyTxt) {

        Response response = new Response();

        try {
            response = request(url, mMultipartBody, backGroundRequest, defaultTimeout,
                    proxyUserName, proxyPassword, requestBodyTxt);

            // Overwrites any code the subclass set, so every normal return reads as 200.
            response.statusCode = 200;

        } catch (StatusException e) {
            Logger.logError(TAG, e);

            response.statusCode = e.getCode();
        } catch (RequestException e) {
            Logger.logError(TAG, e);
            throw e;
        }

        return response;
    }
}
