/*
 * Persists a device id, a customer id, a user id and a crypto key as one Gson JSON object in the
 * persistence file "VerificationKit.json". Each setter loads the whole entity, changes one field
 * and saves it all back. Customer id, user id and crypto key are stored as the output of
 * AesCipherUtil.encryptString and read back through AesCipherUtil.decryptToString, both keyed from
 * the stored device id. So setDeviceId must run before the other setters, and changing the device
 * id later changes the key used to read values stored earlier.
 */
package com.seldevex.idverification.data.storage.local;

import app.livecheck.LiveCheckApp;
import app.verification.config.ApiKeys;
import app.verification.error.ApiException;
import com.seldevex.idverification.data.storage.PreserveDataEntity;
import com.seldevex.idverification.data.storage.UserIdStorage;
import com.seldevex.idverification.utils.AesCipherUtil;
import com.seldevex.idverification.utils.FileUtil;
import com.seldevex.idverification.utils.SdkErrorLogger;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Has no fields; every call reads the file again, so instances share state only through that file.
 */
public class EncryptedDataStore implements UserIdStorage {
    /**
     * Writes the entity's Gson JSON, encoded as UTF-8, to the same file that loadEntity reads.
     */
    private void saveEntity(PreserveDataEntity entity) throws IOException {
        FileUtil.writeBytes(
                FileUtil.getPersistenceFile(LiveCheckApp.getInstance(), "VerificationKit.json"),
                new Gson().toJson(entity).getBytes(StandardCharsets.UTF_8));
    }
    private PreserveDataEntity loadEntity() throws IOException {
        File file = FileUtil.getPersistenceFile(LiveCheckApp.getInstance(), "VerificationKit.json");
        // A missing file yields a freshly constructed entity instead of an error, so reads before
        // the first save see that entity's defaults.
        if (file.exists()) {
            byte[] jsonBytes = FileUtil.readBytes(file);
            return new Gson().fromJson(new String(jsonBytes), PreserveDataEntity.class);
        } else {
            return new PreserveDataEntity();
        }
    }
    // Derives the AES key as SHA-256 of the device id plus a fixed suffix
    private byte[] digestKey(String gaidString) {
        // A null device id is concatenated as the text null, so a digest is still produced.
        String value = gaidString + ApiKeys.keyTwo;
        // Stays zero-length only if SHA-256 cannot be obtained; otherwise it is replaced by the
        // 32-byte hash.
        byte[] hash = new byte[0];
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(value.getBytes());
            hash = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            SdkErrorLogger.logException(e);
        }

        return hash;
    }
    /**
     * Used by every encrypting setter to turn the caller's value into its stored form. It passes
     * the value to AesCipherUtil.encryptString with the key derived from the stored device id and
     * the bytes of ApiKeys.keyThree, which means one extra file read.
     */
    private String decryptValue(String encodeValue) throws ApiException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return AesCipherUtil.encryptString(digestKey(getDeviceId2()), ApiKeys.keyThree.getBytes(), encodeValue);
    }

    @Override
    public String getDeviceId2() throws IOException {
        // Returned as stored, without the cipher, because the key for the other three values is
        // derived from it.
        return loadEntity().getDeviceId();
    }

    @Override
    public void setCustomerId(String customerId) throws ApiException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Loading first keeps the other stored fields; saving a new entity would replace them with
        // a fresh entity's defaults.
        PreserveDataEntity entity = loadEntity();
        entity.setCustomerId(decryptValue(customerId));
        saveEntity(entity);
    }

    @Override
    public String getCryptoKey2() throws ApiException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Reverses setCryptoKey: the stored form goes through encryptValue, which calls
        // decryptToString with the same derived key.
        return encryptValue(loadEntity().getCryptoKey());
    }

    @Override
    public void setCryptoKey(String cryptoKey) throws ApiException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        PreserveDataEntity entity = loadEntity();
        entity.setCryptoKey(decryptValue(cryptoKey));
        saveEntity(entity);
    }

    @Override
    public String getUserId2() throws ApiException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return encryptValue(loadEntity().getUserId());
    }

    /**
     * Stored in plain form; a new value changes the key later used to read the customer id, user
     * id and crypto key.
     */
    @Override
    public void setDeviceId(String deviceId) throws IOException {
        PreserveDataEntity entity = loadEntity();
        entity.setDeviceId(deviceId);
        saveEntity(entity);
    }

    public String getCustomerId2() throws ApiException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return encryptValue(loadEntity().getCustomerId());
    }

    @Override
    public void setUserId(String userId) throws ApiException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        PreserveDataEntity entity = loadEntity();
        entity.setUserId(decryptValue(userId));
        saveEntity(entity);
    }
    /**
     * An empty stored value returns the empty string without touching the cipher or the device id.
     * A null value would throw NullPointerException at isEmpty.
     */
    private String encryptValue(String val) throws ApiException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (val.isEmpty()) {
            return "";
        } else {
            // Example: getUserId2 loads the entity for the user id, then this line loads it again
            // through getDeviceId2 to build the key, so each non-empty read touches the file
            // twice.
            return AesCipherUtil.decryptToString(digestKey(getDeviceId2()), ApiKeys.keyThree.getBytes(), val);
        }
    }

}
