/*
 * Keeps settings, all strings except the retry count, in one mutable object that a parser fills
 * through the setters and a screen reads through the getters. Most accessors pair by name with one
 * field. Five fields are written and read under other names, so a value set under one name can
 * come back under another; the comments at those fields give each pair. Nothing is checked or
 * converted, and an unset string reads as null.
 */
package jp.co.solsanex.common.era;

/**
 * Settings read by ConfigXmlParser from the settings document and used by TopActivity. Where the
 * parser and TopActivity name one setting differently, the field carries the setting's tag name
 * and the accessors the names their callers use.
 */
public class RequestParams {
    /**
     * Plainly named pairs like this one store and return the same reference with no copying or
     * trimming.
     */
    private String token;
    private String userId;
    private String deviceId;
    /**
     * Written only by setAppVersion and read only by getOtpCode.
     */
    private String oricoCard;
    /**
     * Written only by setClientId and read only by getChannelCode. Calling setClientId and then
     * getClientId therefore does not return the value just set.
     */
    private String jcbDebitPrice;
    private String locale;
    private String androidMFile;
    /**
     * A primitive, so it reads 0 until setRetryCount runs.
     */
    private int retryCount;
    private String sessionId;
    private String requestId;
    private String timestamp;
    private String signature;
    /**
     * Written by setJcbNotifyEvent and read by getClientId.
     */
    private String jcbNotifyEvent;
    private String nonce;
    private String serviceCode;
    private String iosChgRiIgnoreVersion;
    private String iosChgRiButtonFlag;
    private String iosChgOaIgnoreVersion;
    private String iosChgOaButtonFlag;
    private String iosChgMnIgnoreVersion;
    private String iosChgMnButtonFlag;
    private String transactionId;
    /**
     * Written by setChannelCode and read by getChangeButtonFlag. getChannelCode reads
     * jcbDebitPrice instead.
     */
    private String andChgRiBtnFlag;
    private String amountText;
    private String branchCode;
    private String payeeName;
    private String accountNumber;
    private String memo;
    /**
     * Written by setOtpCode and read by getStoreRatingOaFlag. getOtpCode reads oricoCard instead.
     */
    private String storeRatingOaFlag;
    private String deviceModel;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getOtpCode() {
        return oricoCard;
    }

    /**
     * Stores the value in oricoCard, where getOtpCode finds it.
     */
    public void setAppVersion(String oricoCard) {
        this.oricoCard = oricoCard;
    }

    public String getChannelCode() {
        return jcbDebitPrice;
    }

    public void setClientId(String jcbDebitPrice) {
        this.jcbDebitPrice = jcbDebitPrice;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setAndroidMFile(String androidMFile) {
        this.androidMFile = androidMFile;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * The Integer is unboxed into the int field, so passing null throws NullPointerException
     * instead of storing a missing value.
     */
    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Returns jcbNotifyEvent as set by setJcbNotifyEvent, never the value passed to setClientId.
     */
    public String getClientId() {
        return jcbNotifyEvent;
    }

    public void setJcbNotifyEvent(String jcbNotifyEvent) {
        this.jcbNotifyEvent = jcbNotifyEvent;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setIosChgRiIgnoreVersion(String iosChgRiIgnoreVersion) {
        this.iosChgRiIgnoreVersion = iosChgRiIgnoreVersion;
    }

    public void setIosChgRiButtonFlag(String iosChgRiButtonFlag) {
        this.iosChgRiButtonFlag = iosChgRiButtonFlag;
    }

    public void setIosChgOaIgnoreVersion(String iosChgOaIgnoreVersion) {
        this.iosChgOaIgnoreVersion = iosChgOaIgnoreVersion;
    }

    public void setIosChgOaButtonFlag(String iosChgOaButtonFlag) {
        this.iosChgOaButtonFlag = iosChgOaButtonFlag;
    }

    public void setIosChgMnIgnoreVersion(String iosChgMnIgnoreVersion) {
        this.iosChgMnIgnoreVersion = iosChgMnIgnoreVersion;
    }

    public void setIosChgMnButtonFlag(String iosChgMnButtonFlag) {
        this.iosChgMnButtonFlag = iosChgMnButtonFlag;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getChangeButtonFlag() {
        return andChgRiBtnFlag;
    }

    public void setChannelCode(String andChgRiBtnFlag) {
        this.andChgRiBtnFlag = andChgRiBtnFlag;
    }

    public String getAmountText() {
        return amountText;
    }

    public void setAmountText(String amountText) {
        this.amountText = amountText;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getStoreRatingOaFlag() {
        return storeRatingOaFlag;
    }

    /**
     * Stores into storeRatingOaFlag, not oricoCard. After setOtpCode("1"), getOtpCode still
     * returns whatever setAppVersion last stored.
     */
    public void setOtpCode(String storeRatingOaFlag) {
        this.storeRatingOaFlag = storeRatingOaFlag;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }
}
