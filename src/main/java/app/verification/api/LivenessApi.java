/*
 * Declares one void method taking an IdPhotoWrapperParam. An IdPhotoQualityResult can reach the
 * caller only through the supplied ApiWrapperCallback.
 */
package app.verification.api;

import com.seldevex.idverification.callbacks.ApiWrapperCallback;
import com.seldevex.idverification.domain.entity.wrapper.param.IdPhotoWrapperParam;
import com.seldevex.idverification.domain.entity.wrapper.result.IdPhotoQualityResult;

public interface LivenessApi {
    void submitLiveness(IdPhotoWrapperParam params,
                        ApiWrapperCallback<IdPhotoQualityResult> callback);
}
