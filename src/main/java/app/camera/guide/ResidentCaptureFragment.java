/*
 * Runs the resident card photo capture. onCreate builds the camera container, onCreateView locks
 * portrait, passes the screen sizes to PreviewBase and places the camera in the preview slot, and
 * onActivityCreated wires the activity's header views. A touch on shoot starts the camera, and
 * results come back through cameraCallback. In cameraCallback, onPictureTaken decodes, crops and
 * stores the image in the shared app state. The first crop opens a confirm dialog that either
 * re-arms the buttons for a second shot or opens ImagePreviewFragment; a later crop goes straight
 * there.
 */
package app.camera.guide;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.camera.fragment.CameraContainerFragment;
import app.util.ImageProcessor;
import app.camera.preview.PreviewBase;
import app.camera.preview.PreviewCallback;
import app.camera.preview.SizeConfig;
import app.state.AppReset;
import jp.co.solsanex.changeprocedure.activity.BaseActivity;
import jp.co.solsanex.common.dialog.OkDialogFragment;
import jp.co.solsanex.openaccount.R;

/**
 * Resident card capture screen. It hosts CameraContainerFragment in lytResidentFramePreview and
 * hides the status bar and header while shown; onDestroy() restores them. The shoot and back buttons stay
 * disabled from a press until onStopped or resetCaptureButtons enables them again.
 */
public class ResidentCaptureFragment extends Fragment {
    public static final String TAG = ResidentCaptureFragment.class.getSimpleName();

    /**
     * Set in onActivityCreated() and null before then, which onError, onStopped and onDestroy
     * check for.
     */
    private BaseActivity activity;

    /**
     * Created once per fragment instance in onCreate(), handed to the activity in onCreateView(),
     * and given cameraCallback on every onResume().
     */
    private CameraContainerFragment camera;
    private Button                  shootButton;
    private Button                  backButton;

    /**
     * True from the shoot press until resetCaptureButtons() or the next onResume(). It keeps the
     * touch listener from starting a second capture and decides whether onPaused resets the
     * preview.
     */
    private boolean capturing = false;
    /**
     * Null until a picture is taken, and cleared again in onDestroy(). While null, a new crop is stored as
     * the first residence certificate page and the confirm dialog follows.
     */
    private Bitmap capturedBitmap = null;
    /**
     * Shared state from BaseActivity.getState(), fetched in onActivityCreated(); onPictureTaken
     * reads the first stored page back from it.
     */
    private AppReset imageStore = null;

    public static Fragment newInstance() {
        return new ResidentCaptureFragment();
    }

    /**
     * 撮影がエラー終了したときの動作
     */
    public void showErrorDialog() {
        // The title is empty and the body is the high_err_sm string; the OK handler has an empty
        // body, so pressing it changes nothing here.
        OkDialogFragment dialog = OkDialogFragment.newInstance("", getString(R.string.high_err_sm));
        dialog.setListener(new OkDialogFragment.OkListener() {
            @Override
            public void onOk() {
            }
        });
        activity.showDialogWithTag(dialog, "SingleDialogFragment");

    }

    private void showConfirmDialog() {
        // Not cancelable, so the user must choose. Positive re-arms the buttons for another shot;
        // negative moves to ImagePreviewFragment with the crop already stored.
        MessageDialogFragment dialog = MessageDialogFragment.newInstance("", activity.getString(R.string.resident_capture_confirm_msg), 9, false);
        dialog.setCancelable(false);
        dialog.setListener(new MessageDialogFragment.DialogListener(){

            @Override
            public void onPositive() {
                resetCaptureButtons();
            }
            @Override
            public void onNegative() {
                BaseActivity activity = (BaseActivity) getActivity();
                activity.showFragment(ImagePreviewFragment.newInstance(), true);
            }

        });
        ((BaseActivity) getActivity()).showDialogWithTag(dialog, "CustomDialogFragment");
    }

    // カメラコールバック
    PreviewCallback cameraCallback = new PreviewCallback() {
        @Override
        public void onStarted() {
        }

        @Override
        public void onConfigure(CaptureRequest.Builder builder, CameraCharacteristics characteristics) {
            // Stabilization is requested only when the camera lists
            // LENS_OPTICAL_STABILIZATION_MODE_ON among its modes. A null array counts as zero
            // modes, and the builder is then left untouched.
            boolean optical = false;
            int[] modes = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);

            int length = modes == null ? 0 : modes.length;
            for (int i = 0; i < length; i++) {
                switch (modes[i]) {
                    case CameraCharacteristics.LENS_OPTICAL_STABILIZATION_MODE_ON:
                        optical = true;
                        break;
                    default:
                        break;
                }
            }
            if (optical) {
                builder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
            }
        }

        @Override
        public void onSizeChanged(Point size) {
        }

        @Override
        public void onError(Exception cause) {
            // Leaves the capture screen through goBack() once the fragment has its activity.
            if (activity != null) {
                activity.goBack();
            } else if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onPictureTaken(byte[] data) {
            if (data != null) {
                // Decodes, crops and stores the shot; false comes back only when BitmapFactory
                // returns null.
                boolean success = saveCapturedImage(data);
                                
                // This check runs after saveCapturedImage, so on the first shot the crop was just
                // stored with setPhoto. Reading it back into capturedBitmap makes the next shot
                // count as the second page.
                if ( null == capturedBitmap ) {
                    capturedBitmap = imageStore.getPhoto();
                    showConfirmDialog();
                } else {
                    activity.showFragment(ImagePreviewFragment.newInstance(), true);
                }

                // Navigation has already happened at this point; the error dialog also shows when
                // data is null, and then neither dialog nor preview was opened.
                if (success) {
                    return;
                }
            }

            // エラー
            showErrorDialog();
        }
        @Override
        public void onStopped() {
            // A suspended activity sends the flow to the main screen instead of re-enabling
            // shooting; otherwise only the shoot button is enabled again.
            if (activity != null && activity.isSuspended()) {
                activity.goToMain();
            }
            else if ( shootButton != null ) {
                shootButton.setEnabled(true);
            }
        }
        @Override
        public void onPaused() {
            // The picture is taken on pause only while a capture is underway.
            if (capturing) {
                camera.resetPreview();
            }
        }

        @Override
        public void onReleased() {
        }
    };

    /**
     * Decodes the bytes, rotates them for one manufacturer, crops to the on-screen frame and
     * stores the crop in BaseActivity's state. It reads activity views, so it needs
     * onActivityCreated() to have run and the layout to be measured.
     */
    private boolean saveCapturedImage(byte[] data) {

        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bmp == null) {
            return false;
        }

        // 画像回転
        String manufacturer = Build.MANUFACTURER;
        // The manufacturer string is lower-cased first, so any casing matches. Those devices get a
        // 270-degree turn about the centre, so a 4000x3000 decode comes back 3000x4000.
        if (manufacturer.toLowerCase().equals("huawei")) {
            Matrix mat = new Matrix();
            mat.setRotate(270, bmp.getWidth()/2, bmp.getHeight()/2);
            bmp = Bitmap.createBitmap(bmp , 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);
        }

        // カメラプレビューの四角を取得
        View viewCameraFrame    = activity.findViewById(R.id.imgCameraFrame);
        View viewCameraPreview  = activity.findViewById(R.id.lytResidentFramePreview);

        // ナビ領域+ヘッダ領域の高さを加味
        View viewCameraHead = activity.findViewById(R.id.lytCameraHead);
        View viewCameraGuide = activity.findViewById(R.id.lytCameraGuide);
        // Both strips sit above the preview, and their heights are summed for the cropper, e.g.
        // 120 + 80 = 200 px; an unmeasured view adds 0.
        int   viewHeaderHeight = viewCameraHead.getHeight() + viewCameraGuide.getHeight();

        Bitmap shottedImage;
        // P is API 28, so Android 10 and later use cropBitmapToViews and API 28 and earlier use
        // cropBitmapToViewsInt.
        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // 画像の切り抜き。
            shottedImage = ImageProcessor.cropBitmapToViews(bmp, viewCameraPreview, viewCameraFrame, viewHeaderHeight);
        }
        else {
            // 画像の切り抜き。
            shottedImage = ImageProcessor.cropBitmapToViewsInt(bmp, viewCameraPreview, viewCameraFrame, viewHeaderHeight);
        }

        // Null capturedBitmap stores the crop as the first residence certificate page; otherwise as
        // the second.
        if(capturedBitmap == null) {
            BaseActivity.getState().setPhoto(shottedImage);
        }else{
            BaseActivity.getState().setIconImage(shottedImage);
        }

        return true;
    }

    /**
     * Runs on every onResume(). It re-attaches the callback and clears capturing, and shoot stays
     * disabled until the camera reports onStopped.
     */
    private void setupCapture() {
        camera.setListener(cameraCallback);

        // 再開時に無効化
        shootButton.setEnabled(false);
        capturing = false;

        // ボタン処理
        shootButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                int action = e.getAction();
                // Only ACTION_DOWN starts a capture, and only when none is underway. Returning
                // true consumes every touch event, so the button's own click handling never sees
                // them.
                if (action == MotionEvent.ACTION_DOWN && !capturing) {
                    shootButton.setEnabled(false);
                    // プレビュー画面のボタンも無効にする
                    backButton.setEnabled(false);
                    // capturing is set before startPreview() so any further ACTION_DOWN during
                    // startup is ignored.
                    capturing = true;
                    camera.startPreview();
                }
                return true;
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // API 30 and up hide the status bar through the insets controller; older versions set
        // FULLSCREEN. onDestroy() undoes either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController controller = getActivity().getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars());
            }
        }
        else {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        View view = inflater.inflate(R.layout.frg_buildup_manual_camera_resident, container, false);

        // getSize reports the area usable by the app, and getRealSize reports the full display
        // including system bars; PreviewBase receives both.
        Point screenViewPort  = getDisplaySize();
        Point screenRealView = getRealDisplaySize();

        screenViewPort.set(screenViewPort.x, screenViewPort.y);
        screenRealView.set(screenRealView.x, screenRealView.y);

        PreviewBase.setScreenSize(screenViewPort);
        PreviewBase.setRealSize(screenRealView);

        ((BaseActivity) getActivity()).replaceFragment(camera, R.id.lytResidentFramePreview, false);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        setupCapture();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Header views belong to the activity layout, so they are looked up here after the
        // activity exists rather than in onCreateView().
        activity = (BaseActivity) getActivity();

        // タイトル変更
        TextView title = (TextView)activity.findViewById( R.id.txtCameraHeadTitle);
        title.setText(R.string.head_title_resident_capture);
        activity.findViewById(R.id.lytHead).setVisibility(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A);


        shootButton = (Button) activity.findViewById(R.id.btnShooting);

        backButton = (Button) activity.findViewById(R.id.btnCameraHeadBack) ;
        // During a capture this button is disabled with setEnabled(false), so goBack() cannot fire
        // until the buttons are reset.
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.goBack();
            }
        });

        imageStore = BaseActivity.getState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance; each onCreateView() places this same container again.
        camera = CameraContainerFragment.newInstance(new SizeConfig(150400, 2073600, 2073600, 8000000));
    }

    @Override
    public void onDestroy() {
        // activity is null if onActivityCreated() never ran; window and header are then left as they are, but
        // capturedBitmap is still cleared.
        if (activity != null) {
            int sdk = Build.VERSION.SDK_INT;
            Window wnd = activity.getWindow();
            if ( sdk >= Build.VERSION_CODES.R) {
                final WindowInsetsController controller = wnd.getInsetsController();
                if (controller != null) {
                    controller.show(WindowInsets.Type.statusBars());
                }
            }
            else {
                wnd.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            activity.findViewById(R.id.lytHead).setVisibility(View.VISIBLE);
            // Back may still be disabled from an unfinished capture, so it is enabled here before
            // the fragment goes.
            backButton.setEnabled(true);
        }
        capturedBitmap = null;
        super.onDestroy();
    }

    /**
     * Takes the display from the activity or from its WindowManager depending on an SDK check,
     * then fills a Point through Display.getSize.
     */
    public Point getDisplaySize() {

            Display display = Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M ?
                    getActivity().getDisplay() : getActivity().getWindowManager().getDefaultDisplay();

            Point size = new Point(0,0);
            display.getSize(size);

            return size;
    }

    /**
     * Same lookup as getDisplaySize(), but getRealSize gives the full panel, e.g. 1080x2400 where
     * the usable height can be smaller.
     */
    public Point getRealDisplaySize() {
        Display display = Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M ?
                getActivity().getDisplay() : getActivity().getWindowManager().getDefaultDisplay();

        Point size = new Point(0,0);
        display.getRealSize(size);

        return size;
    }

    public void resetCaptureButtons() {

        // Posted through runOnUiThread so the preview stop and button changes run on the UI thread
        // whichever thread calls this; clearing capturing lets the next touch start a new capture.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                camera.stopPreview();
                shootButton.setEnabled(true);
                backButton.setEnabled(true);
                capturing = false;
            }
        });
    }

}
