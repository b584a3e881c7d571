package app.account.procedure.api.customerinfo;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import app.api.Api;
import app.api.ApiResponse;
import app.util.ResponseDecoder;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the customer info check response. getResponse returns the decrypted JSON.
 */
public class CustomerInfoParser implements Api {

    private static final ArrayList<String> responseKeys = new ArrayList<String>(Arrays.asList(
            "uniquekey"
    ));

    private Object response;
    private Object parsedResponse;
    private ApiResponse result;

    public Object getResponse() {
        return parsedResponse;
    }

    @Override
    public void send(Object response) {
        this.response = response;
    }

    @Override
    public void fetch() throws JSONException {
        JSONObject obj = new JSONObject(response.toString());
        String keySource = ResponseDecoder.hashWithPrefix(obj.getString("responsedate"));
        int keySize = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E;
        String key = keySource.substring(0, keySize);
        String iv = keySource.substring(keySource.length() - keySize);
        JSONObject json = ResponseDecoder.encryptJsonFields(obj, responseKeys, key, iv);
        parsedResponse = json;

        CustomerInfoResult info = new CustomerInfoResult();
        if (json.has("result") && !json.isNull("result")) {
            info.result = json.getString("result");
        }
        result = info;
    }

    @Override
    public ApiResponse response() {
        return result;
    }
}
