package com.seldevex.idverification.callbacks;

import android.graphics.Bitmap;

/**
 * Asks the app to read the card. Called on the SDK's background thread; the app answers with
 * DetectionController.resumeOcrExecution.
 */
public interface OcrExecutionCallback {

    /**
     * cardImage is the card cut out of the high-resolution shot.
     */
    void onOcrExecute(Bitmap cardImage);
}
