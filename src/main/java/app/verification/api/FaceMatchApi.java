/*
 * Declares one void method that takes a RectangleGenuineWrapperParam. Its only route for a result
 * is the ApiWrapperCallback typed to ResultPlaceholder.
 */
package app.verification.api;

import com.seldevex.idverification.callbacks.ApiWrapperCallback;
import com.seldevex.idverification.domain.entity.wrapper.param.RectangleGenuineWrapperParam;
import com.seldevex.idverification.domain.entity.wrapper.result.ResultPlaceholder;

public interface FaceMatchApi {
    void submitFaceMatch(RectangleGenuineWrapperParam params,
                         ApiWrapperCallback<ResultPlaceholder> callback);
}
