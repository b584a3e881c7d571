/*
 * Contract for sending a session token request, with the outcome reported through an ApiCallback.
 */
package ekyc.callback;

import app.network.api.ApiCallback;
import app.network.api.model.SessionTokenRequest;

public interface CollateHandler {

    void handle(SessionTokenRequest sessionTokenRequest, ApiCallback apiCallback);
}
