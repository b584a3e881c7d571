/*
 * Contract for sending a genuine token request, with results delivered through an ApiCallback.
 */
package ekyc.callback;

import app.network.api.ApiCallback;
import app.network.api.model.GenuineTokenRequest;

public interface GenuineResultHandler {

    void handle(GenuineTokenRequest genuineTokenRequest, ApiCallback apiCallback);
}
