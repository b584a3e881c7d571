/*
 * Runs the face-photo live check inside a camera activity and opens the OCR camera screen once a
 * face image is saved. onResume hides the header and status bar, logs a screen view and makes sure
 * the camera permission is held, then shows a progress overlay and starts the verification kit's
 * initialization. The initialization success callback stores the session token and calls
 * startLiveCheck, which starts detection and sizes the face guide. Detection callbacks show a
 * throttled header message, toggle the overlay and back button, and map error codes to dialogs; on
 * success they encrypt the image to face.jpg before opening OCRCameraActivity. onPause restores
 * the header and status bar, and onStop stops the live check.
 */
package app.openaccount.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.seldevex.idverification.callbacks.InitVerificationKitCallback;
import com.seldevex.idverification.callbacks.LiveCheckCallback;
import com.seldevex.idverification.domain.entity.detection.ResultEntity;
import com.seldevex.idverification.domain.entity.detection.param.LiveCheckParam;
import com.seldevex.idverification.domain.value.common.LiveCheckStatus;
import com.seldevex.idverification.domain.value.common.ProgressType;
import com.seldevex.idverification.utils.CameraSoundUtil;

import app.openaccount.dialog.SimpleDialogFragment;
import app.account.form.EncryptedImageStore;
import app.document.model.DocumentSession;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.common.storage.FileStorage;
import jp.co.solsanex.common.verification.VerificationKitManager;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.FaceCameraActivity;
import jp.co.solsanex.openaccount.activity.OCRCameraActivity;

public class FaceCameraFragment extends Fragment {

    /**
     * Request code matched in onRequestPermissionsResult, so results for any other request are
     * ignored there.
     */
    private static final int REQ_PERMISSION_CAMERA = 100;

    private VerificationKitManager liveCheckManager = null;
    private RelativeLayout progressLayout;
    /**
     * Host activity cast to BaseActivity; it stays null until onCreateView assigns it, so the
     * callbacks and onResume depend on the view having been created first.
     */
    private BaseActivity activity = (BaseActivity) null;
    private TextView headerTextView;
    private ImageView guideImageView;
    private DocumentSession sessionConfig;

    /**
     * Gate for header status messages. showLiveCheckStatus clears it when it shows a message, and
     * resetStatusRunnable sets it again one second later through this main-thread handler.
     */
    private boolean canUpdateStatus = true;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * permissionRequested limits the system camera prompt to one per fragment instance, and
     * permissionDialogShown limits the denial dialog to one as well.
     */
    private boolean permissionDialogShown = false;
    private boolean permissionRequested = false;

    /**
     * Receives the events of the live check started in startLiveCheck; every handler uses the
     * activity field and the views bound in onCreateView.
     */
    private LiveCheckCallback liveCheckCallback = new LiveCheckCallback() {

        @Override
        public boolean onDetectionFailure(LiveCheckStatus liveCheckStatus) {
            showLiveCheckStatus(liveCheckStatus);
            return true;
        }

        @Override
        public void onDetectionSuccess() {
            // On a successful detection the shutter sound plays and the header switches to the
            // shooting message directly, bypassing the one-second gate in showLiveCheckStatus.
            cameraSound.play();
            headerTextView.setText(activity.getString(R.string.live_check_status_shooting_msg));
        }

        @Override
        public void onError(String errorCode){
            SimpleDialogFragment dialog;
            SimpleDialogFragment.OkListener listener;
            // Each known code picks a title, a message and an OK action. The first code goes back
            // a screen with goBack, while every other code, unknown ones included, finishes the
            // activity. An empty code, as sent from onSuccess after a failed save, falls into the
            // default system-error branch.
            switch (errorCode) {
                case "E-AP0101-515":
                    dialog = SimpleDialogFragment.newInstance(
                            "",
                            activity.getString(R.string.live_check_status_timeout_msg)
                    );
                    listener = new SimpleDialogFragment.OkListener() {
                        @Override
                        public void onOk() {
                            activity.goBack();
                        }
                    };
                    break;
                case "W-AP0603-300":
                case "W-AP0605-300":
                    dialog = SimpleDialogFragment.newInstance(
                            activity.getString(R.string.dlg_livecheck_network_err_title),
                            activity.getString(R.string.dlg_livecheck_err_msg_offline)
                    );
                    listener = new SimpleDialogFragment.OkListener() {
                        @Override
                        public void onOk() {
                            activity.finish();
                        }
                    };
                    break;
                case "E-AP0603-302":
                case "E-AP0605-302":
                    dialog = SimpleDialogFragment.newInstance(
                            activity.getString(R.string.dlg_livecheck_timeout_err_title),
                            activity.getString(R.string.dlg_livecheck_err_msg_timeout)
                    );
                    listener = new SimpleDialogFragment.OkListener() {
                        @Override
                        public void onOk() {
                            activity.finish();
                        }
                    };
                    break;
                default:
                    dialog = SimpleDialogFragment.newInstance(
                            "",
                            activity.getString(R.string.dlg_livecheck_err_msg_system_err)
                    );
                    listener = new SimpleDialogFragment.OkListener() {
                        @Override
                        public void onOk() {
                            activity.finish();
                        }
                    };
                    break;
            }
            // The listener is attached after the switch so a single call covers every branch; all
            // dialogs in this class are shown under the same tag.
            dialog.setListener(listener);
            activity.showDialogWithTag(dialog, "SingleDialogFragment");
        }

        @Override
        public void onProgress(ProgressType progressType) {
            // Only ProgressType.ON shows the overlay; any other value hides it. Back navigation is
            // enabled exactly when the overlay is hidden, through both the activity flag and the
            // clickability of the header back button, so the user cannot leave while work is in
            // progress.
            int visibility = progressType == ProgressType.ON ? View.VISIBLE : View.INVISIBLE;
            progressLayout.setVisibility(visibility);
            boolean isBackEnabled = visibility == View.INVISIBLE;
            ((FaceCameraActivity)activity).setBackEnabled(isBackEnabled);
            activity.findViewById(R.id.btnFragmentHeadBack).setClickable(isBackEnabled);
        }

        @Override
        public void onSuccess(ResultEntity resultEntity) {
            final byte[] originalImage = resultEntity.getOriginalImage();
            // A null image or a decode or save failure shows the system error dialog, and the OCR
            // screen is not opened.
            try{
                final Bitmap bitmap = BitmapFactory.decodeByteArray(originalImage, 0, originalImage.length);
                if (bitmap == null) {
                    throw new IllegalStateException("decode failed");
                }
                if (!EncryptedImageStore.saveEncryptedBitmap(bitmap, FileStorage.getFile(activity, "face.jpg"), activity)) {
                    throw new IllegalStateException("save failed");
                }
            } catch (Exception e) {
                // saving the image failed; show the system error dialog and stop here
                onError("");
                return;
            }

            // Reached only after face.jpg was written. The OCR screen is started through the host
            // activity with request code 1, so its result returns to the activity and not to this
            // fragment.
            Intent intent = new Intent(getActivity(), OCRCameraActivity.class);
            activity.startActivityForResult(intent, 1);
        }
    };

    /**
     * Reopens the status gate; it is posted with a 1000 ms delay each time a message is shown.
     */
    private Runnable resetStatusRunnable = new Runnable() {
        @Override
        public void run() {
            canUpdateStatus = true;
        }
    };

    private CameraSoundUtil cameraSound;

    /**
     * Handles the outcome of liveCheckManager.initialize, which is called from onResume. On
     * success the session token is handed to the manager before the live check starts, so
     * startLiveCheck runs only after a token is set.
     */
    InitVerificationKitCallback initVerificationCallback = new InitVerificationKitCallback() {
        @Override
        public void onError(String errorCode){
            // The overlay is hidden before the finishing check, so it disappears even when no
            // dialog will follow. Back navigation is re-enabled only if the activity is staying.
            progressLayout.setVisibility(View.INVISIBLE);
            if (activity.isFinishing()) {
                return;
            }
            ((FaceCameraActivity)activity).setBackEnabled(true);
            activity.findViewById(R.id.btnFragmentHeadBack).setClickable(true);

            SimpleDialogFragment dialog;
            SimpleDialogFragment.OkListener listener;
            // The network and timeout codes get their own titles, and any other code shows the
            // generic system error. Every branch finishes the activity on OK.
            switch (errorCode){
                case "W-AP0607-300":
                    dialog = SimpleDialogFragment.newInstance(
                            activity.getString(R.string.dlg_initialize_network_err_title),
                            activity.getString(R.string.dlg_initialize_err_msg_offline));
                    listener = new SimpleDialogFragment.OkListener() {
                        @Override
                        public void onOk() {
                            activity.finish();
                        }
                    };
                    break;
                case "E-AP0607-302":
                    dialog = SimpleDialogFragment.newInstance(
                            activity.getString(R.string.dlg_initialize_timeout_err_title),
                            activity.getString(R.string.dlg_initialize_err_msg_timeout));
                    listener = new SimpleDialogFragment.OkListener() {
                        @Override
                        public void onOk() {
                            activity.finish();
                        }
                    };
                    break;
                default:
                    dialog = SimpleDialogFragment.newInstance(
                            "",
                            activity.getString(R.string.dlg_initialize_err_msg_system_err));
                    listener = new SimpleDialogFragment.OkListener() {
                        @Override
                        public void onOk() {
                            activity.finish();
                        }
                    };
                    break;
            }
            dialog.setListener(listener);
            activity.showDialogWithTag(dialog, "SingleDialogFragment");
        }
        @Override
        public void onSuccess(String sessionToken){
            liveCheckManager.setSessionToken(sessionToken);
            startLiveCheck();
        }
    };

    /**
     * Maps a detection status to a header message and shows at most one message per second. The
     * message is looked up first and then dropped if the gate is closed, so statuses that arrive
     * within the window are discarded, not queued. A status with no case leaves the message empty,
     * which clears the header when the gate is open.
     */
    private void showLiveCheckStatus(LiveCheckStatus liveCheckStatus) {
        if (activity != null && activity.isFinishing()) {
            return;
        }
        String message = "";

        switch (liveCheckStatus) {
            case SHOOTING:
                message = activity.getString(R.string.live_check_status_shooting_msg);
                break;
            case STAND_BY:
                message = activity.getString(R.string.live_check_status_stand_by_msg);
                break;
            case NO_FACE:
                message = activity.getString(R.string.live_check_status_no_face_msg);
                break;
            case INVALID_PITCH_LOW:
                message = activity.getString(R.string.live_check_status_invalid_pitch_low_msg);
                break;
            case INVALID_PITCH_HIGH:
                message = activity.getString(R.string.live_check_status_invalid_pitch_high_msg);
                break;
            case INVALID_YAW_LEFT:
                message = activity.getString(R.string.live_check_status_invalid_yaw_left_msg);
                break;
            case INVALID_YAW_RIGHT:
                message = activity.getString(R.string.live_check_status_invalid_yaw_right_msg);
                break;
            case INVALID_PARTS_ACCURACY:
                message = activity.getString(R.string.live_check_status_invalid_parts_accuracy_msg);
                break;
            case INVALID_EYE_ACCURACY:
                message = activity.getString(R.string.live_check_status_invalid_eye_accuracy_msg);
                break;
        }

        // throttle status updates to one per second
        if (!canUpdateStatus) {
            return;
        }
        canUpdateStatus = false;
        headerTextView.setText(message);
        handler.postDelayed(resetStatusRunnable, 1000);
    }

    /**
     * True when every value is zero, and also for an empty argument list. Because
     * PackageManager.PERMISSION_GRANTED is 0, this checks that every requested permission was
     * granted, and an empty grant array counts as all granted.
     */
    private boolean allZero(int... v) {
        for (int i : v) {
            if (i != 0) {
                return false;
            }
        }
        return true;
    }

    public static Fragment newInstance() {
        return new FaceCameraFragment();
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK. OK dismisses it and goes back
     * through BaseActivity, or finishes the plain host activity if the field is null.
     */
    private void showPermissionDeniedDialog() {
        SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(
                "",
                activity.getString(R.string.camera_permission_denied)
        );
        dialog.setListener(new SimpleDialogFragment.OkListener(){
            @Override
            public void onOk() {
                dialog.dismiss();
                if (activity != null) {
                    activity.goBack();
                } else if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        dialog.setCancelable(false);
        activity.showDialogWithTag(dialog, "SingleDialogFragment");
    }

    /**
     * Configures and starts detection on the host activity, then sizes the face guide as a square
     * 80 percent of the screen width. For example, a width of 1080 gives 1080 - (int)216.0 = 864
     * pixels per side. The cast truncates, so a width of 1081 gives 1081 - 216 = 865.
     */
    private void startLiveCheck() {
        LiveCheckParam param = liveCheckManager.createLiveCheckParam();
        param.setLiveCheckGuideViewSetting(liveCheckManager.createLiveCheckGuideViewSetting());
        liveCheckManager.setLiveCheckParameter(param);
        liveCheckManager.startLiveCheck(getActivity(), liveCheckCallback);

        Point sizePoint = getScreenSize();
        // onCreateView locks portrait orientation, so x is the screen width.
        int minSize = sizePoint.x;
        int guideSize = minSize - (int)(minSize * 0.2);
        ViewGroup.LayoutParams layoutParams = guideImageView.getLayoutParams();
        layoutParams.height = guideSize;
        layoutParams.width = guideSize;
        guideImageView.setLayoutParams(layoutParams);
        guideImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        // This undoes the full-screen state and hidden header set in onResume, so the next
        // screen shows them again.
        if (activity != null) {
            activity.findViewById(R.id.lytHead).setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsController windowInsetsController = activity.getWindow().getInsetsController();
                if (windowInsetsController != null) {
                    windowInsetsController.show(WindowInsets.Type.statusBars());
                }
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // Stopping here pairs with the initialization in onResume, so each return to the screen
        // runs a new initialize and live check.
        liveCheckManager.stopLiveCheck();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A finishing activity skips all of the setup below, including the permission request and
        // the initialization.
        if (activity.isFinishing()) {
            return;
        }
        // The activity's header and status bar are hidden while the camera is up. onPause shows
        // them again.
        activity.findViewById(R.id.lytHead).setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController windowInsetsController = activity.getWindow().getInsetsController();
            if (windowInsetsController != null) {
                windowInsetsController.hide(WindowInsets.Type.statusBars());
            }
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        DocumentSession appSetting = BaseActivity.getSession();

        String applyType = appSetting.getFormValue("conf_applyType");
        // Analytics runs only when an apply type is set. The screen type is chosen from the apply
        // type and the company check: "entry_work" gives "04" or "02", and any other non-empty
        // value gives "01".
        if (!applyType.equals("")) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_type",
                    "entry_work".equals(applyType) ?
                            (((BaseActivity)getActivity()).isSpecialCompany(appSetting) ? "04" : "02") :
                            "01");
            bundle.putString("screen_id", "FC-2");
            bundle.putString("screen_name", "顔写真撮影画面");
            AnalyticsHelper.logScreenView(bundle);
        }
        // Without the camera permission, the first visit requests it and every visit returns
        // before initialization. The overlay and the kit stay idle until a later onResume finds
        // the permission held.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!permissionRequested) {
                permissionRequested = true;
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQ_PERMISSION_CAMERA);
            }
            return;
        }
        // Back is blocked while initialization runs. initVerificationCallback.onError, or
        // onProgress from the live check, enables it again.
        progressLayout.setVisibility(View.VISIBLE);
        ((FaceCameraActivity)activity).setBackEnabled(false);
        activity.findViewById(R.id.btnFragmentHeadBack).setClickable(false);
        liveCheckManager.initialize(sessionConfig.getCardType(), initVerificationCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Portrait is forced before the layout is inflated; getScreenSize relies on this when
        // startLiveCheck sizes the guide from the width.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.activity = (BaseActivity) getActivity();
        View view = inflater.inflate(R.layout.frg_face_camera, container, false);

        headerTextView = (TextView) view.findViewById(R.id.headerText);
        progressLayout = (RelativeLayout) view.findViewById(R.id.lytProgress);
        guideImageView = view.findViewById(R.id.guide_face);
        // The session is read once here to supply the card type passed to initialize in onResume.
        sessionConfig = BaseActivity.getSession();
        // The manager returned here is the one that initialize, setSessionToken, startLiveCheck
        // and stopLiveCheck all act on.
        this.liveCheckManager = VerificationKitManager.getInstance();
        cameraSound = new CameraSoundUtil();

        return view;
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQ_PERMISSION_CAMERA) {
            return;
        }
        // A grant just returns. The camera is set up by the next onResume, which then finds the
        // permission held.
        if (allZero(grantResults)) {
            // granted
            return;
        }
        // If the system would still show a rationale, the denial was not permanent, and the
        // activity is finished without the dialog.
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            getActivity().finish();
            return;
        }
        // Otherwise the permission is checked again, and if it is still missing the denial dialog
        // is shown only once per fragment instance.
        permissionRequested = true;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (!permissionDialogShown) {
            showPermissionDeniedDialog();
            permissionDialogShown = true;
        }
    }

    /**
     * Returns the full display size in pixels as reported by Display.getSize. API 30 and above
     * take the display from the activity, and older versions take it from the activity's window
     * manager.
     */
    public Point getScreenSize() {
        Display display;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            display = getActivity().getDisplay();
        } else {
            display = getActivity().getWindowManager().getDefaultDisplay();
        }

        Point point = new Point(0, 0);
        display.getSize(point);
        return point;
    }
}
