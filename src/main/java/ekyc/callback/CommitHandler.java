/*
 * Contract for sending a session info request, with the outcome reported through an ApiCallback.
 */
package ekyc.callback;

import app.network.api.ApiCallback;
import app.network.api.model.SessionInfoRequest;

public interface CommitHandler {

    void handle(SessionInfoRequest sessionInfoRequest, ApiCallback apiCallback);
}
