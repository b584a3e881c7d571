/*
 * Parses an authentication reply whose uniquekey field arrives encrypted. fetch hashes
 * responsedate and takes equal-length slices from the start and the end of that hash. It passes
 * them to CBC decryption of the listed fields, keeps the decrypted JSON for getDecoded, and builds
 * an AuthResult from authresult. send must be called first; response returns null until a fetch
 * succeeds.
 */
package app.auth;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import app.api.Api;
import app.api.ApiResponse;
import app.util.ResponseDecoder;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthParser implements Api
{
    private static final ArrayList<String> encryptedKeys = new ArrayList<String>(
            Arrays.asList("uniquekey")
    );

    private Object response;
    private Object decoded;
    private ApiResponse result;

    public Object getDecoded()
    {
        return decoded;
    }

    @Override
    public void send(Object response)
    {
        this.response = response;
    }

    public void setDecoded(Object decoded)
    {
        this.decoded = decoded;
    }

    @Override
    public void fetch() throws JSONException
    {
        JSONObject json = new JSONObject(response.toString());
        // responsedate is required: getString throws JSONException when it is missing or null.
        String responseDate = ResponseDecoder.hashWithPrefix(json.getString("responsedate"));
        // the leading and trailing parts of the decoded response date are used to decrypt the fields
        int length = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E;
        // If the hash is shorter than length, substring throws StringIndexOutOfBoundsException.
        String start = responseDate.substring(0, length);
        String end = responseDate.substring(responseDate.length() - length);
        JSONObject decryptedResult = ResponseDecoder.decryptJsonFieldsCbc(json, encryptedKeys, start, end);
        // A null from the decoder becomes a JSONException, so callers that already catch
        // JSONException treat it as a parse failure; decoded and result then stay unchanged.
        if (decryptedResult == null) throw new JSONException("decrypt failed");
        setDecoded(decryptedResult);

        AuthResult auth = new AuthResult();

        if (decryptedResult.has("cnumber") && !decryptedResult.isNull("cnumber"))
        {
            String cnumber = decryptedResult.getString("cnumber");
        }
        if (decryptedResult.has("responsedate") && !decryptedResult.isNull("responsedate"))
        {
            String d = decryptedResult.getString("responsedate");
        }
        if (decryptedResult.has("uniquekey") && !decryptedResult.isNull("uniquekey"))
        {
            String uniquekey = decryptedResult.getString("uniquekey");
        }
        if (decryptedResult.has("authresult") && !decryptedResult.isNull("authresult"))
        {
            // authresult is the only field copied into the AuthResult; when it is absent, the
            // result stays empty.
            auth.result = decryptedResult.getString("authresult");
        }
        if (decryptedResult.has("authdate") && !decryptedResult.isNull("authdate"))
        {
            String authdate = decryptedResult.getString("authdate");
        }
        if (decryptedResult.has("errorcode") && !decryptedResult.isNull("errorcode"))
        {
            String errorcode = decryptedResult.getString("errorcode");
        }
        if (decryptedResult.has("errormessage") && !decryptedResult.isNull("errormessage"))
        {
            String errormessage = decryptedResult.getString("errormessage");
        }
        result = auth;
    }

    @Override
    public ApiResponse response()
    {
        return result;
    }
}
