/*
 * Runs a back-camera preview on a TextureView and takes JPEG stills, reporting each step to the
 * inherited listener. pause() starts a background handler thread and adds the view; once its
 * surface exists, openCamera picks a camera and sizes through setUpCameraOutputs,
 * chooseOptimalSize and chooseJpegSize, sets the view transform and opens the device.
 * stateCallback.onOpened then builds a repeating preview session. start() triggers an AF lock, and
 * captureCallback moves the state field through 1 to 4, with an AE precapture step when exposure
 * has not converged, until it calls listener.onPaused. release() then fires a still capture whose
 * bytes reach onPictureTaken; resume() cancels AF and restarts the preview, and stop() closes the
 * camera, joins the thread and removes the view, while the one-permit cameraOpenCloseLock keeps
 * open and close apart.
 */
package app.camera.camera2;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.util.AndroidException;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import app.camera.preview.PreviewBase;
import app.camera.preview.SizeConfig;
import app.util.Logger;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Device, capture and ImageReader callbacks are posted to backgroundHandler, UI notices go through
 * runOnUiThread, and on the SessionConfiguration path the session callback runs on the main
 * executor, so fields here are read and written from more than one thread.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class Camera2Preview extends PreviewBase {
    /**
     * Tag passed to each Logger.error call in this class.
     */
    private static final String TAG2 = "b";
    /**
     * Created by pause() at index 0 of container and removed and nulled by stop(); stop() returns
     * at once while it is null.
     */
    private AspectTextureView textureView;

    //===============================================================
    // フィールド
    //===============================================================
    private CameraPreviewFragment permissionCallback;

    private CameraCaptureSession captureSession;      //! CameraCaptureSessionのインスタンス
    private CameraDevice cameraDevice;                //! 接続できたカメラデバイス
    /**
     * Set at the end of setUpCameraOutputs once a usable camera is found; onConfigured and
     * release() read this camera's characteristics for listener.onConfigure.
     */
    private String cameraId;                          //! カメラの識別子
    /**
     * Chosen by chooseOptimalSize; it sets the SurfaceTexture's default buffer size and the
     * preview dimensions for configureTransform, and openCamera stops with an error while it is
     * null.
     */
    private Size previewSize;                         //! プレビューサイズ
    /**
     * Read from SENSOR_ORIENTATION of the chosen camera and added in getJpegOrientation.
     */
    private int sensorOrientation;                    //! センサーの向き
    /**
     * Sized from chooseJpegSize with room for two images; its surface is the second output of the
     * session and the only target of release()'s still request.
     */
    private ImageReader imageReader;                  //! 静止画像を直接バイト情報として受け取る
    /**
     * Shared by the repeating preview, lockFocus, runPrecaptureSequence and unlockFocus; trigger
     * values set on it stay in every later build until changed.
     */
    private CaptureRequest.Builder previewRequestBuilder;   //! キャプチャリクエストビルダー
    /**
     * Built once in onConfigured and reused by unlockFocus, so trigger changes made later on the
     * builder do not reach it.
     */
    private CaptureRequest previewRequest;            //! プレビューをするためのキャプチャリクエスト

    //! 写真を撮影した際に発生するシャッター音など
    private MediaActionSound shutterSound;

    //! スレッドと連動するハンドラー
    private Handler backgroundHandler;

    //! バックグラウンドで処理するスレッド
    private HandlerThread backgroundThread;

    //! キャプチャの状態
    //! 0:プレビュー中 1:AFロック待ち 2:プリキャプチャー待ち 3:プリキャプチャー終了待ち 4:撮影可能
    private int state = 0;

    //! ユーザ所有端末が保有できる有効画像サイズの最大width
    private int maxPreviewWidth = 0;

    //! ユーザ所有端末が保有できる有効画像サイズの最大height
    private int maxPreviewHeight = 0;

    /**
     * カメラのオープン・クローズのロックに使用するセマフォ
     */
    private Semaphore cameraOpenCloseLock = new Semaphore(1);

    //! AE(露出)が収束しない状態のカウンタ
    private int aeNotConvergedCount = 0;

    //! AE(露出)が収束した状態のカウンタ
    private int aePrecaptureCount = 0;

    //! 画像キャプチャときに呼ばれるコールバック
    private CameraCaptureSession.CaptureCallback captureCallback
            = new CameraCaptureSession.CaptureCallback() {
        // Runs for both partial and total results, so a transition may fire on whichever arrives
        // first. State 1 waits for a locked AF state; from there a non-converged AE starts
        // precapture (state 2), while a null or converged AE goes straight to 4. State 2 waits for
        // the trigger to take effect or for AE to settle, and state 3 waits for precapture to end.
        // Reaching 4 calls listener.onPaused once, because state 4 then matches no case.
        private void processCaptureResult(CaptureResult result) {
            // States 0 and 4, and any other value, fall through with no action, so results during
            // plain preview or after the ready signal are ignored.
            switch (state) {
                case 0: {
                    break;
                }
                case 1: {
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    // Partial results may lack the AF state; the result is then skipped and state
                    // stays 1 until a result carries it.
                    if (afState == null) {
                        break;
                    }

                    // Only the two LOCKED states end the wait; scanning or passive AF states keep
                    // state 1.
                    if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState
                            || CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
                        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                        // A null AE state counts as converged here, so precapture is skipped and
                        // the camera is reported ready.
                        if (aeState != null
                                && aeState != CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                            // Both counters start from zero for each precapture so earlier shots
                            // do not shorten the wait.
                            aePrecaptureCount = 0;
                            aeNotConvergedCount = 0;
                            runPrecaptureSequence();
                        } else {
                            state = 4;
                            if (null != listener) {
                                listener.onPaused();
                            }
                        }
                    }
                    break;
                }
                case 2: {
                    // The AE trigger sent by runPrecaptureSequence shows up as PRECAPTURE or
                    // FLASH_REQUIRED; a null state is treated the same, and all three move to
                    // state 3.
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    if (aeState == null
                            || aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE
                            || aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {
                        state = 3;
                    } else if (aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                        // 露出が収束した状態が一定回数続いたら撮影可能とする
                        aePrecaptureCount++;
                        // Each CONVERGED result in state 2 adds one, and the ready state needs one
                        // more than Q of them; the count and the threshold are compared as int
                        // values.
                        if (aePrecaptureCount
                                > MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Q) {
                            state = 4;
                            if (null != listener) {
                                listener.onPaused();
                            }
                        }
                    } else if (aeState != CaptureResult.CONTROL_AE_STATE_SEARCHING) {
                        // 露出が収束しない状態が一定回数続いたらプリキャプチャー待ちを終える
                        aeNotConvergedCount++;
                        // Any AE state other than SEARCHING, CONVERGED, PRECAPTURE or
                        // FLASH_REQUIRED counts here; more than Q of them moves on to state 3
                        // without seeing PRECAPTURE, and SEARCHING counts toward neither counter.
                        if (aeNotConvergedCount
                                > MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Q) {
                            state = 3;
                        }
                    }
                    break;
                }
                case 3: {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    // State 3 holds only while AE still reports PRECAPTURE; a null or any other AE
                    // state counts as finished.
                    if (aeState != null && CaptureResult.CONTROL_AE_STATE_PRECAPTURE == aeState) {
                        break;
                    }
                    state = 4;
                    if (null != listener) {
                        listener.onPaused();
                    }
                    break;
                }
            }
        }

        @Override
        //! 画像キャプチャが終了したときに呼ばれる
        public void onCaptureCompleted(CameraCaptureSession session,
                                       CaptureRequest request,
                                       TotalCaptureResult result) {
            // Completed results share the state machine with partial ones.
            processCaptureResult(result);
        }

        @Override
        //! 画像キャプチャの途中経過で呼ばれる
        public void onCaptureProgressed(CameraCaptureSession session,
                                        CaptureRequest request,
                                        CaptureResult partialResult) {
            // A state change made here is seen by the total result of the same frame, which then
            // runs against the new state.
            processCaptureResult(partialResult);
        }
    };

    /**
     * An {@link ImageReader.OnImageAvailableListener} to get the image data when a still image is ready to be
     * saved.
     */
    private final ImageReader.OnImageAvailableListener onImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        //! 精度の高い静止画像が取得されたときに呼ばれる
        public void onImageAvailable(ImageReader imageReader) {
            // Called on backgroundHandler once release()'s still request has produced a frame.
            Image image = imageReader.acquireNextImage();
            // A JPEG image carries its whole compressed stream in plane 0; the bytes are copied
            // out so the Image can be closed afterwards.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            if(listener == null){
                throw new NullPointerException("Camera2のキャプチャデータを受け取るコールバックが設定されていません。");
            }

            // Activity.getDisplay is used when SDK_INT is at least the constant M, otherwise the
            // window manager's default display.
            Display display = Build.VERSION.SDK_INT
                    >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M
                    ? activity.getDisplay()
                    : activity.getWindowManager().getDefaultDisplay();

            int rotation = display.getRotation();
            // ROTATION_0 and ROTATION_180 pass the rotation constant itself (0 or 2) to
            // rotateJpeg, ROTATION_270 passes 1, and ROTATION_90 leaves the bytes as captured.
            switch(rotation) {
                case Surface.ROTATION_0 :
                case Surface.ROTATION_180 :
                    bytes = rotateJpeg(bytes, rotation);
                    break;
                case Surface.ROTATION_270 :
                    bytes = rotateJpeg(bytes, 1);
                    break;
            }

            // キャプチャデータを返却
            listener.onPictureTaken(bytes);
            // Returns the buffer to the reader, which holds at most two images, so each frame must
            // be closed before a third can be acquired.
            image.close();
        }
    };

    /**
     * {@link CameraDevice.StateCallback} is called when {@link CameraDevice} changes its state.
     */
    //! カメラデバイス(接続できたカメラ)の状態変化をコールバック
    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        //! カメラの接続が切断されたときに呼ばれる
        public void onDisconnected(CameraDevice cameraDevice) {
            // The permit taken in openCamera is returned first so a waiting closeCamera or open
            // can go on.
            cameraOpenCloseLock.release();
            cameraDevice.close();
            Camera2Preview.this.cameraDevice = null;
            // Unlike onError, no listener call is made on disconnect.
            if (shutterSound != null) {
                shutterSound.release();
            }
        }

        @Override
        //! カメラと通信エラーが発生したときに呼ばれる
        public void onError(CameraDevice cameraDevice, int error) {
            // Same teardown as onDisconnected; the error code is dropped and the listener gets one
            // generic AndroidException.
            cameraOpenCloseLock.release();
            cameraDevice.close();
            Camera2Preview.this.cameraDevice = null;
            if (shutterSound != null) {
                shutterSound.release();
            }
            if (listener != null) {
                listener.onError(new AndroidException("camera don't open error..."));
            }
        }

        @Override
        //! カメラの接続が確立化されたときに呼ばれる
        public void onOpened(CameraDevice cameraDevice) {
            // Ends the hold on the permit taken in openCamera.
            cameraOpenCloseLock.release();
            Camera2Preview.this.cameraDevice = cameraDevice;
            // Called before shutterSound is created; a still capture needs both the session and
            // the sound, so release() must wait for onOpened to finish.
            createCameraPreviewSession();

            // 撮影した際のシャッター音準備
            shutterSound = new MediaActionSound();

            // テクスチャビューのサイズ
            int textureWidth = Math.max(
                    textureView.getWidth(), maxPreviewWidth);
            // Each side is the larger of the live view size and the floor recorded by
            // configureTransform, then capped by getRealSize. Example: view 1080x1920, floor
            // 1080x2340, real 1080x2280 gives width 1080 and height min(2340, 2280) = 2280.
            int textureHeight = Math.max(
                    textureView.getHeight(), maxPreviewHeight);

            // 実際のサイズ
            Point point = getRealSize(activity);
            int finalWidthSize = textureWidth > point.x ? point.x : textureWidth;
            int finalHeightSize = textureHeight > point.y ? point.y : textureHeight;

            // 確定したサイズを通知する
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // stop() may have removed the view before this runnable runs on the UI thread;
                    // the notice is then skipped.
                    if(listener != null && textureView != null) {
                        listener.onSizeChanged(
                                new Point(finalWidthSize, finalHeightSize));
                    }
                }
            });
        }
    };

    //! JPEG形式の画像向きを調整する
    private final static SparseIntArray DISPLAY_ORIENTATIONS = new SparseIntArray();

    // デバイスの画面向きに対し補正をかける処理
    // センサー補正
    static {
        // Base angle per display rotation; getJpegOrientation adds sensorOrientation and 270 to
        // it.
        DISPLAY_ORIENTATIONS.append(Surface.ROTATION_0, 90);
        DISPLAY_ORIENTATIONS.append(Surface.ROTATION_90, 0);
        DISPLAY_ORIENTATIONS.append(Surface.ROTATION_180, 270);
        DISPLAY_ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    //! 画面の向きに対するJPEGの向きの補正値を取得
    private int getJpegOrientation(int rotation) {
        // センサーの補正値
        int d = DISPLAY_ORIENTATIONS.get(rotation);
        // Example with sensorOrientation 90: ROTATION_0 gives (90 + 90 + 270) % 360 = 90 and
        // ROTATION_90 gives (0 + 90 + 270) % 360 = 0. All four rotations are in the table.
        return (d + sensorOrientation + 270) % 360;
    }

    //! 最適な静止画像サイズを取得
    private Size chooseJpegSize(StreamConfigurationMap map, Size view) {
        // Picks a JPEG output size for the still reader from previewSize: an exact match in either
        // orientation wins at once, otherwise the closest width/height ratio within the picture
        // area limits.
        List<Size> sizes = Arrays.asList(
                map.getOutputSizes(ImageFormat.JPEG));
        // Largest area first; only a strictly smaller error replaces outSize, so among equal
        // errors the larger size is kept.
        Collections.sort(sizes, new Comparator<Size>() {
            @Override
            public int compare(Size size1, Size size2) {
                int s1 = size1.getHeight() * size1.getWidth();
                int s2 = size2.getHeight() * size2.getWidth();
                if(s2 < s1) {
                    return -1;
                } else if(s2 > s1) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        // The width/height ratio of previewSize is the target for each JPEG size's own
        // width/height ratio.
        float baseScale = (float) view.getWidth() / (float) view.getHeight();
        Size outSize = null;
        float outAspectRatio = Float.POSITIVE_INFINITY;
        for (Size size : sizes) {
            int width = size.getWidth();
            int height = size.getHeight();
            int xy = width * height;
            // Sizes outside minPictureArea..maxPictureArea are skipped; if every size is skipped,
            // the fallback below ignores the limits.
            if (xy < minPictureArea || xy > maxPictureArea) {
                continue;
            }

            boolean isPortrait = width < height;
            int side1 = isPortrait ? width : height;
            int side2 = isPortrait ? height : width;
            // The long side must equal the view width and the short side the view height; for a
            // 1920x1080 view either 1920x1080 or 1080x1920 returns at once.
            if(side2 == view.getWidth() && side1 == view.getHeight()){
                return new Size(width, height);
            }

            // 求めたいアスペクト比とプレビューアスペクト比との差を計算(誤差量が最小なものを取得するため)
            float aspectRatio = (float) size.getWidth() / (float) size.getHeight();
            // Raw width/height is compared here, not long over short side. Example: a 1440x1080
            // view (1.333) picks 4032x3024 (1.333) over 4032x2268 (1.778).
            float newAspectRatio = Math.abs(aspectRatio - baseScale);
            if (newAspectRatio < outAspectRatio) {
                outAspectRatio = newAspectRatio;
                outSize = new Size(width, height);
            }
        }

        // Only reached when no size passed the area filter; the largest output size is then taken.
        if (outSize == null) {
            outSize = Collections.max(
                    Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)),
                    new AreaComparator());
        }

        return outSize;
    }

    // Compare two Size based on their areas
    private static class AreaComparator implements Comparator<Size>, Serializable {
        /**
         * Orders by area ascending using long products, so Collections.max with it returns the
         * largest-area size.
         */
        @Override
        public int compare(Size size1, Size size2) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum(
                    (long) size1.getWidth() * size1.getHeight() - (long) size2.getWidth() * size2.getHeight());
        }
    }


    /**
     * This a callback object for the {@link TextureView}.
     */
    private final TextureView.SurfaceTextureListener surfaceTextureListener =
            new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // Fires the first time the view's surface becomes ready after pause() set this
            // listener.
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            // Re-applies the transform for the view's new size; it waits until a preview size has
            // been chosen.
            if (null != textureView && null != previewSize) {
                configureTransform(textureView.getWidth(), textureView.getHeight(),
                        previewSize.getWidth(), previewSize.getHeight());
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    //! コンストラクタ
    //! コンテキストはActivityのもで実装する。
    Camera2Preview(Activity activity, CameraPreviewFragment callback, ViewGroup parent, SizeConfig config) {
        // Opens nothing; the camera is first opened from pause().
        super(activity, parent, config);
        // openCamera uses it to ask for the camera permission.
        this.permissionCallback = callback;
    }

    /**
     * Configures the necessary {@link Matrix#setRectToRect} transformation to `textureView`.
     * <br/>
     * This method should be called after the camera preview size is determined in
     * setUpCameraOutputs and also the size of `textureView` is fixed.
     *
     * @param viewWidth  `textureView`の幅
     * @param viewHeight `textureView`の高さ
     */
    private synchronized void configureTransform(int viewWidth, int viewHeight, int previewWidth, int previewHeight) {
        // Lays out the view from the display rotation. The maxPreview fields can only grow and
        // later serve as the size floor in onOpened.
        if (textureView == null || previewSize == null || activity == null) {
            return;
        }

        Display display = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? activity.getDisplay()
                : activity.getWindowManager().getDefaultDisplay();

        int rotation = display.getRotation();
        Matrix matrix = new Matrix();

        // スクリーンサイズ
        Point displayPoint = getScreenSize(activity);
        // The view's center is the pivot for every scale and rotation below.
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();

        // For landscape, we keep the image's aspect ratio.
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            // In landscape the buffer rect swaps the preview sides, is centered on the view, and
            // setRectToRect maps the view onto it.
            RectF bufferRect = new RectF(0, 0, previewHeight, previewWidth);
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);

            // 画面の向きに応じてプレビュー画像を回転させる
            float scale = Math.max(
                    (float) viewHeight / previewHeight,
                    (float) viewWidth / previewWidth);

            // Scale by the larger side ratio so the preview covers the view; for a 2280x1080 view
            // and 1920x1080 preview that is max(1080/1080, 2280/1920) = 1.1875.
            matrix.postScale(scale, scale, centerX, centerY);
            // ROTATION_90 (1) turns -90 degrees and ROTATION_270 (3) turns +90.
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
            Point point = new Point(displayPoint);
            // When the view equals the display size in either orientation the display size is
            // kept; otherwise each side is the larger of view and display, so a 1000x500 view on a
            // 1080x2280 display gives 1080x2280.
            if (!displayPoint.equals(viewWidth, viewHeight)
                    && !displayPoint.equals(viewHeight, viewWidth)) {
                // リアルサイズと通知された画像サイズが異なる場合
                // (プレビュー画像が画面ギリギリにならないなど...)
                point.set(Math.max(viewWidth, displayPoint.x), Math.max(viewHeight, displayPoint.y));
            }
            // Folded in with Math.max, so these floors never shrink across calls or rotations.
            maxPreviewWidth = Math.max(maxPreviewWidth, point.x);
            maxPreviewHeight = Math.max(maxPreviewHeight, point.y);
            this.textureView.setPreviewSize(maxPreviewWidth, maxPreviewHeight);

        } else if (Surface.ROTATION_0 == rotation || Surface.ROTATION_180 == rotation) {
            Math.max(
                    (float) viewHeight / previewWidth,
                    (float) viewWidth / previewHeight);
            // ROTATION_0 adds no turn and ROTATION_180 (2) turns 180 degrees about the center.
            matrix.postRotate(90 * rotation, centerX, centerY);

            Point point = new Point(displayPoint);
            if (!displayPoint.equals(viewWidth, viewHeight)
                    && !displayPoint.equals(viewHeight, viewWidth)) {
                // リアルサイズと通知された画像サイズが異なる場合
                // (プレビュー画像が画面ギリギリにならないなど...)
                point.set(Math.max(viewWidth, displayPoint.x), Math.max(viewHeight, displayPoint.y));
            }
            maxPreviewWidth = Math.max(maxPreviewWidth, point.x);
            maxPreviewHeight = Math.max(maxPreviewHeight, point.y);
            this.textureView.setPreviewSize(maxPreviewWidth, maxPreviewHeight);
        }

        // In portrait the matrix carries only the rotation from the branch above.
        this.textureView.setTransform(matrix);
    }

    //! SurfaceをTextureViewに設定しCapture<Request/Session>をつくる
    private void createCameraPreviewSession() {
        try {
            // Frames arrive at previewSize. A null textureView, texture or previewSize ends up in
            // the catch below, which logs and reports the error to the listener: no session is
            // created.
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // Frames reach the view at previewSize.
            texture.setDefaultBufferSize(
                    previewSize.getWidth(), previewSize.getHeight());

            // 画像をキャプチャするためのSurfaceを作成
            Surface previewSurface = new Surface(texture);

            // 出力先にSurfaceを指定
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // Only the preview surface is a target of the repeating request; the ImageReader
            // surface joins the session but is used only by release().
            previewRequestBuilder.addTarget(previewSurface);

            // Starts the repeating preview once the two-output session is configured.
            final CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // closeCamera, onDisconnected or onError may have nulled the device before
                    // configuration finished; nothing is started then.
                    if (null == cameraDevice) {
                        return;
                    }

                    captureSession = session;
                    try {
                        // AF mode is set before listener.onConfigure, so the listener can override
                        // it with the camera's characteristics at hand.
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                CaptureRequest.CONTROL_AF_MODE_AUTO);

                        // リクエストするパラメーターを設定
                        if (null != listener) {
                            CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
                            CameraCharacteristics characteristics
                                    = manager.getCameraCharacteristics(cameraId);
                            listener.onConfigure(previewRequestBuilder, characteristics);
                        }

                        // Built after the listener's changes, so previewRequest keeps them and
                        // unlockFocus reuses exactly this request.
                        previewRequest = previewRequestBuilder.build();
                        // Repeating results arrive on backgroundHandler and pass through
                        // captureCallback, which ignores them in state 0.
                        captureSession.setRepeatingRequest(previewRequest,
                                captureCallback, backgroundHandler);

                        // プレビュー開始なのでStoppedイベントを発行
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onStopped();
                                }
                            }
                        });

                    } catch (CameraAccessException e) {
                        if (listener != null) {
                            listener.onError(e);
                        }
                    }
                }

                @Override
                public void onConfigureFailed(
                        CameraCaptureSession cameraCaptureSession) {
                    // A failed configuration reaches the listener as one generic error; no session
                    // is stored.
                    if (listener != null) {
                        listener.onError(new AndroidException("camera don't open error..."));
                    }
                }
            };

            // Both branches create the same session with the preview surface first and the
            // ImageReader surface second; the SessionConfiguration path runs sessionCallback on
            // the main executor, while the list path passes a null handler, which Camera2 takes as
            // the calling thread's looper.
            if(Build.VERSION.SDK_INT
                    >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M) {
                SessionConfiguration configuration
                        = new SessionConfiguration(
                                SessionConfiguration.SESSION_REGULAR,
                        Arrays.asList(
                                new OutputConfiguration(previewSurface),
                                new OutputConfiguration(imageReader.getSurface())),
                        activity.getMainExecutor(),
                        sessionCallback);

                cameraDevice.createCaptureSession(configuration);
            }
            else {
                cameraDevice.createCaptureSession(
                        Arrays.asList(previewSurface, imageReader.getSurface()),
                        sessionCallback, null);
            }

        } catch (Exception e) {
            Logger.error(TAG2, e);
            if (listener != null) {
                listener.onError(new AndroidException(e));
            }
        }
    }

    //! 最適なプレビューサイズを取得
    private Size chooseOptimalSize(StreamConfigurationMap map, Size size) {
        // Preview-size counterpart of chooseJpegSize: same largest-first sort, area limits and
        // fallback, but errors are measured on long over short sides.
        List<Size> sizes = Arrays.asList(
                map.getOutputSizes(SurfaceTexture.class));
        Collections.sort(sizes, new Comparator<Size>() {
            @Override
            public int compare(Size size1, Size size2) {
                int s1 = size1.getHeight() * size1.getWidth();
                int s2 = size2.getHeight() * size2.getWidth();
                if(s2 < s1) {
                    return -1;
                } else if(s2 > s1) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        Display display = Build.VERSION.SDK_INT
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M
                ? activity.getDisplay()
                : activity.getWindowManager().getDefaultDisplay();

        // ディスプレイの向きでセットするサイズを変更する必要がある
        float baseScale;
        // In landscape the target is width/height of the requested size, otherwise height/width.
        // With the 954x2340 request from setUpCameraOutputs in portrait that is 2340/954 ≈ 2.45.
        if (Surface.ROTATION_90 == display.getRotation() || Surface.ROTATION_270 == display.getRotation()) {
            baseScale = (float) size.getWidth() / (float) size.getHeight();
        } else {
            baseScale = (float)size.getHeight() / (float)size.getWidth();
        }

        Size outSize = null;
        float outAspectRatio = Float.POSITIVE_INFINITY;
        for (Size option : sizes) {
            int width = option.getWidth();
            int height = option.getHeight();
            int xy = width * height;
            // Sizes outside minPreviewArea..maxPreviewArea are skipped; if all are skipped the
            // fallback returns the largest size.
            if (xy < minPreviewArea || xy > maxPreviewArea) {
                continue;
            }

            boolean isPortrait = width < height;
            int side1 = isPortrait ? width : height;
            int side2 = isPortrait ? height : width;
            // An option whose long side equals the requested width and short side the requested
            // height returns at once.
            if(side2 == size.getWidth() && side1 == size.getHeight()){
                return new Size(width, height);
            }

            // 求めたいアスペクト比とプレビューアスペクト比との差を計算(誤差量が最小なものを取得するため)
            float aspectRatio = (float) side2 / (float) side1;
            // Long over short side makes the option's orientation irrelevant; the first strictly
            // smaller error wins, so ties keep the larger area.
            float newAspectRatio = Math.abs(aspectRatio - baseScale);
            if (newAspectRatio < outAspectRatio) {
                outAspectRatio = newAspectRatio;
                outSize = new Size(width, height);
            }
        }

        if (outSize == null) {
            outSize = Collections.max(
                    Arrays.asList(map.getOutputSizes(SurfaceTexture.class)),
                    new AreaComparator());
        }

        return outSize;
    }

    //! カメラデバイスの設定を行う
    private void setUpCameraOutputs(int screenWidth, int screenHeight, int displayWidth, int displayHeight) {
        // Sets cameraId, sensorOrientation, previewSize and imageReader from the first suitable
        // camera and sizes the texture view; failures are only logged, and openCamera spots them
        // through null fields.
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);

        // 実サイズと表示サイズの差のうち大きい方を求める
        int resultHeight = screenHeight - displayHeight;
        int resultWidth = screenWidth - displayWidth;
        // Takes the larger of the two real-minus-screen gaps. Example: real 1080x2340 and screen
        // 1080x2214 give result 126, and the preview request becomes (1080 - 126) x 2340 =
        // 954x2340.
        int result = Math.max(resultWidth, resultHeight);

        try {
            // Cameras are tried in the manager's order; the loop stops at the first one that is
            // not front-facing and has a stream map, and a null LENS_FACING is accepted.
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // フロントカメラは使用しない
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    continue;
                }

                // A missing SENSOR_ORIENTATION unboxes null, throws NullPointerException and lands
                // in the catch below.
                sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

                StreamConfigurationMap map = characteristics.get(
                        CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                if (map == null) {
                    continue;
                }

                // プレビュー画像のリサイズ処理
                previewSize = chooseOptimalSize(map, new Size(screenWidth - result, screenHeight));

                // 静止画像のリサイズ処理
                Size largest = chooseJpegSize(map, previewSize);

                // キャプチャセッション処理の準備
                imageReader = ImageReader.newInstance(
                        largest.getWidth(), largest.getHeight(),
                        ImageFormat.JPEG, /*maxImages*/2);
                // Images are delivered on backgroundHandler, so the thread from
                // startBackgroundThread must already be running, as it is when pause() leads here.
                imageReader.setOnImageAvailableListener(
                        onImageAvailableListener, backgroundHandler);

                int orientation = activity.getResources().getConfiguration().orientation;
                Display display = Build.VERSION.SDK_INT
                        >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M
                        ? activity.getDisplay()
                        : activity.getWindowManager().getDefaultDisplay();

                // 画面の向きに応じて実サイズと表示サイズの差の分を引く
                if (Surface.ROTATION_90 == display.getRotation() || Surface.ROTATION_270 == display.getRotation()) {
                    // テクスチャービューのサイズを更新
                    textureView.setPreviewSize(screenHeight,  screenWidth - result);
                } else {
                    // テクスチャービューのサイズを更新
                    textureView.setPreviewSize(screenWidth,  screenHeight - result);
                }

                // Set only after everything above succeeded, so an exception leaves cameraId as it
                // was; on a first run that is null and openCamera reports the error.
                cameraId = id;
                return;
            }
        } catch (CameraAccessException | NullPointerException e) {
            Logger.error(TAG2, e);
        }
    }

    //! パーミッションを確認し、カメラデバイスを開く
    private void openCamera() {
        // Without CAMERA permission it asks permissionCallback to request it, only when a listener
        // is set, and returns without opening.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (listener != null) {
                permissionCallback.requestCameraPermission();
            }
            return;
        }

        // 端末の実サイズを取得
        Point realPoint = getRealSize(activity);


        // スクリーンサイズを取得
        Point screenPoint = getScreenSize(activity);

        // カメラ出力の準備
        setUpCameraOutputs(realPoint.x, realPoint.y, screenPoint.x, screenPoint.y);
        // Covers a failed setUpCameraOutputs, no usable camera, or an exception in it.
        if (previewSize == null || cameraId == null) {
            if (listener != null) {
                listener.onError(new AndroidException("camera don't open error..."));
            }
            return;
        }

        // transform.setRectToRectで実サイズに変更する作業
        configureTransform(textureView.getWidth(), textureView.getHeight(),
                previewSize.getWidth(), previewSize.getHeight());

        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            // The permit comes back through a stateCallback call, closeCamera, or a failed
            // open. A second open while one is pending waits up to 2.5 s and then throws.
            if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }

            // stateCallback runs on backgroundHandler and returns the permit in onOpened,
            // onDisconnected or onError.
            manager.openCamera(cameraId, stateCallback, backgroundHandler);

        } catch (CameraAccessException e) {
            // No stateCallback call follows a failed open, so the permit is returned here.
            cameraOpenCloseLock.release();
            Logger.error(TAG2, e);
        } catch (InterruptedException e) {
            Logger.error(TAG2, e);
            // Interruption while waiting is logged and rethrown as unchecked; no permit was taken.
            throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
        }
    }

    /**
     * Run the precapture sequence for capturing a still image. This method should be called when
     * we get a response in {@link #captureCallback} from {@link #lockFocus()}.
     */
    private void runPrecaptureSequence() {
        // state is set to 2 before the capture is queued so its first result is already matched as
        // precapture. The trigger is put back to IDLE afterwards so START goes out in this one
        // request and not in later builds from the same builder.
        try {
            // This is how to tell the camera to trigger.
            previewRequestBuilder.set(
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            // Tell #captureCallback to wait for the precapture sequence to be set.
            state = 2;
            captureSession.capture(previewRequestBuilder.build(),
                    captureCallback, backgroundHandler);
            previewRequestBuilder.set(
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
        } catch (CameraAccessException e) {
            Logger.error(TAG2, e);
        }
    }

    /**
     * 担当業務
     * シャッターを押したときに行う処理
     */
    private void lockFocus() {
        // With no session yet, the AF lock is skipped and the listener gets no onPaused.
        if (previewRequestBuilder == null || captureSession == null) {
            return;
        }

        try {
            // This is how to tell the camera to lock focus.
            previewRequestBuilder.set(
                    CaptureRequest.CONTROL_AF_TRIGGER,
                    CameraMetadata.CONTROL_AF_TRIGGER_START);

            // Tell #captureCallback to wait for the lock.
            state = 1;
            // A one-shot request carrying AF_TRIGGER_START; the trigger stays START on the builder
            // until unlockFocus sets CANCEL.
            captureSession.capture(previewRequestBuilder.build(),
                    captureCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            Logger.error(TAG2, e);
        }
    }


    /**
     * 担当業務
     * カメラデバイスを閉じる
     */
    private void closeCamera() {
        try {
            // Blocks until any pending open has returned its permit, then closes session, device,
            // reader and sound in that order.
            cameraOpenCloseLock.acquire();
            if (null != captureSession) {
                captureSession.close();
                captureSession = null;
            }
            if (null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (null != imageReader) {
                imageReader.close();
                imageReader = null;
            }
            if (null != shutterSound) {
                shutterSound.release();
                shutterSound = null;
            }
        } catch (InterruptedException e) {
            Logger.error(TAG2, e);
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            // Returns the permit so a later openCamera can acquire it.
            cameraOpenCloseLock.release();
        }
    }

    /**
     * 担当業務
     * バックグラウンド処理の開始
     */
    private void startBackgroundThread() {
        // pause() calls this every time; stop() quits and joins it.
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * 担当業務
     * バックグラウンド処理の停止
     */
    private void stopBackgroundThread() {
        // quitSafely lets messages already queued run before join returns.
        backgroundThread.quitSafely();

        try {
            backgroundThread.join();
            // Fields are cleared only after join succeeds; on interruption they keep the old
            // thread and handler.
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            Logger.error(TAG2, e);
        }
    }

    // =============================================================
    // Public Method
    // =============================================================

    /**
     * AFロックサイクルを開始する
     */
    @Override
    public void start() {
        // AFロックサイクル開始
        lockFocus();
    }

    @Override
    public void stop() {
        // stop() without an earlier pause(), or a second stop(), does nothing.
        if(textureView == null) return;

        // The camera is closed before the thread stops, so its close happens while
        // backgroundHandler still exists.
        closeCamera();
        stopBackgroundThread();

        // Detaching the listener keeps a late surface callback from reopening the camera.
        textureView.setSurfaceTextureListener(null);

        container.removeView(textureView);
        textureView = null;
    }

    @Override
    public void pause() {
        // Starts the background thread before openCamera can run, since the device, reader and
        // capture callbacks all post to backgroundHandler.
        startBackgroundThread();

        if (textureView == null) {
            // Placed at index 0 so other children of container draw above the preview.
            textureView = new AspectTextureView(activity);
            container.addView(textureView, 0);
            ViewGroup.LayoutParams params = textureView.getLayoutParams();
            // Width wraps content and height fills the parent.
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            textureView.setLayoutParams(params);
        }

        // When the screen is turned off and turned back on, the SurfaceTexture is already available
        // If the SurfaceTexture is available, we can start the camera immediately.
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            // The camera opens later from onSurfaceTextureAvailable.
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    public void resume() {
        // Restarts preview after a shot or an AF lock, then tells the listener the preview is
        // running again.
        unlockFocus();
        if (null != listener) {
            listener.onStopped();
        }
    }

    // =============================================================
    // Private Method
    // =============================================================
    /**
     * 担当業務
     * AFにフォーカスを戻す
     * プレビュー画像の再開を行う
     */
    private void unlockFocus() {
        // Sends one capture with AF_TRIGGER_CANCEL, resets state to 0 so captureCallback ignores
        // results again, then restarts the repeating previewRequest that release() stopped.
        try {
            // AFトリガーをキャンセルする
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);

            captureSession.capture(previewRequestBuilder.build(), captureCallback,
                    backgroundHandler);

            state = 0;

            // Start preview
            captureSession.setRepeatingRequest(
                    previewRequest, captureCallback, backgroundHandler);

        } catch (CameraAccessException e) {
            Logger.error(TAG2, e);
        }
    }


    /**
     * 担当業務
     * シャッターを切ったときに呼ばれる
     * 静止画像をキャプチャする。
     *
     * ここではImageReaderを使用する。
     */
    @Override
    public void release() {
        try {
            // Before the device is opened this does nothing.
            if (null == activity || null == cameraDevice) {
                return;
            }

            // Still template aimed only at the ImageReader, so the frame's JPEG goes to
            // onImageAvailableListener.
            final CaptureRequest.Builder captureBuilder =
                    cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(imageReader.getSurface());

            // Use the same AE and AF modes as the preview.
            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_AUTO);

            // The listener configures the still request with the same hook used for the preview.
            if (null != listener) {
                CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
                CameraCharacteristics characteristics
                        = manager.getCameraCharacteristics(cameraId);
                listener.onConfigure(captureBuilder, characteristics);
            }

            // Orientation
            Display display = Build.VERSION.SDK_INT
                    >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M
                    ? activity.getDisplay()
                    : activity.getWindowManager().getDefaultDisplay();
            int rotation = display.getRotation();
            // JPEG_ORIENTATION comes from getJpegOrientation, so the camera tags the JPEG with the
            // rotation computed from display and sensor.
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, getJpegOrientation(rotation));

            // A local callback that hides the field, so the still capture's results do not drive
            // the focus state machine.
            final CameraCaptureSession.CaptureCallback captureCallback
                    = new CameraCaptureSession.CaptureCallback() {

                @Override
                public void onCaptureCompleted(CameraCaptureSession session,
                                               CaptureRequest request,
                                               TotalCaptureResult result) {
                    // 画像データがImageReader.OnImageAvailableListener()
                    // に送られる。そこで画像データを処理している。
                }
            };

            // The shutter sound plays before the request is queued.
            shutterSound.play(MediaActionSound.SHUTTER_CLICK);
            // Repeating preview stops here and is restarted only by unlockFocus through resume().
            captureSession.stopRepeating();
            // With a null handler the result callback runs on the calling thread's looper.
            captureSession.capture(captureBuilder.build(), captureCallback, null);

        } catch (CameraAccessException e) {
            Logger.error(TAG2, e);
        }
    }

    /**
     * Forwards a taken picture to the listener's onReleased.
     */
    void notifyPictureTaken(){
        if (null != listener) {
            listener.onReleased();
        }
    }

    /**
     * Forwards a focus lock to the listener's onStarted.
     */
    void notifyFocusLocked() {
        if (null != listener) {
            listener.onStarted();
        }
    }
}
