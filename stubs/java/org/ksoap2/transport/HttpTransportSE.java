package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Small stand-in for the ksoap2 SOAP library, which this build can't obtain. It has only what the
 * app's three SOAP clients (IdReadSoapClient, OcrSoapClient, IdCardSoapClient) use: a SOAP 1.1
 * POST over HttpURLConnection (Content-Type text/xml, SOAPAction header) whose response body is
 * read into SoapObject / SoapPrimitive trees by {@link SoapSerializationEnvelope}.
 */
public class HttpTransportSE {

    /** Connect and read timeout used when none is given, in milliseconds. */
    private static final int DEFAULT_TIMEOUT = 20000;

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, DEFAULT_TIMEOUT);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Posts the envelope's request to the URL and reads the answer into the envelope. An HTTP 500
     * answer is read too (SOAP faults come with it); other non-2xx answers throw IOException.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope)
            throws IOException, XmlPullParserException {
        byte[] request = envelope.createRequestData();

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("Connection", "close");
            connection.setFixedLengthStreamingMode(request.length);

            OutputStream os = connection.getOutputStream();
            try {
                os.write(request);
                os.flush();
            } finally {
                os.close();
            }

            int status = connection.getResponseCode();
            InputStream is;
            if (status / 100 == 2) {
                is = connection.getInputStream();
            } else if (status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                is = connection.getErrorStream();
            } else {
                is = null;
            }
            if (is == null) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            try {
                envelope.parse(is);
            } finally {
                is.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
