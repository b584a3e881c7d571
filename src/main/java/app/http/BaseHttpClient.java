/*
 * Wraps three abstract body loaders in one shared pattern: optionally install credentials, load,
 * and report the outcome in an HttpResponse. A successful load gives status 200, and a
 * StatusException gives its code with a null body. A RequestException is logged and rethrown, and
 * other exceptions pass through. Subclasses supply the loaders.
 */
package app.http;

import android.net.Uri;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Map;

import app.error.RequestException;
import app.error.StatusException;
import app.util.Logger;

public abstract class BaseHttpClient {
    private static final String TAG = "a";

    public class HttpResponse {
        public String body;
        /**
         * Starts at -1. Every path that returns overwrites it, so -1 only comes back if a
         * StatusException carries it.
         */
        public int statusCode = -1;
    }

    protected abstract String loadBody(String url);

    public HttpResponse fetch(String url, final String user, final String pass) {
        HttpResponse response = new HttpResponse();
        try {
            // Installed only when both are non-null. Authenticator.setDefault is process-wide, so
            // earlier credentials stay in effect for later calls to their host without any.
            if (user != null && pass != null) {
                installAuthenticator(url, user, pass);
            }
            // The status is set only after the body loads, so a throw from loadBody never leaves
            // 200 behind.
            response.body = loadBody(url);
            response.statusCode = 200;
        } catch (StatusException e) {
            Logger.log(TAG, e);
            // For example, a loader throwing StatusException with code 404 yields a response with
            // statusCode 404 and body null.
            response.statusCode = e.getCode();
        } catch (RequestException e2) {
            Logger.log(TAG, e2);
            throw e2;
        }
        return response;
    }

    protected abstract String loadBodyWithTimeouts(String url, Map<String, String> headers, int valConnect, int valMax);

    public HttpResponse fetchWithTimeouts(String url, Map<String, String> headers, int valConnect, int valMax) {
        // Passes null credentials, so no authenticator is installed for this call.
        return fetchWithTimeoutsAndAuth(url, headers, valConnect, valMax, null, null);
    }

    public HttpResponse fetchWithTimeoutsAndAuth(String url, Map<String, String> headers, int valConnect, int valMax, final String user, final String pass) {
        HttpResponse response = new HttpResponse();
        try {
            if (user != null && pass != null) {
                installAuthenticator(url, user, pass);
            }
            response.body = loadBodyWithTimeouts(url, headers, valConnect, valMax);
            response.statusCode = 200;
        } catch (StatusException e) {
            Logger.log(TAG, e);
            response.statusCode = e.getCode();
        } catch (RequestException e2) {
            Logger.log(TAG, e2);
            throw e2;
        }
        return response;
    }

    protected abstract String loadBodyWithHeaders(String url, Map<String, String> headers);

    public HttpResponse fetchWithHeadersAndAuth(String url, Map<String, String> headers, final String user, final String pass) {
        HttpResponse response = new HttpResponse();
        try {
            if (user != null && pass != null) {
                installAuthenticator(url, user, pass);
            }
            response.body = loadBodyWithHeaders(url, headers);
            response.statusCode = 200;
        } catch (StatusException e) {
            Logger.log(TAG, e);
            response.statusCode = e.getCode();
        } catch (RequestException e2) {
            Logger.log(TAG, e2);
            throw e2;
        }
        return response;
    }

    private void installAuthenticator(String url, final String user, final String pass) {
        // For a URL without a host, such as a relative path, host is null and the installed
        // authenticator never supplies credentials.
        final String host = Uri.parse(url).getHost();
        // Replaces any default authenticator installed earlier in the process, so only the most
        // recent caller's credentials are ever offered.
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                // Only the host of the call that gave the credentials gets them. The password is
                // copied at each authentication request, not when the authenticator is installed.
                if (host == null || !host.equalsIgnoreCase(getRequestingHost())) {
                    return null;
                }
                return new PasswordAuthentication(user, pass.toCharArray());
            }
        });
    }
}
