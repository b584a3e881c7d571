/*
 * Contract for uploading a face image request, with the outcome reported through an ApiCallback.
 */
package ekyc.callback;

import app.network.api.ApiCallback;
import app.network.api.model.FaceImageRequest;

public interface UploadSelfieHandler {

    void handle(FaceImageRequest faceImageRequest, ApiCallback apiCallback);
}
