package com.seldevex.idverification.data.storage;

/**
 * Persistent store of the ids and key issued at initialisation. Reads and writes may fail on
 * file access or on the cipher; callers catch Exception.
 */
public interface UserIdStorage {

    String getDeviceId2() throws Exception;

    void setDeviceId(String deviceId) throws Exception;

    String getUserId2() throws Exception;

    void setUserId(String userId) throws Exception;

    String getCryptoKey2() throws Exception;

    void setCryptoKey(String cryptoKey) throws Exception;

    void setCustomerId(String customerId) throws Exception;
}
