/*
 * Declares one void method taking a CardWrapperParam. Its CodeValidator result can arrive only
 * through the ApiWrapperCallback passed with it.
 */
package app.verification.api;

import com.seldevex.idverification.callbacks.ApiWrapperCallback;
import com.seldevex.idverification.domain.entity.wrapper.param.CardWrapperParam;
import com.seldevex.idverification.domain.entity.wrapper.result.CodeValidator;

public interface CardScanApi {
    void submitCardScan(CardWrapperParam params,
                        ApiWrapperCallback<CodeValidator> callback);
}
