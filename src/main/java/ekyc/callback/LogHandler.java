/*
 * Contract for sending an error report request, with the outcome reported through an ApiCallback.
 */
package ekyc.callback;

import app.network.api.ApiCallback;
import app.network.api.model.ErrorReportRequest;

public interface LogHandler {

    void handle(ErrorReportRequest errorReportRequest, ApiCallback apiCallback);
}
