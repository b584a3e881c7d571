/*
 * Declares one void method taking an ImageWrapperParam. Any ResultMarker outcome reaches the
 * caller only through the given ApiWrapperCallback.
 */
package app.verification.api;

import com.seldevex.idverification.callbacks.ApiWrapperCallback;
import com.seldevex.idverification.domain.entity.wrapper.param.ImageWrapperParam;
import com.seldevex.idverification.domain.entity.wrapper.result.ResultMarker;

public interface ResultApi {
    void submitResult(ImageWrapperParam params,
                      ApiWrapperCallback<ResultMarker> callback);
}
