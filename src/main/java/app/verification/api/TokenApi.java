/*
 * Declares one void method whose String result comes back only through the ApiWrapperCallback
 * argument.
 */
package app.verification.api;

import com.seldevex.idverification.callbacks.ApiWrapperCallback;
import com.seldevex.idverification.domain.entity.wrapper.param.PhotoDetectionWrapperParam;

public interface TokenApi {
    void fetchToken(PhotoDetectionWrapperParam params, ApiWrapperCallback<String> callback);
}
