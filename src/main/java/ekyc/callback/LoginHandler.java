/*
 * Contract for sending device info plus an extra URL argument, reporting through an ApiCallback.
 */
package ekyc.callback;

import app.network.api.ApiCallback;
import app.network.api.model.DeviceInfoRequest;

public interface LoginHandler {

    void handle(DeviceInfoRequest deviceInfoRequest, String urlParam, ApiCallback apiCallback);
}
