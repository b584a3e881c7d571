/*
 * Authenticates an account holder against a remote API off the main thread and reports the result
 * to an AuthListener. Static helpers build the ordered request map, convert it to JSON, and
 * hex-encode fields that are AES-CBC encrypted or decrypted. The task posts whatever map it was
 * given and derives the reply's decryption key and IV from the SHA-256 hex of the reply's
 * responsedate. It then decrypts the reply into the response field and returns an integer code
 * that onPostExecute turns into one listener callback.
 */
package app.account.task;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.open.account.web.FormDefinitions.FormField;
import app.account.util.CryptoUtil;
import app.web.BackgroundTask;
import app.error.RequestException;
import app.http.BaseHttpClient;
import app.http.HttpRequestSender;
import jp.co.solsanex.mynumber.activity.BaseActivity2;

public class AuthTask extends BackgroundTask {

    /**
     * Error codes for which onApiError gets canAutoRetry true, matched as strings against the
     * reply's errorcode.
     */
    private static final ArrayList<String> retryErrorCodes = new ArrayList<String>(Arrays.asList(
            "103",
            "202",
            "302",
            "303",

            "307",
            "309",
            "310",
            "402",
            "403",
            "407",
            "409"
    ));

    /**
     * Request keys carrying account or credential data: every key buildRequest fills except
     * cnumber, authkind, platformkb and requestdate.
     */
    public static final ArrayList<String> sensitiveKeys = new ArrayList<String>(Arrays.asList(
            "cipher",
            "uniquekey",
            "branchnumber",
            "accounttype",
            "accountnumber",
            "pincode",
            "customerid",
            "password",
            "kanasei",
            "kanamei",
            "birthday"
    ));

    /**
     * Reply fields that doInBackground decrypts; absent keys are skipped, and fields not listed
     * here, such as authresult and errorcode, are read as sent.
     */
    public static final ArrayList<String> responseKeys = new ArrayList<String>(Arrays.asList(
            "uniquekey",
            "accountname",
            "dateofbirth",
            "branchnumber",
            "accounttype",
            "accountnumber",
            "transferedflag",
            "gender",
            "postalcode",
            "phonenumber",
            "workphonenumber"
    ));

    private BaseActivity2 activity = null;

    private AuthListener listener = null;

    private Map<String, String> requestParams = null;

    /**
     * Set only by doInBackground, and only for a 200 reply, then read by onPostExecute; for other
     * statuses the listener receives null.
     */
    private JSONObject response = null;




    /**
     * onPostExecute calls at most one of these per run, chosen by doInBackground's code, and none
     * is called after cancellation.
     */
    public interface AuthListener {
        void onSuccess(JSONObject response);
        void onLocked(JSONObject response);
        void onTimeout(JSONObject response);
        void onApiError(JSONObject response, String code, String message, boolean canAutoRetry);
        void onFailure(JSONObject response);
    }

    public AuthTask(BaseActivity2 activity, int type, Map<String, String> requestParams, AuthListener listener) {
        this.activity = activity;
        this.requestParams = requestParams;
        this.listener = listener;
    }

    // Interleaves the value with the digits of the formatted date and appends a check digit.
    public static String buildCheckedDate(String value, Date date) {
        // A wrong-length value or a null date gives the empty string instead of an exception.
        if (value.length() != MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.s) {
            return "";
        }
        if (date == null) {
            return "";
        }

        String blockA = value;
        String blockB = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN).format(date);
        String result = "";

        // countA takes 3, 2, 3, 2... characters of value for steps 0 to 13 and 1 at step 14, 36 in
        // all, so value needs at least 36 characters or substring throws; slots beyond index 14,
        // if any, stay 0 and add nothing.
        int[] countA = new int[MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.R];
        int countA14 = countA[14];
        countA[0] = 3;
        countA[1] = 2;
        countA[2] = 3;
        countA[3] = 2;
        countA[4] = 3;
        countA[5] = 2;
        countA[6] = 3;
        countA[7] = 2;
        countA[8] = 3;
        countA[9] = 2;
        countA[10] = 3;
        countA[11] = 2;
        countA[12] = 3;
        countA[13] = 2;
        countA[14] = 1;

        // countB puts one of the 14 date digits after each of the first 14 value chunks and none
        // after the last, giving 50 characters before the check digit.
        int[] countB = new int[MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.R];
        int countB14 = countB[14];
        countB[0] = 1;
        countB[1] = 1;
        countB[2] = 1;
        countB[3] = 1;
        countB[4] = 1;
        countB[5] = 1;
        countB[6] = 1;
        countB[7] = 1;
        countB[8] = 1;
        countB[9] = 1;
        countB[10] = 1;
        countB[11] = 1;
        countB[12] = 1;
        countB[13] = 1;
        countB[14] = 0;

        int startA = 0;
        int startB = 0;
        for (int i = 0; i <= countA.length-1; i++) {
            String nextA = (countA[i] > 0) ? blockA.substring(startA, startA + countA[i]) : "";
            String nextB = (countB[i] > 0) ? blockB.substring(startB, startB + countB[i]) : "";

            result += nextA + nextB;

            startA += countA[i];
            startB += countB[i];
        }

        // The check digit is the digit sum of the date modulo 9, one character from 0 to 8: digits
        // summing to 19 give 1, for a 51-character result.
        int sum = 0;
        for (int i=0; i<blockB.length(); i++) {
            sum += Integer.parseInt(blockB.substring(i, i+1));
        }
        result += String.valueOf(sum % 9);

        return result;
    }

    /**
     * Writes two lowercase hex digits per byte and treats negative bytes as unsigned, so {0x0a,
     * (byte) 0xff} gives 0aff, which fromHex reads back.
     */
    public static String toHex(byte[] value) {
        StringBuilder sb = new StringBuilder();
        for (byte b : value) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Both types fill the same fifteen keys in a fixed insertion order; type 1 fills the account
     * fields and blanks customerid and password, type 2 does the reverse, and any other type
     * returns null.
     */
    public static HashMap<String, String> buildRequest(int type, Map<String, String> values, String cipher, String uniqueKey, String requestDate) {
        if (!(type == 1 || type == 2)) {
            return null;
        }

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        switch (type) {
            case 1:
                String branchNumber = values.get(FormField.BRANCH_NUMBER.getKey());
                String accountNumber = values.get(FormField.ACCOUNT_NUMBER.getKey());
                String pinCode = values.get(FormField.PIN_CODE.getKey());
                String kanaSei = values.get(FormField.KANA_SEI.getKey());
                String kanaMei = values.get(FormField.KANA_MEI.getKey());
                // Pads each part on the left to 4, 2 and 2 characters, then turns spaces into 0,
                // so month 7 becomes 07; longer parts are not cut.
                String birthDay = String.format(
                        "%4s%2s%2s",
                        values.get(FormField.BIRTHDAY_YYYY.getKey()),
                        values.get(FormField.BIRTHDAY_MM.getKey()),
                        values.get(FormField.BIRTHDAY_DD.getKey())).replace(" ", "0");

                params.put("cipher", cipher);               // 暗号鍵
                params.put("cnumber", "D3057");             // 企業番号
                params.put("uniquekey", uniqueKey);         // 一意キー
                params.put("authkind", "C");                // 認証区分
                params.put("branchnumber", branchNumber);   // 支店番号
                params.put("accounttype", "1");             // 科目区分
                params.put("accountnumber", accountNumber); // 口座番号
                params.put("pincode", pinCode);             // 暗証番号
                params.put("customerid", "");               // 顧客ID
                params.put("password", "");                 // ログインパスワード
                params.put("kanasei", kanaSei);             // 口座カナ姓
                params.put("kanamei", kanaMei);             // 口座カナ名
                params.put("birthday", birthDay);           // 口座生年月日
                params.put("platformkb", "3");              // 端末区分
                params.put("requestdate", requestDate);     // 要求日時
                break;
            case 2:
                String customerId = values.get(FormField.CUSTOMER_ID.getKey());
                // Zero-pads to ten characters, so 12345 becomes 0000012345; longer IDs pass
                // unchanged.
                customerId = String.format("%10s", customerId).replace(" ", "0");
                String password = values.get(FormField.LOGIN_PASSWORD.getKey());

                params.put("cipher", cipher);               // 暗号鍵
                params.put("cnumber", "D3057");             // 企業番号
                params.put("uniquekey", uniqueKey);         // 一意キー
                params.put("authkind", "D");                // 認証区分
                params.put("branchnumber", "");             // 支店番号
                params.put("accounttype", "");              // 科目区分
                params.put("accountnumber", "");            // 口座番号
                params.put("pincode", "");                  // 暗証番号
                params.put("customerid", customerId);                // 顧客ID
                params.put("password", password);                 // ログインパスワード
                params.put("kanasei", "");                  // 口座カナ姓
                params.put("kanamei", "");                  // 口座カナ名
                params.put("birthday", "");                 // 口座生年月日
                params.put("platformkb", "3");              // 端末区分
                params.put("requestdate", requestDate);     // 要求日時
                break;
            default:
                return null;
        }

        return params;
    }

    /**
     * Copies entries as string values; a null value drops its key, and a JSONException yields
     * null.
     */
    public static JSONObject toJson(HashMap<String, String> params) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    /**
     * Works on a copy reparsed from request.toString(), so the input is untouched. Each listed key
     * that is present is hex-decoded, AES-CBC decrypted through CryptoUtil with the given key and
     * IV, and stored as a default-charset string. Any JSONException yields null.
     */
    public static JSONObject decryptFields(JSONObject request, ArrayList<String> selectedKeys, String dKey, String dIv) {
        try {
            JSONObject result = new JSONObject(request.toString());

            for (String key : selectedKeys) {
                if (!request.has(key)) {
                    continue;
                }
                byte[] payload = fromHex(request.getString(key));
                byte[] crypted = CryptoUtil.aesCbcCrypt(payload, Cipher.DECRYPT_MODE, dKey, dIv);
                result.put(key, new String(crypted));
            }
            return result;
        }
        catch (JSONException e) {
            return null;
        }
    }

    /**
     * Reads hex pairs into bytes and ignores an odd last character; any bad pair makes the whole
     * result empty, so 0aff gives {10, -1} and 0g gives {}.
     */
    public static byte[] fromHex(String hexString) {
        byte[] bytes = new byte[hexString.length() / 2];
        try {
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hexString.substring(i * 2, (i + 1) * 2), 16);
            }
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[]{};
        }
    }

    /**
     * Returns the SHA-256 hex of the value prefixed with the same constant sent as cnumber;
     * doInBackground cuts the reply key and IV from this 64-character digest.
     */
    public static String signWithPrefix(String value) {
        return sha256Hex("D3057" + value);
    }

    /**
     * Mirror of decryptFields: on a copy, each listed field that is present is taken as UTF-8
     * bytes, encrypted and replaced by lowercase hex; a JSON or encoding error yields null.
     */
    public static JSONObject encryptFields(JSONObject request, ArrayList<String> selectedKeys, String dKey, String dIv) {
        try {
            JSONObject result = new JSONObject(request.toString());
            for (String key : selectedKeys) {
                if (!request.has(key)) {
                    continue;
                }

                byte[] payload = request.getString(key).getBytes("utf-8");
                byte[] encrypted = CryptoUtil.aesCbcCrypt(payload, Cipher.ENCRYPT_MODE, dKey, dIv);
                String value = toHex(encrypted);
                result.put(key, value);
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Hashes the default-charset bytes of value into 64 lowercase hex digits; any exception, a
     * null value included, gives the empty string.
     */
    public static String sha256Hex(String value) {
        StringBuilder sb = new StringBuilder();
        try {
            byte[] bytes = value.getBytes();
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(bytes);
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns 1 for authresult OK and 95 for any other authresult. Returns 99 when the 200 body,
     * responsedate or authresult cannot be read, 98 for status 900, 94 for 901, and 96 for a
     * RequestException or any other status.
     */
    @Override
    protected Integer doInBackground(Object param) {
        BaseHttpClient http = new HttpRequestSender(activity);

        BaseHttpClient.HttpResponse httpResponse;

        String uri = "https://auth.example/D3057/Api/auth_api/";
        try {
            httpResponse = http.fetchWithHeadersAndAuth(uri, requestParams, "API_USER", "API_PASSWORD");
        } catch (RequestException e) {
            return 96;
        }

        switch (httpResponse.statusCode) {
            case 200:
                try {
                    JSONObject responseData = new JSONObject(httpResponse.body);


                    // The key and IV come from the reply itself: dKey is the first splitKey
                    // characters of the digest of its responsedate, and dIv is the last splitKey
                    // characters.
                    String resKey = signWithPrefix(responseData.getString("responsedate"));
                    int splitKey = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E;
                    String dKey = resKey.substring(0, splitKey);
                    String dIv = resKey.substring(resKey.length() - splitKey, resKey.length());
                    response = decryptFields(responseData, responseKeys, dKey, dIv);

                    // authresult is not in responseKeys, so it is compared as sent and must equal
                    // OK exactly; a missing authresult throws and yields 99.
                    if (response.getString("authresult").equals("OK")) {
                        return 1;
                    } else {
                        return 95;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    return 99;
                }
            case 900:
                return 98;
            case 901:
                return 94;
            default:
                return 96;
        }
    }


    @Override
    protected void onPostExecute(Object param) {
        activity.dismissProgress();

        if (listener != null) {
            switch ((Integer) param) {
                case 1:
                    listener.onSuccess(response);
                    break;
                case 98:
                    listener.onLocked(response);
                    break;
                case 94:
                    listener.onTimeout(response);
                    break;
                case 95:
                    // canAutoRetry is true only when errorcode is in retryErrorCodes; a reply
                    // lacking errorcode or errormessage goes to onFailure instead.
                    try {
                        String errorCode = response.getString("errorcode");
                        String errorMessage = response.getString("errormessage");
                        boolean canAutoRetry = retryErrorCodes.contains(errorCode);
                        listener.onApiError(response, errorCode, errorMessage, canAutoRetry);
                    } catch (JSONException e) {
                        listener.onFailure(response);
                        return;
                    }
                    break;
                // Code 99 falls through to default, sharing onFailure with 96 and any unlisted
                // code.
                case 99:
                    // json_parse_error
                default:
                    listener.onFailure(response);
                    break;
            }
        }

        activity = null;
        listener = null;
        response = null;
        requestParams = null;
    }

    /**
     * Cancellation hides the indicator and drops references without calling the listener.
     */
    @Override
    protected void onCancelled() {
        activity.dismissProgress();

        activity = null;
        listener = null;
        response = null;
        requestParams = null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.showLoading();
    }
}
