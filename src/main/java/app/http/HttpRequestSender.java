/*
 * Sends HTTP requests through HttpURLConnection and returns the response body as one string,
 * either by a plain GET or by a POST whose body is built from a map by encodeParams. Any reply
 * other than 200 becomes a StatusException, and connection failures map to numeric StatusException
 * codes. Each method closes its connection and reader in finally and only logs errors from that
 * cleanup.
 */
package app.http;

import android.app.Activity;
import android.text.TextUtils;

import app.error.RequestException;
import app.error.StatusException;
import app.util.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

public class HttpRequestSender extends BaseHttpClient {

    private static final String TAG = "b";

    public HttpRequestSender(Activity activity) {
        super();
    }

    /**
     * Builds a key=value&key=value string. Entries with a null or empty value are skipped, keys
     * are appended as given, and values are URL-encoded as UTF-8, in the map's iteration order.
     * For {a="x y", b=""} the result is "a=x+y", and a null or empty map gives "".
     */
    private String encodeParams(Map<String, String> params)
            throws UnsupportedEncodingException {
        StringBuffer paramBody = new StringBuffer();
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {

                if (TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }

                // An ampersand goes in only once something has been written, so skipped entries
                // never leave a leading or doubled separator.
                if (!TextUtils.isEmpty(paramBody.toString())) {
                    paramBody.append("&");
                }

                paramBody.append(entry.getKey());
                paramBody.append("=");
                paramBody.append(URLEncoder.encode(entry.getValue(), "UTF-8"));

            }

            return paramBody.toString();
        }

        return "";
    }

    /**
     * Issues a GET with 60-second connect and read timeouts. Because readLine drops line
     * terminators and lines are appended directly, the returned body has its line breaks removed.
     */
    @Override
    protected String loadBody(String url) {

        StringBuffer responseBody = new StringBuffer();
        String line = "";
        HttpURLConnection conn = null;
        BufferedReader in = null;
        try {
            conn = (HttpURLConnection) (new URL(url))
                    .openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setReadTimeout(60000);
            conn.setConnectTimeout(60000);

            conn.connect();
            int status = conn.getResponseCode();

            // Any status other than 200, including other 2xx codes, is raised as code 999 with the
            // status in the message.
            if (HttpURLConnection.HTTP_OK != status) {
                throw new StatusException("Http Status Code:" + status, 999);
            }

            in = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));

            while ((line = in.readLine()) != null) {

                responseBody.append(line);
            }
        } catch (MalformedURLException e) {
            // A badly formed URL maps to 901, and other I/O failures map to 900.
            throw new StatusException(901);
        } catch (IOException e) {
            throw new StatusException(900);
        } finally {
            // Cleanup errors are only logged, so a failing close does not replace the body being
            // returned or an exception already thrown.
            try {
                if (conn != null) {
                    conn.disconnect();
                }

                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                Logger.logError(TAG, e);
            }
        }

        return responseBody.toString();

    }

    /**
     * Posts the encoded map as the request body with fixed 60-second timeouts and reads the reply
     * the same way loadBody does.
     */
    @Override
    protected String loadBodyWithHeaders(String url, Map<String, String> headers) {
        BufferedReader rd = null;
        StringBuffer resultBuf = new StringBuffer();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)new URL(url).openConnection();
            // Output must be enabled before getOutputStream can be used to write the body.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);

            String paramBody = encodeParams(headers);
            // When every value is empty, no body is written and the POST goes out with no payload.
            if (!TextUtils.isEmpty(paramBody)) {
                DataOutputStream localDataOutputStream = new DataOutputStream(connection.getOutputStream());
                localDataOutputStream.writeBytes(paramBody);
                localDataOutputStream.flush();
                localDataOutputStream.close();
            }

            // Writing the body has already opened the connection, so this call matters only when
            // nothing was written.
            connection.connect();

            int status = connection.getResponseCode();

            if (HttpURLConnection.HTTP_OK != status) {
                throw new StatusException("Http Status Code:" + status, 999);
            }

            rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            String line = "";
            while ((line = rd.readLine()) != null) {
                resultBuf.append(line);
            }

        } catch (SocketTimeoutException ex) {
            // Timeouts and TLS handshake failures map to 901; bad URLs, encoding, protocol and
            // unknown-host errors map to 900.
            throw new StatusException(901);
        } catch (SSLHandshakeException ex) {
            throw new StatusException(901);
        } catch (MalformedURLException ex) {
            throw new StatusException(900);
        } catch (UnsupportedEncodingException ex) {
            throw new StatusException(900);
        } catch (ProtocolException ex) {
            throw new StatusException(900);
        } catch (UnknownHostException ex) {
            throw new StatusException(900);
        } catch (StatusException ex) {
            // The non-200 StatusException is passed on unchanged here, so the generic Exception
            // branch below does not wrap it.
            throw ex;
        } catch (Exception ex) {
            // Any other failure, including other I/O errors while writing or reading, is wrapped
            // in a RequestException instead of being given a code.
            throw new RequestException(ex);
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }

                if (rd != null) {
                    rd.close();
                }
            } catch (IOException ex) {
                Logger.logError(TAG, ex);
            }
        }

        return resultBuf.toString();
    }

    /**
     * Follows the same POST flow as loadBodyWithHeaders, but the timeouts arrive in seconds and
     * are converted to milliseconds; for example, connectTimeout 15 becomes 15000 ms. A value of 0
     * means no timeout, and a negative value makes the setter throw IllegalArgumentException,
     * which the generic branch wraps in a RequestException.
     */
    @Override
    protected String loadBodyWithTimeouts(String url, Map<String, String> headers,
                                          int connectTimeout, int readTimeout) {

        BufferedReader rd = null;
        StringBuffer resultBuf = new StringBuffer();
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();

            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setReadTimeout(readTimeout * 1000);
            connection.setConnectTimeout(connectTimeout * 1000);

            String paramBody = encodeParams(headers);
            if (!TextUtils.isEmpty(paramBody)) {
                DataOutputStream localDataOutputStream = new DataOutputStream(connection.getOutputStream());
                localDataOutputStream.writeBytes(paramBody);
                localDataOutputStream.flush();
                localDataOutputStream.close();
            }

            connection.connect();

            int status = connection.getResponseCode();

            if (HttpURLConnection.HTTP_OK != status) {
                throw new StatusException("Http Status Code:" + status, 999);
            }

            rd = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));

            String line = "";
            while ((line = rd.readLine()) != null) {
                resultBuf.append(line);
            }

        } catch (SocketTimeoutException ex) {
            throw new StatusException(901);
        } catch (SSLHandshakeException ex) {
            throw new StatusException(901);
        } catch (MalformedURLException ex) {
            throw new StatusException(900);
        } catch (UnsupportedEncodingException ex) {
            throw new StatusException(900);
        } catch (ProtocolException ex) {
            throw new StatusException(900);
        } catch (UnknownHostException ex) {
            throw new StatusException(900);
        } catch (StatusException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new RequestException(ex);
        } finally {
            try {
                if (null != connection) {
                    connection.disconnect();
                }

                if (rd != null) {
                    rd.close();
                }
            } catch (IOException ex) {
                Logger.logError(TAG, ex);
            }
        }

        return resultBuf.toString();
    }
}
