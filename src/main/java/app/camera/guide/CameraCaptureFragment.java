/*
 * Runs one guided document capture: it hosts a camera preview container, asks for the camera
 * permission, and turns a shutter press into a cropped bitmap stored in the shared app state.
 * newInstance puts the photo type in the arguments, and onCreate builds the camera container.
 * onCreateView hides the status bar and places the container, onActivityCreated reads the type and
 * wires the header, and onResume either requests the permission or calls startCamera. From then on
 * the PreviewCallback drives the flow: onStopped re-enables the shutter, onPictureTaken runs
 * processPhoto and moves to ShotPreviewFragment, and a denial or a camera release ends in a dialog
 * whose OK goes back.
 */
package app.camera.guide;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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

public class CameraCaptureFragment extends Fragment {
    /**
     * Tag that callers such as LicenseBackGuideFragment pass when showing this fragment.
     */
    public static final String TAG = CameraCaptureFragment.class.getSimpleName();
    private BaseActivity activity;
    private CameraContainerFragment camera;
    private Button shootButton;
    private Button backButton;
    /**
     * Set by a shutter press and cleared only by startCamera; while it is true, further presses
     * are ignored and onPaused resets the preview.
     */
    private boolean capturing = false;
    /**
     * Once set, onResume does not ask again, including on the resume that follows the system
     * permission prompt; it is never cleared, so each fragment instance requests at most once.
     */
    private boolean permissionRequested = false;
    /**
     * Keeps onRequestPermissionsResult from showing the denial dialog a second time.
     */
    private boolean permissionDialogShown = false;
    /**
     * Read from the photo_type argument; processPhoto uses it to choose which state setter
     * receives the cropped image.
     */
    private int photoType;
    /**
     * Passed to ShotPreviewFragment; onActivityCreated copies photoType into it for types 1 to 4
     * and leaves it 0 for any other value.
     */
    private int photoCode;

    /**
     * The photo_type argument is read back in onActivityCreated; for example, 2 selects the
     * license back title and makes processPhoto store the crop through setBanner.
     */
    public static Fragment newInstance(int photoType) {
        Fragment fragment = new CameraCaptureFragment();
        Bundle args = new Bundle();
        args.putInt("photo_type", photoType);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Handles request code 100, the code onResume uses when asking for CAMERA. Nothing happens
     * when every entry is granted. On a denial, a pending rationale finishes the activity;
     * otherwise the permission is rechecked and, if it is still missing, the denial dialog is
     * shown once.
     */
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 100:
                if (!allZero(grantResults)) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        this.getActivity().finish();
                    } else {
                        permissionRequested = true;
                        if (ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            if (!permissionDialogShown) {
                                showPermissionDeniedDialog();
                                permissionDialogShown = true;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // activity stays null until it is assigned from getActivity(). This undoes the status-bar hiding
        // done while the view was created and shows the header again.
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                final WindowInsetsController insetsController = activity.getWindow().getInsetsController();
                if (insetsController != null) {
                    insetsController.show(WindowInsets.Type.statusBars());
                }
            } else {
                activity.getWindow()
                        .clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            activity.findViewById(R.id.lytHead).setVisibility(View.VISIBLE);
            // The shutter press in startCamera's touch listener disables the back button, so it is
            // re-enabled here on the way out.
            backButton.setEnabled(true);
        }
        super.onDestroy();
    }

    /**
     * Returns true only if every result equals PERMISSION_GRANTED; an empty array returns true, so
     * a result with no entries is treated as no denial.
     */
    private boolean allZero(int... results) {
        for (int r : results) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // activity is assigned in onActivityCreated, which runs before onResume. Without the
        // permission the camera is not started, and the request is made only while
        // permissionRequested is false; once the permission is held, startCamera runs on every
        // resume.
        if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (!permissionRequested) {
                permissionRequested = true;
                ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.CAMERA}, 100);
            }
            return;
        }
        startCamera();
    }

    /**
     * Carries camera container events back into this fragment; startCamera registers it again on
     * each resume.
     */
    PreviewCallback cameraCallback = new PreviewCallback() {
        @Override
        public void onStarted() {
            onCameraStarted();
        }


        @Override
        public void onSizeChanged(Point size) {

        }

        @Override
        public void onConfigure(CaptureRequest.Builder builder, CameraCharacteristics characteristics) {
            // If the opticalStabilizationModes list contains the OPTICAL_STABILIZATION_MODE_ON value,
            // then the optical stabilization mode is supported.
            int opticalStabilizationModes[] = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
            // A missing list becomes a one-element array whose value is not MODE_ON, so the loop
            // leaves the builder unchanged.
            opticalStabilizationModes = opticalStabilizationModes == null ? new int[]{0} : opticalStabilizationModes;
            final int len = opticalStabilizationModes.length;
            for (int i = 0; i < len; i++) {
                if (opticalStabilizationModes[i] == CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON) {
                    // Turn on optical stabilization.
                    builder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                            CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
                }
            }
        }

        @Override
        public void onError(Exception e) {
            // When activity is set, any camera error sends the user back through goBack.
            if (activity != null) {
                activity.goBack();
            } else if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onPictureTaken(byte[] data) {
            // A null payload shows the error dialog without navigating. If the bytes fail to
            // decode in processPhoto, the screen still moves on to ShotPreviewFragment and the
            // dialog is shown after that.
            if (data == null) {
                showErrorDialog();
                return;
            }
            boolean isProcessOk = processPhoto(data);
            activity.showFragment(ShotPreviewFragment.newInstance(photoCode), true);
            if (!isProcessOk) {
                showErrorDialog();
            }
        }

        @Override
        public void onStopped() {
            // A suspended activity goes back to the main screen instead of re-enabling the shutter.
            if (activity != null && activity.isSuspended()) {
                activity.goToMain();

            } else if (shootButton != null) {
                shootButton.setEnabled(true);
            }
        }

        @Override
        public void onPaused() {
            // Only a preview paused during a capture is reset; before the first shutter press the
            // container is left alone.
            if (capturing) {
                camera.resetPreview();
            }
        }

        @Override
        public void onReleased() {
            // A camera release is reported with the same non-cancelable dialog used for a denied
            // permission, whose OK goes back.
            showPermissionDeniedDialog();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The status bar hidden here is shown again in onDestroy().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController insetsController = this.getActivity().getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars());
            }
        } else {
            this.getActivity().getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The layout supplies lytFramePreview, and the camera container built in onCreate is
        // placed into it just below; onCreate runs before onCreateView, so camera is already set.
        View v = inflater.inflate(R.layout.frg_buildup_manual_camera, container, false);

        // Below API R the usable and the full display sizes are measured here and stored
        // statically in PreviewBase; from R on, this method stores no sizes.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Point rawDisplaySize = getDisplaySize();
            Point realDisplaySize = getRealDisplaySize();
            rawDisplaySize.set(rawDisplaySize.x, rawDisplaySize.y);
            realDisplaySize.set(realDisplaySize.x, realDisplaySize.y);

            PreviewBase.setScreenSize(rawDisplaySize);
            PreviewBase.setRealSize(realDisplaySize);
        }

        ((BaseActivity) getActivity()).replaceFragment(camera, R.id.lytFramePreview, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onResume, the callbacks and processPhoto depend on activity, which is first set here;
        // onDestroy and several callbacks check it for null.
        activity = (BaseActivity) getActivity();
        photoType = this.getArguments().getInt("photo_type");

        TextView title = activity.findViewById(R.id.txtCameraHeadTitle);
        TextView guideMsg = activity.findViewById(R.id.txtCameraGuideMsg);

        // Each case sets its own title and guide string and copies the type into photoCode; any
        // other value keeps the layout's texts and leaves photoCode at 0.
        switch (photoType) {
            case 1:
                title.setText(activity.getString(R.string.head_title_license_front_capture));
                guideMsg.setText(activity.getString(R.string.license_front_msg));
                photoCode = 1;
                break;
            case 2:
                title.setText(activity.getString(R.string.head_title_license_back_capture));
                guideMsg.setText(activity.getString(R.string.license_back_msg));
                photoCode = 2;
                break;
            case 3:
                title.setText(activity.getString(R.string.head_title_mynumber_front_capture));
                guideMsg.setText(activity.getString(R.string.my_number_capture_guide_msg));
                photoCode = 3;
                break;
            case 4:
                title.setText(activity.getString(R.string.head_title_mynumber_back_capture));
                guideMsg.setText(activity.getString(R.string.my_number_back_capture_guide_msg));
                photoCode = 4;
                break;
        }

        activity.findViewById(R.id.lytHead)
                .setVisibility(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A);
        // shootButton must be found before onResume calls startCamera, which disables it and
        // installs the touch listener.
        shootButton = activity.findViewById(R.id.btnShooting);
        backButton = activity.findViewById(R.id.btnCameraHeadBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goBack();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so it exists when onCreateView places it and when startCamera registers the
        // callback on it.
        camera = CameraContainerFragment.newInstance(new SizeConfig(150400, 2073600,
                1555200, 7990272));
    }

    /**
     * Runs on every resume while the permission is held. It registers the callback again, disables
     * the shutter until the container reports onStopped, and clears capturing so that a new press
     * is accepted.
     */
    private void startCamera() {
        camera.setListener(cameraCallback);
        shootButton.setEnabled(false);
        capturing = false;


        shootButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // ACTION_DOWN starts a capture at once instead of waiting for a click. The shutter
                // stays disabled until onStopped and the back button until onDestroy. Returning
                // true for every action consumes the whole gesture.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A second press while a capture is running is swallowed.
                        if (capturing){
                            return true;
                        }
                        shootButton.setEnabled(false);
                        backButton.setEnabled(false);
                        capturing = true;
                        camera.startPreview();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return true;
            }
        });
    }


    /**
     * Returns false only when the bytes cannot be decoded. Otherwise the cropped image is stored
     * and true is returned, even for a photoType outside 1 to 4, which stores nothing.
     */
    private boolean processPhoto(byte[] data) {

        Bitmap capturedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (capturedBitmap == null) {
            return false;
        }
        // Huawei captures are rotated by 270 degrees about the centre; createBitmap fits the
        // rotated bounds, so a 4000x3000 image comes back as 3000x4000.
        if(Build.MANUFACTURER.toLowerCase().equals("huawei")){
            Matrix matrix = new Matrix();
            matrix.setRotate(270, capturedBitmap.getWidth()/2, capturedBitmap.getHeight()/2);
            capturedBitmap = Bitmap.createBitmap(capturedBitmap, 0, 0, capturedBitmap.getWidth(), capturedBitmap.getHeight(), matrix, true);
        }

        // Get frame
        View frame = activity.findViewById(R.id.lytFramePreview);
        View img = activity.findViewById(R.id.imgCameraFrame);
        // The crop is given the decoded bitmap, the preview frame view and the guide image view,
        // with no top margin.
        int marginTop = 0;
        Bitmap result = ImageProcessor.cropBitmapToViews(capturedBitmap, frame, img, marginTop);

        // store the image in the shared state
        AppReset actuallyState = BaseActivity.getState();
        // Example: photoType 2 from LicenseBackGuideFragment stores the crop through setBanner, 1
        // goes to setBackground, and 3 and 4 go to setCoverImage and setLogoImage.
        switch (photoType){
            case 1:
                actuallyState.setBackground(result);
                break;
            case 2:
                actuallyState.setBanner(result);
                break;
            case 4:
                actuallyState.setLogoImage(result);
                break;
            case 3:
                actuallyState.setCoverImage(result);
                break;
        }
        return true;
    }

    private void onCameraStarted() {

    }

    private void showPermissionDeniedDialog() {
        // The dialog cannot be cancelled, so OK, which goes back, is the only way out; it uses the
        // same tag string as the error dialog.
        final OkDialogFragment dialog = OkDialogFragment.newInstance("",
                activity.getString(R.string.camera_permission_denied));
        dialog.setListener(new OkDialogFragment.OkListener() {
            @Override
            public void onOk() {
                if (activity != null) {
                    activity.goBack();
                }
            }
        });
        dialog.setCancelable(false);
        activity.showDialogWithTag(dialog, "SingleDialogFragment");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public Point getDisplaySize() {
        Display display;
        // getSize gives the area available to the app, while getRealDisplaySize below uses
        // getRealSize, which includes system decoration areas; both methods choose the display the
        // same way.
        if (Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M) {
            display = this.getActivity().getDisplay();
        } else {
            display = this.getActivity().getWindowManager().getDefaultDisplay();
        }
        Point size = new Point(0, 0);
        display.getSize(size);
        return size;
    }

    public Point getRealDisplaySize() {
        Display display;
        if (Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M) {
            display = this.getActivity().getDisplay();
        } else {
            display = this.getActivity().getWindowManager().getDefaultDisplay();
        }
        Point size = new Point(0, 0);
        display.getRealSize(size);
        return size;
    }

    public void showErrorDialog() {
        // getString needs the fragment to be attached. The OK listener is empty, so this dialog
        // triggers no navigation.
        final OkDialogFragment dialog = OkDialogFragment.newInstance("",
                getString(R.string.high_err_sm));
        dialog.setListener(new OkDialogFragment.OkListener() {
            @Override
            public void onOk() {
            }
        });
        activity.showDialogWithTag(dialog, "SingleDialogFragment");
    }
}
