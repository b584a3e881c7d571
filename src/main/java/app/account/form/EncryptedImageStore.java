/*
 * Converts bitmaps to AES-encrypted JPEG files and back, and builds hashed session tokens.
 * ensureEncryptionKey stores a password in shared preferences once. createEncryptionKey reads that
 * password again on every context-based encrypt or decrypt, so ensureEncryptionKey must run before
 * those calls. Saving compresses to JPEG, encrypts and writes the bytes in one go, and loading
 * reverses those steps. The crypto helpers return an empty array instead of throwing, and the save
 * methods treat an empty result as failure.
 */
package app.account.form;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.format.DateFormat;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.co.solsanex.openaccount.activity.BaseActivity;

public class EncryptedImageStore {

  /**
   * Returns null when the file cannot be opened or read, and the finally block closes the stream
   * on both paths.
   */
  public static Bitmap loadEncryptedBitmap(File file, Context cxt) {

    Bitmap result = null;
    FileInputStream fileIn = null;

    try {
      fileIn = new FileInputStream(file);
      byte [] localFileBytes = new byte[fileIn.available()];
      // The whole ciphertext is read into one buffer because the cipher decrypts it in a single
      // doFinal call.
      fileIn.read(localFileBytes);
      localFileBytes = decryptBytes(localFileBytes, cxt);
      result = BitmapFactory.decodeByteArray(localFileBytes, 0, localFileBytes.length);
    } catch (IOException ioe) {
    } finally {
      if (fileIn != null) {
        try {
          fileIn.close();
        } catch (IOException ioe) {
        }
      }
    }

    return result;

  }

  /**
   * Takes the leading bytes of the stored password, in the platform default charset, as the AES
   * key. SecretKeySpec throws IllegalArgumentException when the password has fewer bytes than the
   * requested length, for example before ensureEncryptionKey has stored one.
   */
  private static SecretKeySpec createEncryptionKey(Context cxt) {
    String encPassword = SharedPrefs.getStringOrEmpty(cxt, "encPassKey");
    return new SecretKeySpec(encPassword.getBytes(), 0,
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E, "AES");
  }

  /**
   * Creates a password only when none is stored, so an existing one is kept and files written
   * earlier can still be decrypted.
   */
  public static void ensureEncryptionKey(BaseActivity cxt) {

    String encPassword = SharedPrefs.getStringOrEmpty(cxt, "encPassKey");
    if (encPassword == null || "".equals(encPassword)) {
      // the stored password is derived from a random seed
      byte[] seed = new byte[16];
      new SecureRandom().nextBytes(seed);
      // The stored value is the activity's hash of a fixed prefix followed by the 16 random bytes
      // encoded in Base64.
      encPassword = cxt.hashString("ENC_PASS_SEED" + Base64.encodeToString(seed, Base64.NO_WRAP));
      SharedPrefs.putStringPref(cxt, "encPassKey", encPassword);
    }
  }

  /**
   * Same flow as saveEncryptedBitmap but with a key from the caller instead of the stored
   * password. Returns true only after the write succeeds.
   */
  public static boolean saveEncryptedBitmapWithKey(Bitmap bitmap, File destinationFile, SecretKeySpec secretKey) {
    boolean result = false;
    FileOutputStream fileOut = null;
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      SecretKeySpec key = secretKey;
      Bitmap bm = bitmap;
      bm.compress(Bitmap.CompressFormat.JPEG,
          MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.t, bos);
      byte[] data = bos.toByteArray();
      data = encryptBytesWithKey(data, key);
      // An empty array means encryption failed, so the method returns before opening the output
      // stream and no file is created or truncated.
      if (data.length == 0) {
        return false;
      }
      fileOut = new FileOutputStream(destinationFile);
      fileOut.write(data);
      result = true;
    } catch (IOException ioe) {
    } finally {
      if (fileOut != null) {
        try {
          fileOut.close();
        } catch (IOException ioe) {
        }
      }
    }
    return result;
  }

  public static boolean saveEncryptedBitmap(Bitmap bitmap, File destinationFile, BaseActivity cxt) {
    boolean result = false;
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      Bitmap bm = bitmap;
      bm.compress(Bitmap.CompressFormat.JPEG,
          MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.t, bos);
      byte[] data = bos.toByteArray();
      data = encryptBytes(data, cxt);
      if (data.length == 0) {
        return false;
      }
      FileOutputStream fileOut = new FileOutputStream(destinationFile);
      try {
        fileOut.write(data);
      } finally {
        fileOut.close();
      }
      result = true;
    } catch (IOException ioe) {
    }
    return result;
  }

  /**
   * Null or empty input and any GeneralSecurityException all give an empty array rather than null.
   */
  public static byte[] decryptBytes(byte[] data, Context cxt) {
    if (data != null && data.length > 0) {
      byte[] result = null;
      try {
        String algo = "AES/ECB/PKCS5Padding";
        Cipher cipher = Cipher.getInstance(algo);
        cipher.init(Cipher.DECRYPT_MODE, createEncryptionKey(cxt));
        result = cipher.doFinal(data);
      } catch (GeneralSecurityException gse) {
        gse.printStackTrace();
      }
      if (result == null) {
        result = new byte[0];
      }
      return result;
    }
    return new byte[0];
  }

  private static byte[] encryptBytesWithKey(byte[] data, SecretKeySpec key) {
    if (data != null && data.length > 0) {
      byte[] result = null;
      try {
        String algo = "AES/ECB/PKCS5Padding";
        Cipher cipher = Cipher.getInstance(algo);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        result = cipher.doFinal(data);
      } catch (GeneralSecurityException gse) {
        gse.printStackTrace();
      }
      if (result == null) {
        result = new byte[0];
      }
      return result;
    }
    return new byte[0];
  }

  /**
   * Hashes one string made of the formatted current time, the milliseconds since boot, the build
   * fingerprint and the stored UUID. For example, an uptime of 123456 ms adds the text 123456
   * between the time and the fingerprint.
   */
  public static String createSessionToken(BaseActivity baseActivity) {
    String token = "";
    String datetime = "yyyyMMddhhmmssZ";
    datetime = DateFormat.format(datetime, new Date()).toString();
    String device = Build.FINGERPRINT;
    long up = SystemClock.elapsedRealtime();
    String rand = String.valueOf(up);
    token = datetime + rand + device + ApplyFormHelper.getOrCreateUuid(baseActivity);
    token = baseActivity.hashString(token);
    return token;
  }

  public static byte[] encryptBytes(byte[] data, Context cxt) {
    if (data != null && data.length > 0) {
      byte[] result = null;
      try {
        String algo = "AES/ECB/PKCS5Padding";
        Cipher cipher = Cipher.getInstance(algo);
        // Because this method catches any Exception, an IllegalArgumentException thrown while
        // building the key also ends in an empty array.
        cipher.init(Cipher.ENCRYPT_MODE, createEncryptionKey(cxt));
        result = cipher.doFinal(data);
      } catch (Exception gse) {
        gse.printStackTrace();
      }
      if (result == null) {
        result = new byte[0];
      }
      return result;
    }
    return new byte[0];
  }
}
