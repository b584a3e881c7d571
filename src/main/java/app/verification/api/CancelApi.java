/*
 * Declares a single void method that takes an ErrorInfo argument.
 */
package app.verification.api;

import com.seldevex.idverification.domain.entity.wrapper.param.ErrorInfo;

public interface CancelApi {
    void cancelRequest(ErrorInfo params);
}
