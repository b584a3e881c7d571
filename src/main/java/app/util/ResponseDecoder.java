/*
 * Builds hashed device tokens and check-digit strings, encrypts and decrypts chosen JSON fields
 * with AES, and hashes strings with SHA. The CBC methods take their key and IV as hex strings. The
 * ECB methods take a ready SecretKeySpec. Field values are stored as lowercase hex ciphertext.
 * decryptWithResponseDate derives its CBC key and IV from a prefixed hash of the reply's
 * responsedate. Most failures become an empty string, an empty array or a null result rather than
 * an exception.
 */
package app.util;

import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.format.DateFormat;

import app.account.form.ApplyFormHelper;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseDecoder {

    /*
     * デバイストークン文字列を生成する
     */
    public static String createDeviceToken(Activity activity) {
        // The token mixes the formatted clock, uptime since boot, the build fingerprint and the
        // stored app UUID, so two calls rarely give the same string.
        Date dateSys = new Date();
        String strToken =
                DateFormat.format("yyyyMMddhhmmssZ", dateSys).toString()
                        + String.valueOf(SystemClock.elapsedRealtime())
                        + Build.FINGERPRINT
                        + ApplyFormHelper.getOrCreateUuid(activity);
        // The salted SHA-256 result is 64 lowercase hex characters, or empty on failure.
        return saltedSha256(strToken);
    }

    /*
     * 番号文字列と日時(yyyyMMddHHmmss)を交互に組み合わせ、
     * 日時の各桁の和を9で割った余りを末尾に付加する
     */
    public static String buildCheckedDate(String account, Date nowDate){
        // Each step takes this many account characters; thirteen steps of 3 plus a final 1 use 40
        // in all.
        int[] aryAccount = new int[]{3, 3, 3, 3, 3, 3, 3,
                3, 3, 3, 3, 3, 3, 1};
        // One date character per step; fourteen steps consume the whole yyyyMMddHHmmss string.
        int[] aryDate = new int[]{1, 1, 1, 1, 1, 1, 1,
                1, 1, 1, 1, 1, 1, 1};

        if (account.length() != MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.X){
            return "";
        }
        if (nowDate == null){
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
        String strDate = sdf.format(nowDate);
        int aryLength = aryAccount.length;
        StringBuilder total = new StringBuilder("");
        int accCnt, dateCnt;
        accCnt = 0;
        dateCnt = 0;
        int checkDigit = 0;
        for (int i = 0; i <= aryLength - 1; i++){
            // A zero width yields an empty piece instead of a substring call.
            String strSub1 = (aryAccount[i] > 0) ? (String) account.subSequence(accCnt, accCnt + aryAccount[i]) : "";
            String strSub2 = (aryDate[i] > 0) ? (String) strDate.subSequence(dateCnt, dateCnt + aryDate[i]) : "";
            total.append(strSub1 + strSub2);
            accCnt += aryAccount[i];
            dateCnt += aryDate[i];
        }
        // Digits of the date are summed; if they total 35, the digit 8 (35 % 9) is appended.
        for (int i = 0; i < strDate.length(); i++ ){
            checkDigit += Integer.parseInt(strDate.substring(i, i + 1));
        }

        total.append(String.valueOf(checkDigit % 9));

        return total.toString();
    }

    /**
     * 指定のキーとIVでAES(CBC)暗号化/復号する
     * @param bf 対象のバイト配列
     * @param mode Cipherのモード
     * @param key 16進文字列のキー
     * @param iv 16進文字列のIV
     */
    public static byte[] aesCbcCrypt(byte[] bf, int mode, String key, String iv) {
        // Null or empty input returns an empty array before any cipher work.
        if (bf == null || bf.length <= 0) return new byte[0];
        byte[] bfRtn = null;
        try {
            byte[] byteKey = hexToBytes(key);
            byte[] byteIv = hexToBytes(iv);
            // Only the first D decoded key bytes are used; a key shorter than that makes this
            // throw, which the catch below absorbs.
            SecretKeySpec akey = new SecretKeySpec(byteKey, 0, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D, "AES");
            IvParameterSpec aiv = new IvParameterSpec(byteIv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, akey, aiv);
            bfRtn = cipher.doFinal(bf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, such as bad padding or a wrong key, ends here, so callers see the same
        // empty array as for empty input.
        if (bfRtn == null) {
            return new byte[0];
        }
        return bfRtn;
    }

    /**
     * AES(ECB)で暗号化/復号する。失敗時はnullを返す
     */
    private static byte[] aesEcbCrypt(byte[] crypt, int mode, SecretKeySpec ke) {
        // Empty input returns an empty array, but a cipher failure returns null, unlike
        // aesCbcCrypt.
        if (crypt == null || crypt.length <= 0) return new byte[0];
        byte[] result = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, ke);
            result = cipher.doFinal(crypt);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] hexToBytes(String hexStr){
        // An odd-length string drops its last character, and any non-hex pair makes the whole
        // result empty.
        byte[] ret = new byte[hexStr.length() / 2];

        try{
            for(int i=0; i<ret.length; i++){
                ret[i] = (byte)Integer.parseInt(hexStr.substring(i*2,i*2+2), 16);
            }
        }catch (Exception e){
            e.printStackTrace();
            ret = new byte[0];
        }

        return ret;
    }

    public static byte[] hexStringToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            // Character.digit gives -1 for a non-hex character, and an odd length makes charAt(i +
            // 1) throw StringIndexOutOfBoundsException.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
                    .digit(s.charAt(i + 1), 16));
        }

        return data;
    }

    /**
     * バイト配列を16進数文字列に変換する
     * @param bytes 対象のバイト配列
     * @return bytes {aa, bb} の場合、文字列 aabb を返す
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sbBuf = new StringBuilder();
        for(byte b : bytes){
            // For a negative byte, %x prints its unsigned 8-bit value, so -1 becomes "ff".
            sbBuf.append(String.format("%02x", b));
        }
        return sbBuf.toString();
    }

    public static String toHexString(byte[] in) {
        StringBuffer sb = new StringBuffer();
        for(byte b : in){
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * JSONObjectの特定のフィールドの値(16進文字列)をAES(CBC)で復号する
     * @param resultJson 対象のJSONObject
     * @param hashJsonField 対象のフィールド名
     * @return 失敗時はnull
     */
    public static  JSONObject decryptJsonFieldsCbc(JSONObject resultJson, ArrayList<String> hashJsonField, String key, String iv){
        try {
            // Copying through toString leaves the caller's object unchanged; fields not listed, or
            // absent, keep their values.
            JSONObject tmpObj = new JSONObject(resultJson.toString());
            for (String strKey: hashJsonField){
                if (resultJson.has(strKey)) {
                    byte[] bufData = hexToBytes(resultJson.getString(strKey));
                    byte[] decrypt = aesCbcCrypt(bufData, Cipher.DECRYPT_MODE, key, iv);
                    // Only a ciphertext of one block (16 bytes) can be the valid encryption of "".
                    if (bufData.length > 16 && decrypt.length == 0) {
                        return null;
                    }
                    // The plaintext bytes become a String with the platform default charset.
                    tmpObj.put(strKey, new String(decrypt));
                }
            }
            return tmpObj;
        } catch (JSONException e) {
            return null;
        }
    }
    /**
     * JSONObjectの特定のフィールドの値をdecryptする(ECB)
     * @param resultJson 対象のJSONObject
     * @param hashJsonField 対象のフィールド名
     * @return 失敗時はnull
     */
    public static  JSONObject decryptJsonFields(JSONObject resultJson, ArrayList<String> hashJsonField, SecretKeySpec kse){
        // Only the source keys are copied: listed fields are decrypted, and other keys with a JSON
        // null value are dropped.
        JSONObject tmpObj = new JSONObject();
        Iterator<String> it = resultJson.keys();
        while (it.hasNext()) {
            String keyName = it.next();
            try {
                if (hashJsonField.contains(keyName)){
                    byte[] bufData = hexStringToBytes(resultJson.getString(keyName));
                    byte[] decrypt = aesEcbCrypt(bufData, Cipher.DECRYPT_MODE, kse);
                    // One failed field discards the whole result.
                    if (decrypt == null) {
                        return null;
                    }
                    tmpObj.put(keyName, new String(decrypt));
                } else {
                    if (!resultJson.isNull(keyName)) {
                        tmpObj.put(keyName, resultJson.get(keyName));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return tmpObj;
    }

    /**
     * JSONObjectの特定のフィールドの値をencryptする(ECB)
     *
     * @param resultJson 対象のJSONObject
     * @param hashJsonField 対象のフィールド名
     * @return 失敗時はnull
     */
    public static  JSONObject encryptJsonFieldsEcb(JSONObject resultJson, ArrayList<String> hashJsonField, SecretKeySpec kse){
        try {
            JSONObject tmpObj = new JSONObject(resultJson.toString());
            for (String strKey: hashJsonField){
                if (resultJson.has(strKey)) {
                    // Plaintext bytes come from the platform default charset, while
                    // encryptJsonStrings uses UTF-8.
                    byte[] bufData = resultJson.getString(strKey).getBytes();
                    byte[] encrypt = aesEcbCrypt(bufData, Cipher.ENCRYPT_MODE, kse);
                    // An empty string encrypts to an empty array and is stored as an empty hex
                    // string.
                    tmpObj.put(strKey, toHexString(encrypt));
                }
            }
            return tmpObj;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * JSONObjectの特定のフィールドの値をencryptする(CBC)
     * @param resultJson 対象のJSONObject
     * @param hashJsonField 対象のフィールド名
     * @return 失敗時はnull
     */
    public static  JSONObject encryptJsonStrings(JSONObject resultJson, ArrayList<String> hashJsonField, String key, String iv){
        try {
            JSONObject tmpObj = new JSONObject(resultJson.toString());
            for (String strKey: hashJsonField){
                if (resultJson.has(strKey)) {
                    byte[] bufData = resultJson.getString(strKey).getBytes("utf-8");
                    byte[] encrypt = aesCbcCrypt(bufData, Cipher.ENCRYPT_MODE, key, iv);
                    tmpObj.put(strKey, toHexString(encrypt));
                }
            }
            return tmpObj;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A reply's fields in hashJsonField decrypted with the key and IV that its responsedate gives:
     * the first and the last E characters of the date's hash.
     */
    public static JSONObject decryptWithResponseDate(JSONObject resultJson, ArrayList<String> hashJsonField) throws JSONException {
        // A missing responsedate makes getString throw JSONException, which propagates to the
        // caller.
        String keySource = hashWithPrefix(resultJson.getString("responsedate"));
        int keySize = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E;
        // The key is the first keySize hex characters and the IV the last keySize; aesCbcCrypt
        // decodes each to half as many bytes.
        return decryptJsonFieldsCbc(resultJson, hashJsonField, keySource.substring(0, keySize),
                keySource.substring(keySource.length() - keySize));
    }

    /**
     * 接頭辞を付けてSHA-256でハッシュ化する
     * @param uuid 対象の文字列
     * @return 16進文字列のハッシュ値
     */
    public static String hashWithPrefix(String uuid){
        // Returns the SHA-256 hex of the prefix joined to the argument.
        return sha256Digest("PREFIX_PLACEHOLDER" + uuid);
    }

    /**
     * 文字列をSHA-256でハッシュ化する
     * @param str 対象の文字列
     * @return 16進文字列のハッシュ値
     */
    public static String sha256Hex(String str) {
        return sha256Digest(str);
    }

    /**
     * 文字列をSHA-256でハッシュ化する。
     * @param str 対象の文字列
     * @return 16進文字列のハッシュ値。失敗時は空文字列
     */
    public static String sha256Digest(String str) {
        StringBuilder dest = new StringBuilder();
        try{
            // Bytes are taken with the platform default charset, so the hash depends on it for
            // non-ASCII input.
            byte[] targetData = str.getBytes();
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(targetData);
            for(byte b : digest.digest()){
                dest.append(String.format("%02x", b));
            }
        }catch (Exception err){
            // Any failure yields an empty string rather than an exception.
            return "";
        }
        return dest.toString();
    }

    /**
     * 引数で渡された文字列をソルト付きSHA-256でハッシュ化する。
     * @param str ハッシュ化対象の文字列
     * @return 16進文字列のハッシュ値。失敗時は空文字列
     */
    public static final String saltedSha256(String str) {
        String result = "";
        try{
            // The shared SALT is prepended before hashing, so the same input always gives the same
            // hash.
            str = SALT + str;
            MessageDigest algorithm = MessageDigest.getInstance("SHA-256");
            algorithm.update(str.getBytes());
            result = bytesToHex(algorithm.digest());
        }catch (Exception e){
        }
        return result;
    }

    /**
     * 引数で渡された文字列をソルト付きSHA-1でハッシュ化する。
     */
    public static final String saltedSha1(String str) {
        // Same scheme as saltedSha256 but with SHA-1, giving 40 hex characters, or an empty string
        // on failure.
        String result = "";
        try{
            str = SALT + str;
            MessageDigest algorithm = MessageDigest.getInstance("SHA-1");
            algorithm.update(str.getBytes());
            result = bytesToHex(algorithm.digest());
        }catch (Exception e){
        }
        return result;
    }

    /**
     * The salt prepended by both salted hash methods.
     */
    public final static String SALT = "SALT_PLACEHOLDER";
}
