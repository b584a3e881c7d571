/*
 * Turns a raw authentication response into an AuthResult. send stores the raw object, and fetch
 * parses it, decrypts it and fills the result. response and getParsed return what the last
 * successful fetch produced, so fetch must follow send.
 */
package e.a.b.a.a.auth;

import app.api.Api;
import app.api.ApiResponse;
import app.util.ResponseDecoder;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the customer authentication response: decrypts the fields in responseKeys with the key
 * taken from responsedate and copies the result into an AuthResult.
 */
public class AuthResponseParser implements Api {

    /**
     * uniquekey is decrypted here but never copied into the AuthResult; it stays readable only
     * through getParsed.
     */
    private static final ArrayList<String> responseKeys = new ArrayList<String>(Arrays.asList(
            "uniquekey",
            "cifnumber",
            "branchnumber",
            "accounttype",
            "accountnumber"
    ));

    private Object response;
    private Object parsed;
    private ApiResponse result;

    public Object getParsed() {
        return parsed;
    }

    @Override
    public void send(Object response) {
        this.response = response;
    }

    @Override
    public void fetch() throws JSONException {
        // A null response throws NullPointerException before parsing, and text that is not a JSON
        // object throws JSONException.
        JSONObject obj = new JSONObject(response.toString());
        JSONObject json = ResponseDecoder.decryptWithResponseDate(obj, responseKeys);
        // A failed decryption is reported as JSONException, so callers see one failure type for
        // bad text and bad decryption. parsed and result keep their earlier values.
        if (json == null) throw new JSONException("decrypt failed");
        parsed = json;

        // Each field is copied only when it is present and not JSON null. Absent fields keep the
        // defaults: "" for authResult and null for the rest. getString would throw on a missing
        // key.
        AuthResult auth = new AuthResult();
        if (json.has("authresult") && !json.isNull("authresult")) {
            auth.authResult = json.getString("authresult");
        }
        if (json.has("errorcode") && !json.isNull("errorcode")) {
            auth.errorCode = json.getString("errorcode");
        }
        if (json.has("errormessage") && !json.isNull("errormessage")) {
            auth.errorMessage = json.getString("errormessage");
        }
        if (json.has("cifnumber") && !json.isNull("cifnumber")) {
            auth.cifNumber = json.getString("cifnumber");
        }
        if (json.has("branchnumber") && !json.isNull("branchnumber")) {
            auth.branchNumber = json.getString("branchnumber");
        }
        if (json.has("accounttype") && !json.isNull("accounttype")) {
            auth.accountType = json.getString("accounttype");
        }
        if (json.has("accountnumber") && !json.isNull("accountnumber")) {
            auth.accountNumber = json.getString("accountnumber");
        }
        result = auth;
    }

    @Override
    public ApiResponse response() {
        return result;
    }
}
