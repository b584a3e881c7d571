/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, using a key and IV the caller
 * passes in each time, and carries ciphertext as Base64 text. Every public call builds a fresh
 * Cipher through createCipher, so no cipher state is shared between calls. Encryption runs doFinal
 * and then Base64-encodes; decryption Base64-decodes and then runs doFinal. Empty Base64 input or
 * output becomes an ApiException. hexToBytes turns hex strings into byte arrays of the kind these
 * methods take.
 */
package com.seldevex.idverification.utils;

import android.util.Base64;

import app.verification.error.ApiException;
import app.verification.result.ErrorCode;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES暗号化ユーティリティ
 */
public class AesCipherUtil {

    // アルゴリズム
    private static String[] sCipherParams = new String[]{"AES", "CBC", "PKCS5Padding"};


    /**
     * Base64暗号化
     *
     * @param bytes
     * @return
     * @throws ApiException
     */
    private static String encodeBase64(byte[] bytes) throws ApiException {

        if (bytes == null || bytes.length == 0) {
            throw new ApiException(ErrorCode.ERROR, null, "暗号化失敗： null or 空文字の暗号化");
        }

        // NO_WRAP keeps the result on a single line with no trailing newline.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }


    /**
     * 復号
     *
     * @param code
     * @param iv
     * @param base64
     * @return
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws ApiException
     */
    public static String decryptToString(byte[] code, byte[] iv, String base64) throws ApiException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // 暗号化オブジェクト取得
        final Cipher cipher = createCipher(sCipherParams, Cipher.DECRYPT_MODE, code, iv);

        // Base64復号
        byte[] bytes = decodeBase64(base64);

        // 復号
        bytes = cipher.doFinal(bytes);

        // 文字列化
        return new String(bytes);
    }


    /**
     * 暗号化
     *
     * @param code
     * @param iv
     * @param data
     * @return
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws ApiException
     */
    public static String encryptToString(byte[] code, byte[] iv, byte[] data) throws ApiException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // 暗号化オブジェクト取得
        final Cipher cipher = createCipher(sCipherParams, Cipher.ENCRYPT_MODE, code, iv);

        // 暗号化
        byte[] bytes = cipher.doFinal(data);

        // Base64暗号化
        return encodeBase64(bytes);
    }


    /**
     * 暗号化オブジェクトの生成
     *
     * @param params
     * @param opmode
     * @param code
     * @param iv
     * @return
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     */
    private static Cipher createCipher(String[] params, int opmode, byte[] code, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

        // params is read by position as algorithm, mode and padding, which join to the
        // transformation "AES/CBC/PKCS5Padding".
        String algorithm = params[0];
        String mode = params[1];
        String padding = params[2];

        SecretKeySpec secretKeySpec = new SecretKeySpec(code, algorithm);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance(algorithm + "/" + mode + "/" + padding);
        // AES accepts a 16, 24 or 32 byte key, otherwise init throws InvalidKeyException; CBC
        // needs a 16 byte IV, otherwise InvalidAlgorithmParameterException is thrown.
        cipher.init(opmode, secretKeySpec, ivParameterSpec);

        return cipher;
    }


    /**
     * バイト変換
     *
     * @param hex
     * @return
     */
    public static byte[] hexToBytes(String hex) {

        // Two hex digits make one byte, and an odd trailing digit is dropped; "0aff" gives {0x0a,
        // (byte) 0xff}, which is {10, -1}.
        byte[] bs = new byte[hex.length() / 2];
        try {
            for (int i = 0; i < bs.length; i++) {
                bs[i] = (byte) Integer.parseInt(hex.substring(i * 2, (i + 1) * 2), 16);
            }
            return bs;
        } catch (Exception e) {
            // Any non-hex pair yields an empty array rather than a partial result.
            return new byte[0];
        }
    }


    private static byte[] decodeBase64(String base64) throws ApiException {

        if (base64 == null || base64.length() == 0) {
            throw new ApiException(ErrorCode.ERROR, null, "複合失敗: null or 空文字の複合");
        }

        // DEFAULT decoding also accepts input that contains line breaks, such as wrapped Base64.
        return Base64.decode(base64, Base64.DEFAULT);
    }


    /**
     * Follows the same steps as decryptToString but returns the raw plaintext bytes, with no
     * charset conversion.
     */
    public static byte[] decryptToBytes(byte[] code, byte[] iv, String base64) throws ApiException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // 暗号化オブジェクト取得
        final Cipher cipher = createCipher(sCipherParams, Cipher.DECRYPT_MODE, code, iv);

        // Base64復号
        byte[] bytes = decodeBase64(base64);

        // 復号
        return cipher.doFinal(bytes);
    }


    /**
     * Encrypts the text's bytes in the platform default charset, which is UTF-8 on Android; a null
     * text throws NullPointerException after the cipher is built.
     */
    public static String encryptString(byte[] code, byte[] iv, String text) throws ApiException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // 暗号化オブジェクト取得
        final Cipher cipher = createCipher(sCipherParams, Cipher.ENCRYPT_MODE, code, iv);

        // 暗号化
        byte[] bytes = cipher.doFinal(text.getBytes());

        // Base64暗号化
        return encodeBase64(bytes);
    }
}
