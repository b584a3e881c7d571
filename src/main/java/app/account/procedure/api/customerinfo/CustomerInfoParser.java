/*
 * Decodes the customer info check reply. send stores the raw body, and fetch parses it, decrypts
 * it with ResponseDecoder and reads its result into a CustomerInfoResult. send must come before
 * fetch, and both getters return null until a fetch succeeds.
 */
package app.account.procedure.api.customerinfo;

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

    /**
     * Reply fields handed to ResponseDecoder.decryptWithResponseDate together with the parsed
     * reply.
     */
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
        JSONObject json = ResponseDecoder.decryptWithResponseDate(obj, responseKeys);
        // Turns a null from the decoder into JSONException, which AuthTask.post catches and
        // answers with null.
        if (json == null) throw new JSONException("decrypt failed");
        parsedResponse = json;

        CustomerInfoResult info = new CustomerInfoResult();
        // A missing or JSON-null result leaves the default empty string.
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
