/*
 * Contract for sending a face check request, with the outcome reported through an ApiCallback.
 */
package ekyc.callback;

import app.network.api.ApiCallback;
import app.network.api.model.FaceCheckRequest;

public interface QueryFunctionsHandler {

    void handle(FaceCheckRequest faceCheckRequest, ApiCallback apiCallback);
}
