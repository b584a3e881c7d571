/*
 * Runs a full-screen landscape camera screen that captures an identity-card photo, optionally
 * reads it with OCR, stores the image and the read fields in the shared Session, then opens
 * ShotPreviewFragment. The arguments frontType and photoType decide what onPictureTaken does with
 * the captured bytes: run the front OCR task, run the back CardReadTask, run the local number
 * reader, or just decode and preview. The shutterLocked flag and the enabled state of the two
 * buttons block a second capture or back navigation while a capture or read is in progress, and
 * enableButtons releases them after a failed or rejected read. Lifecycle order matters: onCreate
 * builds the preview, onCreateView inserts it, onStart wires the listeners, and onResume loads the
 * arguments, activity and session that every callback uses.
 */
package app.mynumber.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.graphics.Point;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.form.validation.InputValidator;
import app.web.model.Session;
import app.account.util.TextAndDeviceUtil;
import jp.co.solsanex.common.dialog.OkDialogFragment;
import jp.co.solsanex.common.ocr.MyNumberOcrConfigs;
import jp.co.solsanex.mynumber.activity.BaseActivity2;
import jp.co.solsanex.openaccount.R;
import jp.co.talnotix.ocr.idread;
import app.camera.preview.PreviewBase;
import app.camera.preview.PreviewCallback;
import app.camera.preview.SizeConfig;
import app.camera.fragment.CameraContainerFragment;
import app.dialog.MessageDialogFragment;
import app.ocr.OcrTask;
import app.ocr.idcard.CardReadTask;
import app.model.ResultValue;
import app.model.ServiceConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class CameraFragment extends Fragment {
    private CameraContainerFragment cameraPreview;
    private Button shootButton;
    private Button backButton;
    /**
     * Stays -1 until onResume reads it from the arguments. Together with photoType it selects the
     * capture path in onPictureTaken.
     */
    private int frontType = -1;
    private int photoType = 0;

    /**
     * Incremented by each read-failure callback.
     */
    private int attemptCount = 1;
    /**
     * Keys copied from the front OCR output. A key missing from that output is stored as an empty
     * string.
     */
    ArrayList<String> frontFields = new ArrayList<>(Arrays.asList("name", "birth",
            "zipcode", "addr1", "addr2", "addr3"));
    /**
     * Adds the three number parts to the front keys. The back callback joins those parts into a
     * single "number" entry.
     */
    ArrayList<String> backFields = new ArrayList<>(Arrays.asList("name", "birth",
            "zipcode", "addr1", "addr2", "addr3", "number1", "number2", "number3"));
    /**
     * Starts true, so touches and the back key are ignored until setupTouchListeners clears it in
     * onStart. It is set again as soon as a capture or back navigation begins.
     */
    private boolean shutterLocked = true;
    private OcrTask frontTask = null;
    private CardReadTask backTask = null;
    /**
     * Fully qualified because the simple name clashes with the imported app.ocr.OcrTask.
     */
    private app.account.task.OcrTask numberReader = null;
    private BaseActivity2 activity = null;
    private Session resultHolder = null;
    /**
     * The bitmap handed to ShotPreviewFragment. It is set either by decodeAndScale or by the
     * framed image that an OCR callback receives.
     */
    private Bitmap photo = null;

    /**
     * Shared by all instances and used only for checkMyNumber on the back and number-only paths.
     */
    private static idread ocrReader;
    static {
        try {
            ocrReader = new idread("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when BitmapFactory cannot decode the bytes, and callers then show the
     * high-error dialog. On success the bitmap becomes photo and is also stored as the session's
     * back image.
     */
    private boolean decodeAndScale(byte[] data) {
        Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (b == null) {
            return false;
        }
        final int w = b.getWidth();
        // Any image 1280 pixels wide or wider is scaled to exactly 1280 wide with its aspect ratio
        // kept. For example, 3000x2000 becomes 1280 x (2000*1280/3000) = 1280x853 after integer
        // division.
        if (w >= 1280) {
            final int h = b.getHeight();
            b = Bitmap.createScaledBitmap(b, 1280, h * 1280 / w, true);
        }
        photo = b;
        resultHolder.setBackImage(b);
        return true;
    }

    /**
     * Receives events from the camera preview fragment. setupTouchListeners attaches it on every
     * onStart.
     */
    PreviewCallback cameraListener = new PreviewCallback() {
        @Override
        public void onConfigure(CaptureRequest.Builder builder, CameraCharacteristics characteristics) {
            // Below the SDK level held in that constant, no capture options are changed. At or
            // above it, optical stabilization is turned on when the lens lists mode 1 among its
            // available modes.
            if (Build.VERSION.SDK_INT
                    >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
                int[] modes = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
                // A null characteristic gives zero iterations, so the builder is left untouched.
                int n = modes != null ? modes.length : 0;
                for (int i = 0; i < n; i++) {
                    if (modes[i] == 1) {
                        builder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                                CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
                    }
                }
            }
        }

        @Override
        public void onStarted() {
            onReady();
        }

        @Override
        public void onPaused() {
            // The preview is reset only while a capture is in progress.
            if (shutterLocked) {
                cameraPreview.resetPreview();
            }
        }

        @Override
        public void onReleased() {
            // A release of the camera is treated as a permission refusal, which ends with leaving
            // the screen.
            showPermissionDenied();
        }

        @Override
        public void onStopped() {
            // An expired session (restart to main) takes precedence, and the shoot button stays disabled in
            // that case.
            if (activity != null && activity.isSessionExpired()) {
                activity.restartToMain();
                return;
            }
            // The shoot button is null until onCreateView has run.
            if (shootButton != null) {
                shootButton.setEnabled(true);
            }
        }

        @Override
        public void onSizeChanged(final Point newSize) {
        }

        @Override
        public void onError(Exception cause) {
            // Leaves the screen on any preview error. If onResume has not yet cached the activity,
            // the host activity is finished directly.
            if (activity != null) {
                activity.goBack();
            } else {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }

        @Override
        public void onPictureTaken(byte[] data) {
            // Only three combinations run a read: (1,1) front OCR, (1,2) back OCR and (2,1)
            // number-only. Any other pair, for example (2,2), falls through to plain decode and
            // preview.
            boolean isFrontOcr = ((frontType == 1) && (photoType == 1));
            boolean isBackOcr = ((frontType == 1) && (photoType == 2));
            boolean isPassOcr = ((frontType == 2) && (photoType == 1));
            // A null capture shows the high-error dialog, which also re-enables the buttons.
            if (data == null) {
                showHighErrorDialog();
                return;
            }
            // The connectivity check covers all three read paths, including the local number
            // reader. The plain preview path skips it.
            if ((isFrontOcr || isBackOcr || isPassOcr) && !activity.isNetworkConnected()) {
                showNetworkError();
                enableButtons();
                return;
            }
            if (isFrontOcr) {
                final String uuid = TextAndDeviceUtil.getOrCreateUuid(activity);
                final ServiceConfig config = MyNumberOcrConfigs.getMyNumberPersonalCardConfig(CameraFragment.this.getContext());
                // The task receives the raw bytes, and its callbacks later supply the framed
                // bitmap that becomes photo.
                frontTask = new OcrTask(uuid, config, data, frontCallback, 1280);
                frontTask.execute("");
            } else if (isBackOcr) {
                final String uuid = TextAndDeviceUtil.getOrCreateUuid(activity);
                final ServiceConfig config = MyNumberOcrConfigs.getMyNumberInfoCardConfig(CameraFragment.this.getContext());
                backTask = new CardReadTask(uuid, config, data, backCallback, 1280);
                backTask.execute("");
            } else if (isPassOcr) {
                // The number-only path decodes locally because app.account.task.OcrTask takes a Bitmap, and
                // it reads the bitmap from photo.
                if (!decodeAndScale(data)) {
                    showHighErrorDialog();
                    return;
                }
                numberReader = new app.account.task.OcrTask(activity, photo, numberCallback);
                numberReader.execute("");
            } else {
                // With no read, the decoded image goes straight to the preview screen and the
                // session attributes are left as they are.
                if (!decodeAndScale(data)) {
                    showHighErrorDialog();
                    return;
                }
                Fragment f = ShotPreviewFragment.newInstance(frontType, photoType, photo);
                activity.showFragment(f, f.getClass().getSimpleName(), true);
            }
        }
    };

    /**
     * Handles the front OCR task. onStart shows progress, accepts keeps the framed image, onResult
     * validates and stores the fields, onSuccess dismisses progress, and onError reports a
     * failure.
     */
    private OcrTask.Callback frontCallback = new OcrTask.Callback() {
        @Override
        public void onStart() {
            if (activity != null) {
                activity.showProgress(activity.getString(R.string.cmn_read_img));
            }
        }

        @Override
        public void onError(int groupId, int errorCode, byte[] output) {
            // The dialog depends on errorCode: the G constant gives the network message, while
            // 8192 and every other code give the read-error message. All OK listeners are empty,
            // and enableButtons has already reset the camera.
            attemptCount++;
            OkDialogFragment dlgFgr;
            OkDialogFragment.OkListener listener;
            if (errorCode == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.G) {
                dlgFgr = OkDialogFragment.newInstance(getString(R.string.cmn_dlg_network_err_title),
                        getString(R.string.cmn_dlg_network_err_msg));
                listener = new OkDialogFragment.OkListener() {
                    @Override
                    public void onOk() {
                    }
                };
            } else if (errorCode == 8192) {
                dlgFgr = OkDialogFragment.newInstance("", getString(R.string.my_cmn_dlg_ocr_read_err_msg));
                listener = new OkDialogFragment.OkListener() {
                    @Override
                    public void onOk() {

                    }
                };
            } else {
                if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.J != errorCode) {
                    // Server error bit; the result is not used
                    int serverError = errorCode & 0x100;
                }
                dlgFgr = OkDialogFragment.newInstance("", getString(R.string.my_cmn_dlg_ocr_read_err_msg));
                listener = new OkDialogFragment.OkListener() {
                    @Override
                    public void onOk() {
                    }
                };
            }
            dlgFgr.setListener(listener);
            activity.showDialog(dlgFgr, "SingleDialogFragment");
            enableButtons();
        }

        @Override
        public void onResult(HashMap<String, ResultValue> output) {
            // Only keys in frontFields are copied, and each one is always put, so later lookups of
            // these keys find an entry even when OCR returned nothing for them.
            HashMap<String, String> result = new HashMap<>();
            final ArrayList<String> kc = frontFields;
            Session res = resultHolder;
            // Attributes are cleared before validation, so a rejected read leaves the session with
            // no fields rather than values from an earlier read.
            res.getAttributes().clear();
            for (String key: kc) {
                String val = "";
                if (output.containsKey(key)) {
                    val = output.get(key).getValue();
                }
                result.put(key, val);
            }
            if (result.containsKey("number1") && result.containsKey("number2") && result.containsKey("number3")) {
                // The parts are concatenated in order. For example, "1234" + "5678" + "9012" gives
                // "123456789012".
                String myNumberVal = result.get("number1") + result.get("number2") + result.get("number3");
                result.put("number", myNumberVal);
            }
            if (result.containsKey("birth")) {
                // Every "生" in the birth text is replaced with a full-width space before the date
                // check.
                String fixup = result.get("birth").replace("生", "　");
                result.put("birth", fixup);
            }
            final String addr2 = "addr2";
            final String addr3 = "addr3";
            // addr3 is appended to addr2, dashes are normalized, and addr3 is dropped. For
            // example, "Chuo 1" and "-2-3" become a single addr2 of "Chuo 1-2-3" before
            // normalization.
            if (result.containsKey(addr2) && result.containsKey(addr3)) {
                String vaddr2 = result.get(addr2) + result.get(addr3);
                result.put(addr2, TextAndDeviceUtil.normalizeDashes(vaddr2));
                result.remove(addr3);
            }
            String addr0 = result.get("addr1");
            // addr1 is always put by the loop above, and an empty value rejects the whole read.
            if (addr0.equals("")) {
                showReadErrorDialog();
                enableButtons();
                return;
            }
            boolean ok = InputValidator.isValidDate(result.get("birth"));
            if (!ok) {
                showReadErrorDialog();
                enableButtons();
                return;
            }
            // The session receives the map only after both checks pass.
            res.setAttributes(result);
            Fragment f = ShotPreviewFragment.newInstance(frontType, photoType, photo);
            activity.showFragment(f, f.getClass().getSimpleName(), true);
        }

        @Override
        public boolean accepts(Bitmap originalCopy, Bitmap framed) {
            photo = framed;
            resultHolder.setFrontImage(framed);
            return true;
        }

        @Override
        public void onSuccess(HashMap<String, ResultValue> map) {
            // Only dismisses progress. It falls back to the host activity when the cached field is
            // still null.
            if (activity != null) {
                activity.dismissProgress();
            } else {
                if (getActivity() == null) {
                    return;
                }
                FragmentActivity host = getActivity();
                if (host != null && host instanceof BaseActivity2) {
                    ((BaseActivity2)host).dismissProgress();
                }
            }
        }
    };

    /**
     * Follows the same flow as frontCallback but for CardReadTask. onSuccess validates and stores
     * the fields, and showResult dismisses progress.
     */
    private CardReadTask.Callback backCallback = new CardReadTask.Callback() {

        @Override
        public void onStart() {
            if (activity != null) {
                activity.showProgress(activity.getString(R.string.cmn_read_img));
            }
        }

        @Override
        public void onError(int groupId, int errorCode, byte[] output) {
            // Uses the same errorCode-to-dialog mapping as the front callback.
            attemptCount++;
            OkDialogFragment dlgFgr;
            OkDialogFragment.OkListener listener;
            if (errorCode == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.G) {
                dlgFgr = OkDialogFragment.newInstance(getString(R.string.cmn_dlg_network_err_title),
                        getString(R.string.cmn_dlg_network_err_msg));
                listener = new OkDialogFragment.OkListener() {
                    @Override
                    public void onOk() {
                    }
                };
            } else if (errorCode == 8192) {
                dlgFgr = OkDialogFragment.newInstance("", getString(R.string.my_cmn_dlg_ocr_read_err_msg));
                listener = new OkDialogFragment.OkListener() {
                    @Override
                    public void onOk() {

                    }
                };
            } else {
                if (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.J != errorCode) {
                    // Server error bit; the result is not used
                    int serverError = errorCode & 0x100;
                }
                dlgFgr = OkDialogFragment.newInstance("", getString(R.string.my_cmn_dlg_ocr_read_err_msg));
                listener = new OkDialogFragment.OkListener() {
                    @Override
                    public void onOk() {
                    }
                };
            }
            dlgFgr.setListener(listener);
            activity.showDialog(dlgFgr, "SingleDialogFragment");
            enableButtons();
        }

        @Override
        public boolean checkImages(Bitmap originalCopy, Bitmap framed) {
            photo = framed;
            resultHolder.setFrontImage(framed);
            return true;
        }

        @Override
        public void onSuccess(HashMap<String, ResultValue> output) {
            HashMap<String, String> result = new HashMap<>();
            final ArrayList<String> kc = backFields;
            Session res = resultHolder;
            res.getAttributes().clear();
            for (String key: kc) {
                String val = "";
                if (output.containsKey(key)) {
                    val = output.get(key).getValue();
                }
                result.put(key, val);
            }
            // backFields contains all three parts, so a "number" entry is always built on this
            // path, empty if OCR read nothing.
            if (result.containsKey("number1") && result.containsKey("number2") && result.containsKey("number3")) {
                String myNumberVal = result.get("number1") + result.get("number2") + result.get("number3");
                result.put("number", myNumberVal);
            }
            if (result.containsKey("birth")) {
                String fixup = result.get("birth").replace("生", "　");
                result.put("birth", fixup);
            }
            final String addr2 = "addr2";
            final String addr3 = "addr3";
            if (result.containsKey(addr2) && result.containsKey(addr3)) {
                String vaddr2 = result.get(addr2) + result.get(addr3);
                result.put(addr2, TextAndDeviceUtil.normalizeDashes(vaddr2));
                result.remove(addr3);
            }
            // My-number check
            String myNumber = result.get("number");
            // A nonzero result from checkMyNumber rejects the read, and the session attributes
            // stay cleared.
            int err = ocrReader.checkMyNumber(myNumber);
            if (err != 0) {
                showReadErrorDialog();
                enableButtons();
                return;
            }
            // Other field internal check
            String addr0 = result.get("addr1");
            if (addr0.equals("")) {
                showReadErrorDialog();
                enableButtons();
                return;
            }
            boolean ok = InputValidator.isValidDate(result.get("birth"));
            if (!ok) {
                showReadErrorDialog();
                enableButtons();
                return;
            }
            res.setAttributes(result);
            Fragment f = ShotPreviewFragment.newInstance(frontType, photoType, photo);
            activity.showFragment(f, f.getClass().getSimpleName(), true);
        }

        @Override
        public void showResult(HashMap<String, ResultValue> global) {
            if (activity != null) {
                activity.dismissProgress();
            } else {
                if (getActivity() == null) {
                    return;
                }
                FragmentActivity host = getActivity();
                if (host != null && host instanceof BaseActivity2) {
                    ((BaseActivity2)host).dismissProgress();
                }
            }
        }
    };

    /**
     * Receives the result of the local number reader started on the (2,1) path.
     */
    private app.account.task.OcrTask.ReadListener numberCallback = new app.account.task.OcrTask.ReadListener() {
        @Override
        public void onReadFailure(String img, int idLevel) {
            // Counts the attempt, shows the read error and unlocks the camera for another shot.
            attemptCount++;
            showReadErrorDialog();
            enableButtons();
        }

        @Override
        public void onReadSuccess(String number, int idLevel) {
            // Only the "number" entry is removed and the other attributes stay, so a rejected
            // number leaves the session without any number.
            resultHolder.getAttributes().remove("number");
            // Check the number
            int err = ocrReader.checkMyNumber(number);
            if (err != 0) {
                showReadErrorDialog();
                enableButtons();
                return;
            }
            // The number is stored only after checkMyNumber returns 0.
            resultHolder.getAttributes().put("number", number);
            Fragment f = ShotPreviewFragment.newInstance(frontType, photoType, photo);
            activity.showFragment(f, f.getClass().getSimpleName(), true);
        }
    };

    /**
     * These argument keys must match the ones read in onResume.
     */
    public static Fragment newInstance(int front, int photo) {
        CameraFragment f = new CameraFragment();
        Bundle args = new Bundle();
        args.putInt("frontType", front);
        args.putInt("mPhotoType", photo);
        f.setArguments(args);
        return f;
    }

    /**
     * Consumes the back key in every state. It navigates back only on ACTION_UP while the shutter
     * is unlocked and the shoot button is enabled. Other keys return false so normal handling
     * continues.
     */
    private void setupKeyListener(View v) {
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                    {
                        if (shutterLocked) {
                            return true;
                        }
                        // A disabled shoot button means a capture or read is still running, so the
                        // key is swallowed.
                        if (backButton != null && !shootButton.isEnabled()) {
                            return true;
                        }
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (activity != null) {
                                // Locking first stops later touches and key events from acting
                                // during navigation.
                                shutterLocked = true;
                                activity.goBack();
                            }
                        }
                        return true;

                    }
                    default:
                        break;
                }
                return false;
            }
        });
        // The view must hold focus to receive key events.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
    }

    /**
     * A frontType of 2 or 1 selects the header text. Any other value leaves the header unchanged.
     */
    private void showHeadTitle(int frontType) {
        final TextView headTitle = ((BaseActivity2)getActivity()).findViewById(R.id.txtCameraHeadTitle);
        int nHeadMsgId = 0;
        if (2 == frontType) {
            nHeadMsgId = R.string.head_title_ID_5_12;
            headTitle.setText(nHeadMsgId);
        } else if (1 == frontType) {
            nHeadMsgId = R.string.head_title_ID_5_9;
            headTitle.setText(nHeadMsgId);
        }

    }

    /**
     * Does not reset the buttons itself, so its caller runs enableButtons.
     */
    private void showNetworkError() {
        OkDialogFragment dlgFgr = OkDialogFragment.newInstance(getString(R.string.cmn_dlg_network_err_title),
        getString(R.string.cmn_dlg_network_err_msg));
        dlgFgr.setListener(new OkDialogFragment.OkListener() {
            @Override
            public void onOk() {}
        });
        activity.showDialog(dlgFgr, "SingleDialogFragment");
    }

    /**
     * Created in onCreate so that onCreateView can insert the same instance into the layout.
     */
    private CameraContainerFragment createCameraPreview() {
        CameraContainerFragment preview = CameraContainerFragment.newInstance(new SizeConfig(
                150400, 2073600, 1555200, 7990272));
        return preview;
    }

    /**
     * Runs on every onStart. The shoot button stays disabled until the preview reports onStopped,
     * while the shutter is unlocked immediately.
     */
    private void setupTouchListeners() {
        cameraPreview.setListener(cameraListener);
        shootButton.setEnabled(false);
        shutterLocked = false;
        shootButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on ACTION_DOWN and consumes every event. The lock is set before
                // startPreview, so a repeated press is ignored until enableButtons or onStopped
                // restores the buttons.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !shutterLocked) {
                    shootButton.setEnabled(false);
                    backButton.setEnabled(false);
                    shutterLocked = true;
                    cameraPreview.startPreview();
                }
                return true;
            }
        });
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Applies the same guard as the shoot button, so back cannot interrupt a capture
                // that is in progress.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !shutterLocked) {
                    shootButton.setEnabled(false);
                    backButton.setEnabled(false);
                    shutterLocked = true;
                    activity.goBack();
                }
                return true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Undoes the status-bar hiding from onCreateView. It uses the insets controller on newer
        // SDK levels and clears the fullscreen flag on older ones. Nothing is undone if onResume
        // never cached the activity.
        if (activity != null) {
            if (Build.VERSION.SDK_INT
                    >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M) {
                final Window w = activity.getWindow();
                final WindowInsetsController c = w.getInsetsController();
                if (c != null) {
                    c.show(WindowInsets.Type.statusBars());
                }
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any progress indicator a running read left open, so it does not remain over
        // the next screen.
        if (activity != null) {
            activity.dismissProgress();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setupTouchListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The arguments, the activity and the session are loaded here, and every capture callback
        // depends on them, so no capture should complete before the first onResume.
        frontType = getArguments().getInt("frontType");
        photoType = getArguments().getInt("mPhotoType");
        activity = (BaseActivity2) getActivity();
        final TextView descript = (TextView)activity.findViewById(R.id.txtCameraMessage);
        showHeadTitle(frontType);
        // A photoType of 1 or 2 picks the instruction text. Other values leave it unchanged.
        if (1 == photoType) {
            descript.setText(activity.getString(R.string.ID_5_9_msg_1));
        } else if (2 == photoType) {
            descript.setText(activity.getString(R.string.ID_5_9_msg_2));
        }
        resultHolder = BaseActivity2.getSession();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Forces landscape and hides the status bar before inflating the layout. onDestroyView
        // restores the status bar.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final Window w = getActivity().getWindow();
            final WindowInsetsController c = w.getInsetsController();
            if (c != null) {
                c.hide(WindowInsets.Type.statusBars());
            }
        } else {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        View view = inflater.inflate(R.layout.frg_my_camera, container, false);

        // Pass the screen sizes to the preview
        Point s1 = getScreenSize();
        Point s2 = getRealScreenSize();
        s1.set(s1.x, s1.y);
        s2.set(s2.x, s2.y);
        // The screen sizes are stored in static fields on PreviewBase before the preview fragment
        // is inserted below.
        PreviewBase.setScreenSize(s1);
        PreviewBase.setRealSize(s2);

        // Insert fragment
        BaseActivity2 activity = (BaseActivity2) getActivity();
        activity.replaceFragment(cameraPreview, R.id.lytFramePreview, false);

        // UI buttons
        shootButton = view.findViewById(R.id.btnShooting);
        backButton = view.findViewById(R.id.btnHeadBack);
        setupKeyListener(view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraPreview = createCameraPreview();
    }

    @SuppressWarnings("deprecation")
    public Point getScreenSize() {
        Display display;
        if (Build.VERSION.SDK_INT
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M) {
            display = getActivity().getDisplay();
        } else {
            display = getActivity().getWindowManager().getDefaultDisplay();
        }
        Point realSize = new Point(0, 0);
        if (Build.VERSION.SDK_INT
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M) {
            WindowMetrics m = getActivity().getWindowManager().getCurrentWindowMetrics();
            WindowInsets insets = m.getWindowInsets();
            Insets sys = insets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
            realSize.x = m.getBounds().width() - sys.left - sys.right;
            realSize.y = m.getBounds().height() - sys.top - sys.bottom;
        } else {
            display.getSize(realSize);
        }
        return realSize;
    }

    @SuppressWarnings("deprecation")
    public Point getRealScreenSize() {
        Display display;
        if (Build.VERSION.SDK_INT
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M) {
            display = getActivity().getDisplay();
        } else {
            display = getActivity().getWindowManager().getDefaultDisplay();
        }
        Point realSize = new Point(0, 0);
        display.getRealSize(realSize);
        return realSize;
    }

    /**
     * Posts the work to the UI thread, so read callbacks can call it from any thread. It stops the
     * preview, enables both buttons and unlocks the shutter.
     */
    public void enableButtons() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cameraPreview.stopPreview();
                shootButton.setEnabled(true);
                backButton.setEnabled(true);
                shutterLocked = false;
            }
        });
    }


    /**
     * Unlike showReadErrorDialog, this method also re-enables the buttons, so its callers only
     * return afterwards.
     */
    public void showHighErrorDialog() {
        OkDialogFragment dlgFgr = OkDialogFragment.newInstance("",
                getString(R.string.high_err_sm));
        dlgFgr.setListener(new OkDialogFragment.OkListener() {
            @Override
            public void onOk() {}
        });
        activity.showDialog(dlgFgr, "SingleDialogFragment");
        enableButtons();
    }

    /**
     * Leaves the buttons alone, so each caller follows it with enableButtons.
     */
    public void showReadErrorDialog() {
        OkDialogFragment dlgFgr = OkDialogFragment.newInstance("",
                getString(R.string.my_cmn_dlg_ocr_read_err_msg));
        dlgFgr.setListener(new OkDialogFragment.OkListener() {
            @Override
            public void onOk() {}
        });
        activity.showDialog(dlgFgr, "SingleDialogFragment");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes both sizes so the preview gets values that match the new configuration.
        Point s1 = getScreenSize();
        Point s2 = getRealScreenSize();
        s1.set(s1.x, s1.y);
        s2.set(s2.x, s2.y);
        PreviewBase.setScreenSize(s1);
        PreviewBase.setRealSize(s2);
    }

    /**
     * An empty hook that onStarted calls once the preview starts.
     */
    public void onReady() {
    }

    /**
     * Called from onReleased. The dialog cannot be cancelled, so the user must press OK, which
     * dismisses it and then leaves the screen the same way onError does.
     */
    public void showPermissionDenied() {
        MessageDialogFragment dialog = MessageDialogFragment.newInstance("", activity.getString(R.string.camera_permission_denied));
        dialog.setListener(new MessageDialogFragment.OnOkListener() {
            @Override
            public void onOkClicked() {
                dialog.dismiss();
                if (activity != null) {
                    activity.goBack();
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });
        dialog.setCancelable(false);
        activity.showDialog(dialog, "SingleDialogFragment");
    }
}
