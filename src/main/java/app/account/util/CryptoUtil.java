/*
 * Offers AES helpers in ECB and CBC modes with PKCS5 padding, hex and Base64 encoding, and
 * builders for a stored encryption key and a request token. The crypt methods return an empty
 * array both for empty input and on any caught failure, so callers cannot tell the two apart.
 * encryptToHex chains aesEcbCrypt and bytesToHex, and aesCbcCrypt decodes its key and IV with
 * hexToBytes.
 */
package app.account.util;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.format.DateFormat;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.solsanex.mynumber.activity.BaseActivity2;

public class CryptoUtil {
	
	public static String encryptToHex(String plainString, String encryptPassKey) {
		byte[] encBytes = aesEcbCrypt(plainString.getBytes(StandardCharsets.UTF_8), Cipher.ENCRYPT_MODE, encryptPassKey);
		return bytesToHex(encBytes);
	}
	
    public static String encodeBase64(byte[] data) {
        // NO_WRAP keeps the Base64 output on one line with no trailing newline.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    // 暗号化用のキーが生成されているかを確認する
	public static void ensureEncPassKey(BaseActivity2 activity) {
		// The literal key read here is the same string as KEY_ENC_PASS_KEY written below. Since
		// getStringPref defaults to an empty string, a missing key takes the empty branch, and an
		// existing key is never replaced.
		String encPassKey = PrefsUtil.getStringPref(activity, "encPassKey");
		if (encPassKey == null || "".equals(encPassKey)) {
			// keyが無い場合、新規作成する
			String key = activity.hashWithSalt("mipasschange13" + DateFormat.format("yyyyMMddhhmmss", new Date()).toString());
			PrefsUtil.putStringPref(activity, PrefsUtil.KEY_ENC_PASS_KEY, key);
		}			
	}
    
    public static byte[] encryptBitmap(Bitmap bitmap, SecretKeySpec secretKey) {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The bitmap is JPEG-compressed with the quality held in the imported constant and then
		// encrypted with the given key.
		bitmap.compress(Bitmap.CompressFormat.JPEG,
				MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.t, buf);
		return aesEcbEncrypt(buf.toByteArray(), secretKey);
    }
    
    /**
	 * Hex文字列を16進数のbyte列に変換する.
	 * @param hexString Hex文字列
	 * @return 16進数のbyte列
	 */
	public static byte[] hexToBytes(String hexString) {
		// Each pair of characters becomes one byte, so an odd final character is ignored. For
		// example, 0aff gives 0x0a and 0xff, which the cast stores as -1. Any pair that is not hex
		// returns an empty array.
		final byte[] newByte = new byte[hexString.length() / 2];
		for (int i=0; i<newByte.length; i++) {
		    try {
				newByte[i]=(byte)Integer.parseInt(hexString.substring(i*2,(i+1)*2),16);
			} catch (Exception e) {
				e.printStackTrace();
				return new byte[0];
			}
		}
		return newByte;
	}
	
	
	/**
	 * ECBモードで暗号化を行う.
	 * @param data 暗号化対象のバイト列
	 * @param mode 1:暗号化 2:復号化
	 * @param password キー供給パス
	 * @return 暗号化バイト列
	 */
	public static byte[] aesEcbCrypt(byte[] data, int mode, String password) {
		if (data == null) return new byte[0];
		if (data.length <= 0) return new byte[0];
		byte[] encrypted = null;
		try {
			// The key is the password's bytes in the platform default charset, cut to the length
			// held in the imported constant. A shorter password makes the spec throw, which is
			// caught and yields an empty array.
			byte[] secretKey = password.getBytes();
			SecretKeySpec spec = new SecretKeySpec(secretKey, 0,
					MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, spec);
			encrypted = cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (encrypted == null) return new byte[0];
		return encrypted;
	}
	
	
	/**
	 * CBCモードで暗号化を行う.
	 * Hex文字列のキーからシークレットキーを生成し、生成した鍵を用いてIVと一緒に暗号化を行う.
	 * AES/CBC/PKCS5Paddingとする.
	 * 
	 * @param data 暗号化対象のバイト列
	 * @param mode 1:暗号化 2:復号化
	 * @param password キー供給パス
	 * @param iv 初期化ベクター
	 * @return 暗号化バイト列
	 */
	public static byte[] aesCbcCrypt(byte[] data, int mode, String password, String iv) {
		if (data == null) return new byte[0];
		if (data.length <= 0) return new byte[0];
		byte[] encrypted = null;
		try {
			// Invalid hex in the key or IV gives an empty array, so spec or cipher setup then
			// fails and the result is empty.
			byte[] secretKey = hexToBytes(password);
			byte[] initVector = hexToBytes(iv);
			SecretKeySpec spec = new SecretKeySpec(secretKey, 0,
					MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D, "AES");
			IvParameterSpec ivSpec = new IvParameterSpec(initVector);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, spec, ivSpec);
			encrypted = cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (encrypted == null) return new byte[0];
		return encrypted;
	}
	
	
    private static byte[] aesEcbEncrypt(byte[] data, SecretKeySpec secretKey) {
    	if (data == null) return new byte[0];
    	if (data.length <= 0) return new byte[0];
    	byte[] encrypted = null;
    	try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			encrypted = cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
    	if (encrypted == null) return new byte[0];
		return encrypted;
	}
    
    /**
     * リクエストトークン生成
     *
     * @param activity
     */
    public static String createRequestToken(BaseActivity2 activity) {
        // The token mixes the time with zone offset, milliseconds since boot, the build
        // fingerprint and the stored UUID before hashing. getOrCreateUuid creates and saves that
        // UUID on first use.
        String dateText = DateFormat.format("yyyyMMddhhmmssZ", new Date()).toString();
        long timeElapse = SystemClock.elapsedRealtime();
        String fingerprint = Build.FINGERPRINT;
        String uuid = TextAndDeviceUtil.getOrCreateUuid(activity);
        return activity.hashWithSalt(dateText + timeElapse + fingerprint + uuid);
    }
	
	public static String bytesToHex(byte[] bytes) {
		StringBuffer string = new StringBuffer();
		for (byte b : bytes) {
			// Formatter widens a negative byte by 256, so -1 prints as ff. The output has two
			// lowercase digits per byte, the inverse of hexToBytes.
			string.append(String.format("%02x", b));
		}
		return string.toString();
	}
    
}
