/*
 * Follows the same send, fetch and response sequence as the authentication parser, but the
 * decryption key comes from setAesKey, which must be called before fetch.
 */
package e.a.b.a.a.customer;

import app.api.Api;
import app.api.ApiResponse;
import app.util.ResponseDecoder;

import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the customer (login) response; the fields in responseKeys are decrypted with the AES key
 * the request was sent with.
 */
public class CustomerResponseParser implements Api {

    private static final ArrayList<String> responseKeys = new ArrayList<String>(Arrays.asList(
            "transaction_id"
    ));

    private Object response;
    private Object parsed;
    private String aesKey;
    private ApiResponse result;

    public Object getParsed() {
        return parsed;
    }

    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    @Override
    public void send(Object response) {
        this.response = response;
    }

    @Override
    public void fetch() throws JSONException {
        JSONObject obj = new JSONObject(response.toString());
        // The key is the first aesKey.length() bytes of aesKey in the platform encoding. With
        // ASCII text that is every byte, so 16 characters give a 128-bit key. A null aesKey throws
        // NullPointerException.
        SecretKeySpec key = new SecretKeySpec(aesKey.getBytes(), 0, aesKey.length(), "AES");
        JSONObject json = ResponseDecoder.decryptJsonFields(obj, responseKeys, key);
        // A failed decryption surfaces as JSONException and leaves parsed and result unchanged.
        if (json == null) throw new JSONException("decrypt failed");
        parsed = json;

        // Missing or JSON-null fields leave result at "" and transactionId at null.
        CustomerResult customer = new CustomerResult();
        if (json.has("result") && !json.isNull("result")) {
            customer.result = json.getString("result");
        }
        if (json.has("transaction_id") && !json.isNull("transaction_id")) {
            customer.transactionId = json.getString("transaction_id");
        }
        result = customer;
    }

    @Override
    public ApiResponse response() {
        return result;
    }
}
