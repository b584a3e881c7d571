/*
 * Contract for sending a display info request, with the outcome reported through an ApiCallback.
 */
package ekyc.callback;

import app.network.api.ApiCallback;
import app.network.api.model.DisplayInfoRequest;

public interface GuideFrameHandler {

    void handle(DisplayInfoRequest displayInfoRequest, ApiCallback apiCallback);
}
