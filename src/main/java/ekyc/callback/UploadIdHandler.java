/*
 * Contract for uploading an ID image request, with the outcome reported through an ApiCallback.
 */
package ekyc.callback;

import app.network.api.ApiCallback;
import app.network.api.model.ImageUploadRequest;

public interface UploadIdHandler {

    void handle(ImageUploadRequest imageUploadRequest, ApiCallback apiCallback);
}
