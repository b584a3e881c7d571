/*
 * Holds the device id, customer id, user id and crypto key that are kept in the stored JSON file.
 * Each getter and setter reads or replaces one field with no checks.
 */
package com.seldevex.idverification.data.storage;

/**
 * The content of VerificationKit.json, written and read with Gson. Every field starts as "".
 */
public class PreserveDataEntity {

    /**
     * Gson builds the object with its no-argument constructor, so a key missing from the JSON
     * leaves its field at "".
     */
    private String deviceId = "";
    private String customerId = "";
    private String userId = "";
    private String cryptoKey = "";

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCryptoKey() {
        return cryptoKey;
    }

    public void setCryptoKey(String cryptoKey) {
        this.cryptoKey = cryptoKey;
    }
}
