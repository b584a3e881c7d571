/*
 * Reads a QR code from a bitmap off the main thread, using one idread instance shared by all
 * tasks, and passes the decoded text and the reader's return value to a ReadListener.
 * doInBackground fills text and confidence, onPostExecute picks the callback, and both it and
 * onCancelled then reset the task's state.
 */
package app.account.task;

import android.graphics.Bitmap;

import app.web.BackgroundTask;
import jp.co.solsanex.mynumber.activity.BaseActivity2;
import jp.co.talnotix.ocr.idread;

public class OcrTask extends BackgroundTask {

    /**
     * Built once at class load; if construction throws it stays null, and every run then ends in
     * the catch with code 99.
     */
    private static idread reader = null;
    private BaseActivity2 activity = null;

    private ReadListener listener = null;
    private Bitmap image = null;

    private String text = "";
    private int confidence = 0;


    static {
        try {
            reader = new idread("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ReadListener {

        void onReadSuccess(String text, int confidence);

        void onReadFailure(String text, int confidence);
    }

    public OcrTask(BaseActivity2 activity, Bitmap image, ReadListener listener) {
        this.activity = activity;
        this.image = image;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Object param) {
        Object handle;
        Bitmap src = image;
        try {
            // Each run gets its own handle, released in finally even when reading throws; if
            // createHandle itself throws, that finally is never entered.
            handle = reader.createHandle();
            try {

            int width = src.getWidth();
            int height = src.getHeight();
            int[] pixels = new int[src.getWidth() * height];
            src.getPixels(pixels, 0, width, 0, 0, src.getWidth(), height);

            int ret = reader.readQRCode(handle, pixels, src.getWidth(), height);
            this.text = reader.getQRCodeResult(handle);
            this.confidence = ret;

            } finally {
                reader.destroyHandle(handle);
            }
        } catch (Exception e) {
            this.text = "";
            this.confidence = 0;

            return 99;
        }

        // readQRCode's result is kept as confidence: 0 gives code 1 and onReadSuccess, and any
        // other value gives 2, which like 99 reaches onReadFailure.
        return this.confidence == 0 ? 1 : 2;
    }

    @Override
    protected void onPostExecute(Object param) {
        activity.dismissProgress();

        if (listener != null) {
            switch ((Integer) param) {
                case 1:
                    listener.onReadSuccess(text, confidence);
                    break;
                default:
                    listener.onReadFailure(text, confidence);
                    break;
            }
        }

        activity = null;
        listener = null;
        image = null;
        text = "";
        confidence = 0;
    }

    @Override
    protected void onCancelled() {
        activity.dismissProgress();

        activity = null;
        listener = null;
        image = null;
        text = "";
        confidence = 0;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.showLoading();
    }
}
