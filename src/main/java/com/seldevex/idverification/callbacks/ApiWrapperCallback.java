package com.seldevex.idverification.callbacks;

/**
 * Result of one SDK server API call.
 *
 * @param <T> the wrapper result type of the API
 */
public interface ApiWrapperCallback<T> {

    /**
     * The server accepted the request.
     */
    void onSuccess(T result);

    /**
     * The call failed; code is the SDK error code string, e.g. "E-AP0601-302".
     */
    void onError(String code);

    /**
     * The server answered with a result code other than success; code is that result code.
     */
    void onFailure(String code);
}
