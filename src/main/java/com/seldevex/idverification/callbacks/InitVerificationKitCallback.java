package com.seldevex.idverification.callbacks;

/**
 * Result of InitVerificationKit.initialize.
 */
public interface InitVerificationKitCallback {

    /**
     * Initialisation succeeded; sessionToken is the token issued by the server.
     */
    void onSuccess(String sessionToken);

    /**
     * Initialisation failed; code is the SDK error code string.
     */
    void onError(String code);
}
