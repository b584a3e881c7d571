package jp.co.solsanex.common.net;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.error.RequestException;
import app.http.BaseHttpClient;
import app.http.HttpRequestSender;
import app.net.model.MultipartBody;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's HTTP calls. Each one blocks, so it is called from a background task, and each returns
 * null when the exchange fails or the status is not 200.
 * The boolean of fetchResponse, httpGetText and httpGetLines is true for every https URL and false
 * for the plain http one; the connection follows the URL's scheme either way.
 */
public class HttpFetcher {

    private static final int TIMEOUT_SECONDS = 60;

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build();

    /**
     * POSTs the params as an application/x-www-form-urlencoded body and returns the response body.
     */
    public static String fetchResponse(String url, Map<String, String> params, boolean secure, Activity activity) {
        BaseHttpClient.HttpResponse response;
        try {
            response = new HttpRequestSender(activity).fetchWithHeadersAndAuth(url, params, null, null);
        } catch (RequestException e) {
            return null;
        }
        if (response.statusCode != 200) {
            return null;
        }
        return response.body;
    }

    /**
     * POSTs the multipart body and returns the response body.
     */
    public static String postRequest(String url, MultipartBody body, Activity activity) {
        Request request = new Request.Builder().url(url).post(body.build()).build();
        return execute(request);
    }

    /**
     * GETs the URL and returns the body as it came.
     */
    public static String httpGetText(String url, boolean secure) {
        return execute(new Request.Builder().url(url).get().build());
    }

    /**
     * GETs the URL and returns the body's lines without their line terminators.
     */
    public static List<String> httpGetLines(String url, boolean secure) {
        String text = httpGetText(url, secure);
        if (text == null) {
            return null;
        }
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new StringReader(text));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            return null;
        }
        return lines;
    }

    private static String execute(Request request) {
        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (response.code() != 200 || response.body() == null) {
                return null;
            }
            return response.body().string();
        } catch (IOException e) {
            return null;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
