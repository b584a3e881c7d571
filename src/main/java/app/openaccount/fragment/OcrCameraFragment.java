/*
 * Drives one step of ID card capture on a detection camera: the front, back or thickness side of a
 * driver's license or a personal number card, chosen by the frontType argument. onResume builds a
 * DetectionParam and starts detection with rectangleCallback, adding ocrCallback only for the
 * front side, and onPause stops it. A detected front image goes to LicenseParser or OcrTask. Their
 * callbacks write fields into the shared DocumentSession, count failures against a preference
 * limit and hand an OcrResultEntity back through cameraController.resumeOcrExecution. Front and
 * back captures move on to a preview fragment, and a personal number card's thickness shot commits
 * the data and ends the activity with a result code.
 */
package app.openaccount.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;

import com.seldevex.idverification.callbacks.ApiWrapperCallback;
import com.seldevex.idverification.callbacks.OcrExecutionCallback;
import com.seldevex.idverification.callbacks.RectangleDetectionCallback;
import com.seldevex.idverification.domain.entity.detection.OcrResultEntity;
import com.seldevex.idverification.domain.entity.detection.ResultEntity;
import com.seldevex.idverification.domain.entity.detection.param.DetectionParam;
import com.seldevex.idverification.domain.entity.wrapper.result.CommitWrapperResult;
import com.seldevex.idverification.domain.value.common.CardType;
import com.seldevex.idverification.domain.value.common.DetectionStatus;
import com.seldevex.idverification.domain.value.common.IdPhotoDirectionType;
import com.seldevex.idverification.domain.value.common.ProgressType;
import com.seldevex.idverification.utils.CameraSoundUtil;
import com.seldevex.idverification.utils.ImageRotationUtil;

import app.openaccount.dialog.SimpleDialogFragment;
import app.document.model.DocumentSession;
import app.account.form.ApplyFormHelper;
import app.account.form.EncryptedImageStore;
import app.account.form.SharedPrefs;
import app.form.validation.InputValidator;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.solsanex.common.verification.VerificationKitManager;
import jp.co.solsanex.common.ocr.MyNumberOcrConfigs;
import jp.co.solsanex.common.ocr.OcrConfigs;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.common.storage.FileStorage;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.OCRCameraActivity;

import app.license.ocr.LicenseParser;
import app.model.ResultValue;
import app.model.ServiceConfig;
import app.ocr.OcrTask;

/**
 * OCR機能を提供するカメラFragment
 *
 */
public class OcrCameraFragment extends Fragment {

    /**
     * Main-looper handler that runs resetMessageTask 500 ms after showDetectionStatus writes a
     * hint.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Throttle flag: showDetectionStatus clears it when it writes text and resetMessageTask sets
     * it again, so the hint changes at most once per 500 ms.
     */
    private boolean messageAllowed = true;                  // メッセージ表示許可

    /**
     * Host activity, set in onCreate; disableCameraUi and enableCameraUi also cast it to
     * OCRCameraActivity, so the host must be that type.
     */
    private BaseActivity activity = null;
    /**
     * Set in onCreate from frontType: 1 gives FRONT, 2 BACK, 3 THICKNESS, and any other value
     * leaves FRONT.
     */
    private IdPhotoDirectionType photoDirection;
    private RelativeLayout progressLayout;                     // プログレスレイアウト
    /**
     * Rebuilt on every onResume and reused by rectangleCallback.onError to restart detection after
     * W-AP0201-514.
     */
    private DetectionParam detectionParam;
    private TextView messageText;
    /**
     * Singleton from VerificationKitManager.getInstance() that runs detection, OCR resumption and
     * the final commit for this fragment.
     */
    private VerificationKitManager cameraController = null;
    private CameraSoundUtil cameraSound;
    /**
     * Latest captured image, written by rectangleCallback.onSuccess, saveCapturedImage and the OCR
     * photo callbacks; the OCR success and limit paths pass a mutable ARGB_8888 copy of it to
     * resumeOcrExecution.
     */
    private Bitmap capturedBitmap;
    /**
     * Session from BaseActivity.getSession() holding the card type, form values, the loaded flag
     * and the checked OCR fields written with putCheck.
     */
    private DocumentSession ocrSession = null;
    private CardType cardType;
    /**
     * Bundle argument from newInstance; besides choosing the side, onResume uses it to pick the
     * analytics screen id.
     */
    private int frontType;
    private boolean permissionDenied = false;
    /**
     * Set when onResume asks for the camera permission, so later resumes without the permission
     * return without asking again.
     */
    private boolean permissionRequested = false;

    /**
     * Hold the reader tasks created in ocrCallback; each OCR execution replaces the field with a
     * new task.
     */
    private LicenseParser driverLicenseTask = null;
    private OcrTask myNumberTask = null;

    /**
     * Consecutive OCR failures; reset to 0 on a read that passes or when a limit dialog opens.
     */
    private int failCount = 0;                              // ocr失敗回数
    /**
     * Read in onCreate from the ocrFailCount preference, default "0". The limit dialogs apply only
     * when it is between 1 and 999, so 0 turns the limit off; Integer.valueOf throws on a
     * non-numeric value.
     */
    private int failLimit = 0;                              // ocr失敗限度回数

    /**
     * Receives detection events from cameraController for all three sides; onSuccess saves the
     * trimmed image and moves the flow to the next screen or to the commit.
     */
    private RectangleDetectionCallback rectangleCallback = new RectangleDetectionCallback() {

        @Override
        public boolean onDetectionFailure(DetectionStatus detectionStatus) {
            showDetectionStatus(detectionStatus);
            return true;
        }

        @Override
        public void onSuccess(ResultEntity resultEntity) {
            try {
                Bitmap bitmap;
                // The front side keeps the card-size trim, while back and thickness use the
                // guide-area trim.
                if (photoDirection == IdPhotoDirectionType.FRONT) {
                    bitmap = BitmapFactory.decodeByteArray(
                            resultEntity.getCardSizeTrimImage(), 0, resultEntity.getCardSizeTrimImage().length);
                } else {
                    bitmap = BitmapFactory.decodeByteArray(
                            resultEntity.getGuideTrimImage(), 0, resultEntity.getGuideTrimImage().length);
                }
                int orientation = resultEntity.getImageOrientation();
                // Only the back image is turned, and only for 90 or 270 degrees; other
                // orientations, and every orientation on the other sides, stay as decoded.
                if (photoDirection == IdPhotoDirectionType.BACK) {
                    if (orientation == 90 || orientation == 270) {
                        bitmap = ImageRotationUtil.rotate(bitmap, resultEntity.getImageOrientation(), true);
                    }
                }
                capturedBitmap = bitmap;

                String fileName = "";
                // Back and thickness images are named here; the front file front.jpg is written by
                // the OCR callbacks or saveCapturedImage.
                if (photoDirection == IdPhotoDirectionType.BACK) {
                    fileName = "back.jpg";
                } else if (photoDirection == IdPhotoDirectionType.THICKNESS) {
                    fileName = "thickness.jpg";
                }

                // Writes the image encrypted to app storage before any of the navigation below.
                EncryptedImageStore.saveEncryptedBitmap(bitmap, FileStorage.getFile(activity, fileName), activity);
            } catch (Throwable t) {
                throw t;
            }

            Fragment fragment = null;
            // Front and back open ShotPreviewFragment with 1 or 2 and the captured bitmap; the
            // thickness shot branches on card type.
            if (photoDirection == IdPhotoDirectionType.FRONT) {
                activity.showFragment(ShotPreviewFragment.newInstance(1, capturedBitmap), true);
            } else if (photoDirection == IdPhotoDirectionType.BACK) {
                activity.showFragment(ShotPreviewFragment.newInstance(2, capturedBitmap), true);
            } else if (photoDirection == IdPhotoDirectionType.THICKNESS) {
                // A driver's license thickness shot continues to BackShotGuideFragment; a personal
                // number card's thickness shot shows the progress overlay, blocks back navigation
                // and commits through commitCallback.
                if (cardType == CardType.DRIVER_LICENSE) {
                    fragment = BackShotGuideFragment.newInstance();
                    activity.showFragment(fragment, true);
                } else if (cardType == CardType.MY_NUMBER_CARD) {
                    // 撮影完了後、データを送信
                    progressLayout.setVisibility(View.VISIBLE);
                    disableCameraUi();
                    cameraController.commit(commitCallback);
                }

            }
        }

        @Override
        public void onError(String s) {
            SimpleDialogFragment dlg;
            switch (s) {
                case "E-AP0602-302":
                case "E-AP0603-302":
                case "E-AP0604-302":
                    dlg = SimpleDialogFragment.newInstance(
                            activity.getString(R.string.dlg_shot_timeout_err_title),
                            activity.getString(R.string.dlg_shot_err_msg_timeout));
                    dlg.setListener(new SimpleDialogFragment.OkListener() {
                        @Override
                        public void onOk() {
                            activity.goBack();
                        }
                    });
                    break;

                case "W-AP0602-300":
                case "W-AP0603-300":
                case "W-AP0604-300":
                    dlg = SimpleDialogFragment.newInstance(
                            activity.getString(R.string.dlg_shot_network_err_title),
                            activity.getString(R.string.dlg_shot_err_msg_offline));
                    dlg.setListener(new SimpleDialogFragment.OkListener() {
                        @Override
                        public void onOk() {
                            activity.goBack();
                        }
                    });
                    break;

                // This code restarts detection with the same parameters and the same callbacks as
                // onResume, then returns before showDialogWithTag, so no dialog appears.
                case "W-AP0201-514":
                    if (photoDirection == IdPhotoDirectionType.FRONT) {
                        cameraController.startDetection(detectionParam, rectangleCallback, ocrCallback, activity);
                    } else if (photoDirection == IdPhotoDirectionType.BACK || photoDirection == IdPhotoDirectionType.THICKNESS) {
                        cameraController.startDetection(detectionParam, rectangleCallback, null, activity);
                    }

                    return;

                // Any other code gets an untitled system error dialog.
                default:
                    dlg = SimpleDialogFragment.newInstance(
                            "",
                            activity.getString(R.string.dlg_shot_err_msg_system_err));
                    dlg.setListener(new SimpleDialogFragment.OkListener() {
                        @Override
                        public void onOk() {
                            activity.goBack();
                        }
                    });
                    break;
            }

            // Every branch that reaches this line has set dlg; dialogs share the
            // SingleDialogFragment tag.
            activity.showDialogWithTag(dlg, "SingleDialogFragment");
        }

        @Override
        public void onProgress(ProgressType progressType) {
            if (progressType == ProgressType.ON) {

                progressLayout.setVisibility(View.VISIBLE);
                disableCameraUi();

            } else {
                progressLayout.setVisibility(View.INVISIBLE);
                enableCameraUi();
            }
        }

        @Override
        public void onDetectionSuccess() {
            cameraSound.play();
        }
    };

    /**
     * Creates the fragment for one side, 1 front, 2 back or 3 thickness, stored as the frontType
     * argument that onCreate reads.
     */
    public static Fragment newInstance(int param) {
        Fragment fragment = new OcrCameraFragment();
        Bundle args = new Bundle();
        args.putInt("frontType", param);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Turns a DetectionStatus into a hint in messageText, throttled through messageAllowed and
     * resetMessageTask.
     */
    private void showDetectionStatus(DetectionStatus detectionStatus) {

        // No hint is written while the host is finishing.
        if (activity != null && activity.isFinishing()) {
            return;
        }

        // Reads the card type from the session rather than the cardType field, which onCreate also
        // took from the session.
        CardType cardType = ocrSession.getCardType();
        String status = "";
        // Statuses not listed, and listed ones whose card type or side matches no branch, leave
        // status at its initial value, which is still written to messageText.
        switch (detectionStatus) {

            case NOT_DETECT:
                if (cardType == CardType.DRIVER_LICENSE) {
                    status = activity.getString(R.string.detection_status_not_detect);
                } else if (cardType == CardType.MY_NUMBER_CARD) {
                    status = activity.getString(R.string.my_number_detection_status_not_detect);
                }
                break;

            case TOO_FLAT:
                status = activity.getString(R.string.detection_status_too_flat);
                break;

            case OUT_OF_GUIDE:
                status = activity.getString(R.string.detection_status_out_of_guide);
                break;

            case TOO_STEEP:
                status = activity.getString(R.string.detection_status_too_steep);
                break;

            case TOO_SMALL:
                if (photoDirection == IdPhotoDirectionType.FRONT || photoDirection == IdPhotoDirectionType.BACK) {
                    status = activity.getString(R.string.detection_status_too_small);
                } else if (photoDirection == IdPhotoDirectionType.THICKNESS) {
                    status = activity.getString(R.string.thickness_detection_status_too_small);
                }
                break;

            case BOTTOM_POS_NG:
                if (cardType == CardType.DRIVER_LICENSE) {
                    status = activity.getString(R.string.detection_status_bottom_pos_ng);
                } else if (cardType == CardType.MY_NUMBER_CARD) {
                    status = activity.getString(R.string.my_number_detection_status_bottom_pos_ng);
                }
                break;
        }

        // The string is looked up before this check, but while the flag is false the call just
        // returns. Example: hints at 0, 100 and 600 ms show the first and third, since the reset
        // runs at 500 ms.
        if (!messageAllowed) {
            return;
        } else {
            messageAllowed = false;
        }

        messageText.setText(status);
        handler.postDelayed(resetMessageTask, 500);
    }

    /**
     * Decodes an OCR payload, scales it to 640 pixels wide keeping the aspect ratio, keeps it as
     * capturedBitmap and writes it encrypted as front.jpg, replacing any earlier front file.
     */
    private void saveCapturedImage(byte[] image) {
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap;

            bitmap = BitmapFactory.decodeByteArray(image, 0, image.length, options);

            // 画像を縮める
            float ratio = Float.valueOf(bitmap.getWidth()) / 640;
            // Example: a 1280x800 image gives ratio 2.0 and a 640x400 bitmap; a 480-wide image
            // gives ratio 0.75 and is scaled up.
            capturedBitmap = Bitmap.createScaledBitmap(bitmap, 640, (int) (bitmap.getHeight() / ratio), true);

            EncryptedImageStore.saveEncryptedBitmap(capturedBitmap, FileStorage.getFile(activity, "front.jpg"), activity);
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * True when every value is 0, and also for an empty array. PackageManager.PERMISSION_GRANTED
     * is 0, so on grant results false means at least one permission was refused.
     */
    private boolean allZero(int... value) {
        for (int v : value) {
            if (v != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Locks portrait and hides the status bar before inflating; onDestroy reverses the full-screen
     * part.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 画像撮影画面を縦に固定
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // フルスクリーン指定
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            // Full screen uses WindowInsetsController on API 30 and later and FLAG_FULLSCREEN
            // before that. onDestroy reverses either one.
            WindowInsetsController controller = getActivity().getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(android.view.WindowInsets.Type.statusBars());
            }
        } else {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Keeps the hint text view and the progress overlay that the detection, OCR and commit
        // callbacks update.
        View view = inflater.inflate(R.layout.frg_ocr_camera, container, false);
        messageText = (TextView) view.findViewById(R.id.messageTextView);
        progressLayout = (RelativeLayout) view.findViewById(R.id.lytProgress);
        return view;
    }

    /**
     * Reads the side and card type, replaces the host's content view and loads the failure limit;
     * this runs before onCreateView, so activity and ocrSession are set before any callback fires.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cameraController = VerificationKitManager.getInstance();
        cameraSound = new CameraSoundUtil();
        activity = (BaseActivity) getActivity();
        ocrSession = BaseActivity.getSession();

        // コンテントビューを設定
        activity.setContentView(R.layout.act_ocr_camera);

        // パラメータ・カード種別取得
        frontType = 0;
        // Without arguments frontType stays 0 and the side stays FRONT, but steps keyed on
        // frontType 1, such as clearing loaded and the front analytics, are skipped.
        if (getArguments() != null) {
            frontType = getArguments().getInt("frontType");
        }
        photoDirection = IdPhotoDirectionType.FRONT;
        cardType = ocrSession.getCardType();
        switch (frontType) {
            case 1: // 表面
                photoDirection = IdPhotoDirectionType.FRONT;
                break;
            case 2: // 裏面
                photoDirection = IdPhotoDirectionType.BACK;
                break;
            case 3: // 厚み
                photoDirection = IdPhotoDirectionType.THICKNESS;
                break;
        }
        // Starting a front shot clears the session's loaded flag; the OCR limit dialogs set it
        // back to true.
        if (frontType == 1) {
            ocrSession.setLoaded(false);
        }

        failLimit = Integer.valueOf(SharedPrefs.getStringPref(activity, "ocrFailCount", "0"));
    }

    /**
     * Logs a screen view, checks the camera permission, then builds the detection parameters and
     * starts detection; onPause stops it, so each resume starts a fresh run.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (activity.isFinishing()) {
            return;
        }

        Bundle params = new Bundle();
        String applyType = ocrSession.getFormValue("conf_applyType");
        // No analytics are logged when applyType is empty. screen_type is 02, or 04 for a special
        // company, when applyType is entry_work, and 01 for any other value.
        if (!applyType.equals("")) {
            params.putString("screen_type", "entry_work".equals(applyType) ? (activity.isSpecialCompany(ocrSession) ? "04" : "02") : "01");

            switch (frontType) {
                case 1:
                    if (cardType == CardType.DRIVER_LICENSE) {
                        params.putString("screen_id", "DL-3");
                        params.putString("screen_name", "免許証撮影(表)画面");
                    } else if (cardType == CardType.MY_NUMBER_CARD) {
                        params.putString("screen_id", "NC-3");
                        params.putString("screen_name", "個人番号カード撮影(表)画面");
                    }
                    AnalyticsHelper.logScreenView(params);
                    break;
                // For the back side only a driver's license gets a screen id; other card types log
                // with screen_type alone.
                case 2:
                    if (cardType == CardType.DRIVER_LICENSE) {
                        params.putString("screen_id", "DL-9");
                        params.putString("screen_name", "免許証撮影(裏)画面");
                    }
                    AnalyticsHelper.logScreenView(params);
                    break;
                case 3:
                    if (cardType == CardType.DRIVER_LICENSE) {
                        params.putString("screen_id", "DL-6");
                        params.putString("screen_name", "免許証撮影(厚み)画面");
                    } else if (cardType == CardType.MY_NUMBER_CARD) {
                        params.putString("screen_id", "NC-6");
                        params.putString("screen_name", "個人番号カード撮影(厚み)画面");
                    }
                    AnalyticsHelper.logScreenView(params);
                    break;
            }
        }

        // カメラ権限が無い場合は一度だけ要求し、検出は開始しない
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!permissionRequested) {
                permissionRequested = true;
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 100);
            }
            return;
        }

        // Guide image: license back for the back side, license front for the other license sides,
        // the personal number front for that card, and the first decode for any other card type.
        Bitmap frontBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_license_front);
        if (cardType == CardType.DRIVER_LICENSE) {
            if (photoDirection == IdPhotoDirectionType.BACK) {
                frontBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_license_back);
            } else {
                frontBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_license_front);
            }
        } else if (cardType == CardType.MY_NUMBER_CARD) {
            frontBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_mynumber_front);
        }
        // Guide view, advanced and genuine settings all come from the controller for the same
        // side, so the whole parameter set matches photoDirection.
        detectionParam = cameraController.createDetectionParam(photoDirection, cardType, frontBitmap);
        detectionParam.setRectangleGuideViewSetting(cameraController.createRectangleGuideViewSetting(photoDirection));
        detectionParam.setRectangleAdvancedSetting(cameraController.createRectangleAdvancedSetting(photoDirection));
        detectionParam.setRectangleGenuineOptions(cameraController.getRectangleGenuineOptions());
        // Only the front side gets ocrCallback, so OCR runs only there; back and thickness detect
        // with no OCR callback.
        if (photoDirection == IdPhotoDirectionType.FRONT) {
            cameraController.startDetection(detectionParam, rectangleCallback, ocrCallback, activity);
        } else if (photoDirection == IdPhotoDirectionType.BACK || photoDirection == IdPhotoDirectionType.THICKNESS) {
            cameraController.startDetection(detectionParam, rectangleCallback, null, activity);
        }
    }

    @Override
    public void onPause() {
        // Stops detection before the fragment pauses; onResume starts it again with new
        // parameters.
        cameraController.stopDetection();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        // ヘッダー文言の設定とヘッダーの表示切替
        TextView headTitle = (TextView) activity.findViewById(R.id.txtCameraHeadTitle);
        if (photoDirection == IdPhotoDirectionType.FRONT) {
            headTitle.setText(activity.getString(R.string.head_title_ID_DL_3));
        } else if (photoDirection == IdPhotoDirectionType.BACK) {
            headTitle.setText(activity.getString(R.string.head_title_ID_DL_9));
        } else if (photoDirection == IdPhotoDirectionType.THICKNESS) {
            headTitle.setText(R.string.head_title_ID_DL_6);
        }
        // onDestroy sets this header back to VISIBLE.
        activity.findViewById(R.id.lytHead)
                .setVisibility(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A);
    }

    /**
     * Restores the header visibility set in onStart and the status bar hidden in onCreateView;
     * skipped when activity was never set.
     */
    @Override
    public void onDestroy() {
        // ヘッダーを戻す
        if  (activity != null) {
            activity.findViewById(R.id.lytHead).setVisibility(View.VISIBLE);
            // 新しいAPIが使える場合はそれを使用する
            if (android.os.Build.VERSION.SDK_INT
                    >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M) {
                WindowInsetsController controller = activity.getWindow().getInsetsController();
                if (controller != null) {
                    controller.show(android.view.WindowInsets.Type.statusBars());
                }
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        super.onDestroy();
    }

    /**
     * Request code 100 matches the request in onResume. If every result is granted, or the array
     * is empty, nothing happens here and detection starts in onResume once the permission is held.
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100 && !allZero(grantResults)) {
            // When shouldShowRequestPermissionRationale is true for CAMERA the whole activity finishes. Otherwise the denied dialog
            // opens at most once, because permissionDenied is never cleared.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                getActivity().finish();
            } else {
                // Marks the request as made so onResume does not ask again; the check below reads
                // the live permission state.
                permissionRequested = true;

                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        && !permissionDenied) {
                    showPermissionDeniedDialog();
                    permissionDenied = true;
                }
            }
        }
    }


    /**
     * Blocks back navigation in the host and the header back button while processing runs; does
     * nothing while the host is finishing.
     */
    private void disableCameraUi() {
        if (activity.isFinishing()) {
            return;
        }

        // 判定処理中は戻る操作を無効化
        OCRCameraActivity ocrCameraActivity = (OCRCameraActivity) activity;
        ocrCameraActivity.setBackEnabled(false);
        activity.findViewById(R.id.btnFragmentHeadBack).setClickable(false);
    }

    /**
     * Undoes disableCameraUi; here the header button is looked up with a null check before it is
     * made clickable.
     */
    private void enableCameraUi() {
        if (activity.isFinishing()) {
            return;
        }

        // 戻る操作の無効化を解除
        OCRCameraActivity ocrCameraActivity = (OCRCameraActivity) activity;
        ocrCameraActivity.setBackEnabled(true);
        Button backButton = (Button) activity.findViewById(R.id.btnFragmentHeadBack);
        if (backButton != null) {
            backButton.setClickable(true);
        }
    }

    /**
     * Shows a non-cancelable notice whose OK dismisses it and calls goBack, or finishes the
     * activity if activity was never set.
     */
    private void showPermissionDeniedDialog() {
        final SimpleDialogFragment dialog = SimpleDialogFragment.newInstance("",
                activity.getString(R.string.camera_permission_denied));
        dialog.setListener(new SimpleDialogFragment.OkListener() {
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


    // region OCR関連

    // OCR実行コールバック
    OcrExecutionCallback ocrCallback = new OcrExecutionCallback() {
        @Override
        public void onOcrExecute(Bitmap bitmap) {
            // The same uuid from ApplyFormHelper goes to either reader together with the JPEG
            // bytes and its config.
            String uuid = ApplyFormHelper.getOrCreateUuid((Context) activity);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bo);
            ServiceConfig config;

            if (cardType == CardType.DRIVER_LICENSE) {
                config = OcrConfigs.getBasicConfig(activity);
                driverLicenseTask = new LicenseParser(uuid, config, bo.toByteArray(), driverLicenseCallback, 640);
                driverLicenseTask.setFields(true, true, true, true, true, false);
                driverLicenseTask.execute("");
            } else if (cardType == CardType.MY_NUMBER_CARD) {
                config = MyNumberOcrConfigs.getMyNumberPersonalCardConfig(activity);
                myNumberTask = new OcrTask(uuid, config, bo.toByteArray(), myNumberCallback);
                myNumberTask.execute("");
            }
        }
    };

    /**
     * Allows hint updates again; posted with a 500 ms delay by showDetectionStatus.
     */
    private Runnable resetMessageTask = new Runnable() {
        @Override
        public void run() {
            messageAllowed = true;
        }
    };

    /**
     * Handles LicenseParser results: matchPhoto stores the image, onFailure counts retryable
     * failures, and onFieldsReady writes the fields and decides whether the read passes.
     */
    private LicenseParser.Callback driverLicenseCallback = new LicenseParser.Callback() {
        @Override
        public void onFinished() {
            // Shows the progress overlay when the parser reports it has finished.
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(HashMap<String, ResultValue> ocrResults) {
        }

        @Override
        public boolean matchPhoto(Bitmap photo, Bitmap payload) {
            boolean ret = false;
            capturedBitmap = payload;
            try {
                ret = EncryptedImageStore.saveEncryptedBitmap(photo, FileStorage.getFile(activity, "front.jpg"), activity);
            } catch (Throwable t) {
                throw t;
            }
            return ret;
        }

        @Override
        public void onFailure(int severity, int errCode, byte[] payload) {
            if (errCode == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.G) {
                saveCapturedImage(payload);
                failCount++;
                showOcrFailDialog();
                return;
            }

            SimpleDialogFragment dialog = null;
            if (errCode == 0x2000) {
                dialog = SimpleDialogFragment.newInstance("",
                        getString(R.string.cmn_dlg_ocr_read_err_msg));
                dialog.setListener(new SimpleDialogFragment.OkListener() {
                    @Override
                    public void onOk() {
                        OcrResultEntity ocrResultEntity = new OcrResultEntity();
                        ocrResultEntity.setContinuable(false);
                        cameraController.resumeOcrExecution(ocrResultEntity);
                    }
                });
            } else if (errCode == 0x01
                    || errCode == 0x02
                    || errCode == 0x06
                    || errCode == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.J
                    || errCode == 0xff
                    || errCode == 0x101
                    || errCode == 0x104
                    || errCode == 0x107
                    || errCode == 0x108
            ) {
                // エラー以外読み取り失敗は動作継続
                saveCapturedImage(payload);
                failCount++;
                showOcrFailDialog();
                return;
            } else {
                int maskedErrCode = errCode & 0x100;
                dialog = SimpleDialogFragment.newInstance("",
                        getString(R.string.cmn_dlg_ocr_read_err_msg));

                dialog.setListener(new SimpleDialogFragment.OkListener() {
                    @Override
                    public void onOk() {
                        OcrResultEntity ocrResultEntity = new OcrResultEntity();
                        ocrResultEntity.setContinuable(false);
                        cameraController.resumeOcrExecution(ocrResultEntity);
                    }
                });
            }

            // Reached only by the 0x2000 and unlisted-code branches, which both set dialog.
            activity.showDialogWithTag(dialog, "SingleDialogFragment");
        }

        @Override
        public void onFieldsReady(HashMap<String, ResultValue> ocrResults) {
            String[] fields = {"name", "birth", "licenceCode", "zipcode", "addr1", "addr2"};

            for (int i = 0; i < fields.length; ++i) {
                ResultValue detail = ocrResults.get(fields[i]);
                // Clears the flag on the map's own entry; for addr2 a new merged value is stored
                // instead.
                detail.setFlag(false);
                String key = null;

                switch (fields[i]) {
                    case "name":
                        key = "name";
                        detail = ocrResults.get(fields[i]);
                        break;

                    case "birth":
                        key = "birth";
                        detail = ocrResults.get(fields[i]);
                        // Strips 生 from the map entry itself, so the map changes and the later
                        // check sees the stripped text.
                        detail.setValue(detail.getValue().replace("生", ""));
                        break;

                    case "licenceCode":
                        // The OCR key licenceCode is stored as driver_license; below, addr1 is
                        // stored as state and addr2 with addr3 as city.
                        key = "driver_license";
                        detail = ocrResults.get(fields[i]);
                        break;

                    case "zipcode":
                        key = "zipcode";
                        detail = ocrResults.get(fields[i]);
                        break;

                    case "addr1":
                        key = "state";
                        detail = ocrResults.get(fields[i]);
                        break;

                    case "addr2":
                        key = "city";
                        ResultValue detail2 = ocrResults.get(fields[i]);
                        ResultValue detail3 = ocrResults.get("addr3");

                        detail = new ResultValue();
                        detail.setFlag(false);
                        // Example: addr2 A and addr3 B give AB, which then passes through
                        // normalizeDashes before being stored as city.
                        detail.setValue(ApplyFormHelper.normalizeDashes(String.format("%s%s", detail2.getValue(), detail3.getValue())));
                        break;
                }

                if (key != null) {
                    ocrSession.putCheck(key, detail);
                }
            }

            // An empty addr1, or a birth text that InputValidator.isValidDate rejects, counts as a
            // failed read.
            if (ocrResults.get("addr1").getValue().equals("")) {
                failCount++;
                showOcrFailDialog();
            } else if (!InputValidator.isValidDate(ocrResults.get("birth").getValue().replace("生", ""))) {
                failCount++;
                showOcrFailDialog();
            } else {
                // A passing read clears loaded, resets the failure count and resumes OCR with a
                // mutable copy of the image and an empty result map.
                ocrSession.setLoaded(false);
                failCount = 0;

                // OK実行時にOCR結果を渡す
                OcrResultEntity ocrResultEntity = new OcrResultEntity();
                ocrResultEntity.setCardSizeTrimImage(capturedBitmap.copy(Bitmap.Config.ARGB_8888, true));
                ocrResultEntity.setOcrResults(new HashMap<>());
                cameraController.resumeOcrExecution(ocrResultEntity);
            }
        }
    };

    /**
     * Handles OcrTask results for the personal number card; unlike the license path it writes the
     * session only after the read passes.
     */
    private OcrTask.Callback myNumberCallback = new OcrTask.Callback() {
        @Override
        public void onStart() {
        }

        @Override
        public boolean accepts(Bitmap photo, Bitmap payload) {
            boolean ret = false;
            capturedBitmap = payload;
            try {
                ret = EncryptedImageStore.saveEncryptedBitmap(capturedBitmap, FileStorage.getFile(activity, "front.jpg"), activity);
            } catch (Throwable t) {
                throw t;
            }
            return ret;
        }

        @Override
        public void onError(int severity, int errCode, byte[] payload) {
            // エラー以外読み取り失敗は動作継続
            if (errCode == 0x02
                    || errCode == 0x06
                    || errCode == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.J
                    || errCode == 0xff
                    || errCode == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.G
            ) {
                saveCapturedImage(payload);
                failCount++;
                showOcrRetryDialog();
            } else {
                showMyNumberReadError();
            }
        }

        // A failed read arrives as null after onError has shown its dialog, and is left there.
        // Only these seven keys end up in results. A field missing from the OCR output becomes an
        // empty string, so the lookups below never return null.
        @Override
        public void onSuccess(HashMap<String, ResultValue> ocrResults) {
            if (ocrResults == null) {
                return;
            }
            HashMap<String, String> results = new HashMap<String, String>();
            List<String> fields = new ArrayList<>(Arrays.asList("name", "birth", "zipcode", "addr1", "addr2", "addr3", "gender"));
            for (String field : fields) {
                String value = ocrResults.containsKey(field) ? ocrResults.get(field).getValue() : "";
                results.put(field, value);
            }
            if (results.containsKey("number1") && results.containsKey("number2") && results.containsKey("number3")) {
                results.put("number", results.get("number1") + results.get("number2") + results.get("number3"));
            }

            // Here 生 becomes an ideographic space instead of being removed as on the license path,
            // and isValidDate checks that text.
            if (results.containsKey("birth")) {
                results.put("birth", results.get("birth").replace("生", "\u3000"));
            }
            // addr3 is merged into addr2 and dropped, so the session receives the merged text as
            // city and no addr3 entry.
            if (results.containsKey("addr2") && results.containsKey("addr3")) {
                results.put("addr2", ApplyFormHelper.normalizeDashes(results.get("addr2") + results.get("addr3")));
                results.remove("addr3");
            }

            // Same pass rule as the license path: an empty addr1 or an invalid birth is a failure.
            if (results.get("addr1").equals("")) {
                failCount++;
                showOcrRetryDialog();
            } else if (!InputValidator.isValidDate(results.get("birth"))) {
                failCount++;
                showOcrRetryDialog();
            } else {
                ocrSession.setLoaded(false);
                failCount = 0;

                // 正常終了の場合は補足データをセッションに書き込む
                for (HashMap.Entry<String, String> data : results.entrySet()) {
                    ResultValue detail = new ResultValue();
                    detail.setValue(data.getValue());
                    detail.setFlag(false);
                    if (data.getKey().equals("addr1")) {
                        ocrSession.putCheck("state", detail);
                    } else if (data.getKey().equals("addr2")) {
                        ocrSession.putCheck("city", detail);
                    } else {
                        ocrSession.putCheck(data.getKey(), detail);
                    }
                }

                // OK実行時にOCR結果を渡す
                OcrResultEntity ocrResultEntity = new OcrResultEntity();
                // Resumes with a mutable copy of the image; this path sets no OCR result map.
                ocrResultEntity.setCardSizeTrimImage(capturedBitmap.copy(Bitmap.Config.ARGB_8888, true));
                cameraController.resumeOcrExecution(ocrResultEntity);
            }
        }

        @Override
        public void onResult(HashMap<String, ResultValue> ocrResults) {
        }
    };

    /**
     * Read error for codes outside the retry list; OK resumes with continuable false and the
     * failure count is left as it is.
     */
    private void showMyNumberReadError() {
        final SimpleDialogFragment dialog = SimpleDialogFragment.newInstance("",
                activity.getString(R.string.cmn_dlg_my_number_ocr_read_err_msg));
        dialog.setListener(new SimpleDialogFragment.OkListener() {
            @Override
            public void onOk() {
                OcrResultEntity ocrResultEntity = new OcrResultEntity();
                ocrResultEntity.setContinuable(false);
                cameraController.resumeOcrExecution(ocrResultEntity);
            }
        });
        activity.showDialogWithTag(dialog, "SingleDialogFragment");
    }

    /**
     * Failure dialog for the personal number path. Example with failLimit 3: failures 1 to 3 show
     * the normal message and resume with continuable false; at the 4th, failCount 4 > 3, so the
     * limit branch runs and OK resumes with the image copy.
     */
    private void showOcrRetryDialog() {
        SimpleDialogFragment dialog;
        if (failLimit >= 1 && failLimit <= 999 && failCount > failLimit) {
            // Once the limit is reached, loaded is set, the session's checked fields are cleared
            // and counting starts again from 0.
            ocrSession.setLoaded(true);
            ocrSession.resetChecks();
            failCount = 0;
            dialog = SimpleDialogFragment.newInstance("", getString(R.string.cmn_dlg_my_number_ocr_read_err_msg_limit));
            dialog.setCancelable(false);
            dialog.setListener(new SimpleDialogFragment.OkListener() {
                @Override
                public void onOk() {

                    // OK実行時にOCR結果を渡す
                    OcrResultEntity ocrResultEntity = new OcrResultEntity();
                    ocrResultEntity.setCardSizeTrimImage(capturedBitmap.copy(Bitmap.Config.ARGB_8888, true));
                    cameraController.resumeOcrExecution(ocrResultEntity);
                }
            });
        } else {
            dialog = SimpleDialogFragment.newInstance("", getString(R.string.cmn_dlg_my_number_ocr_read_err_msg));
            dialog.setCancelable(false);
            dialog.setListener(new SimpleDialogFragment.OkListener() {
                @Override
                public void onOk() {

                    // OK実行時にOCR結果を渡す
                    OcrResultEntity ocrResultEntity = new OcrResultEntity();
                    ocrResultEntity.setContinuable(false);
                    cameraController.resumeOcrExecution(ocrResultEntity);
                }
            });
        }

        // Both branches leave dialog set; neither can be cancelled on this path.
        activity.showDialogWithTag(dialog, "SingleDialogFragment");
    }

    /**
     * License-path twin of showOcrRetryDialog with license strings and the same limit rule; its
     * ordinary dialog here can be cancelled, unlike the retry one.
     */
    private void showOcrFailDialog() {
        SimpleDialogFragment dialog;
        if (failLimit >= 1 && failLimit <= 999 && failCount > failLimit) {
            ocrSession.setLoaded(true);
            ocrSession.resetChecks();
            failCount = 0;
            dialog = SimpleDialogFragment.newInstance("", getString(R.string.cmn_dlg_ocr_read_err_msg_limit));
            dialog.setCancelable(false);
            dialog.setListener(new SimpleDialogFragment.OkListener() {
                @Override
                public void onOk() {

                    // OK実行時にOCR結果を渡す
                    OcrResultEntity ocrResultEntity = new OcrResultEntity();
                    ocrResultEntity.setCardSizeTrimImage(capturedBitmap.copy(Bitmap.Config.ARGB_8888, true));
                    cameraController.resumeOcrExecution(ocrResultEntity);
                }
            });
        } else {
            dialog = SimpleDialogFragment.newInstance("", getString(R.string.cmn_dlg_ocr_read_err_msg));
            dialog.setCancelable(true);
            dialog.setListener(new SimpleDialogFragment.OkListener() {
                @Override
                public void onOk() {

                    // OK実行時にOCR結果を渡す
                    OcrResultEntity ocrResultEntity = new OcrResultEntity();
                    ocrResultEntity.setContinuable(false);
                    cameraController.resumeOcrExecution(ocrResultEntity);
                }
            });
        }

        // Shows whichever dialog was built under the shared SingleDialogFragment tag.
        activity.showDialogWithTag(dialog, "SingleDialogFragment");
    }

    // endregion

    // region 送信関連

    private ApiWrapperCallback<CommitWrapperResult> commitCallback = new ApiWrapperCallback<CommitWrapperResult>() {
        @Override
        public void onSuccess(CommitWrapperResult result) {
            // トランザクションIDを保存
            ocrSession.setLastValue(result.getTransactionID());
            progressLayout.setVisibility(View.INVISIBLE);
            enableCameraUi();
            // 本画面を終了させる
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            // Finishes the host with RESULT_OK and an intent whose extras bundle is empty.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }

        @Override
        public void onError(String ret) {
            progressLayout.setVisibility(View.INVISIBLE);
            enableCameraUi();
            SimpleDialogFragment dlg;
            switch (ret) {
                case "E-AP0609-302":
                    // データ送信処理にて通信エラー発生
                    dlg = SimpleDialogFragment.newInstance(
                            activity.getString(R.string.dlg_commit_timeout_err_title),
                            activity.getString(R.string.dlg_commit_err_msg_timeout));
                    dlg.setListener(
                            new SimpleDialogFragment.OkListener() {
                                @Override
                                public void onOk() {
                                    activity.goBack();
                                }
                            });
                    break;

                case "W-AP0609-300":
                    dlg = SimpleDialogFragment.newInstance(
                            activity.getString(R.string.dlg_commit_network_err_title),
                            activity.getString(R.string.dlg_commit_err_msg_offline));
                    dlg.setListener(
                            new SimpleDialogFragment.OkListener() {
                                @Override
                                public void onOk() {
                                    activity.goBack();
                                }
                            });
                    break;

                // サーバへの送信処理中にエラーが発生
                default:
                    dlg = SimpleDialogFragment.newInstance(
                            "",
                            activity.getString(R.string.dlg_commit_err_msg_retry));
                    dlg.setListener(
                            new SimpleDialogFragment.OkListener() {
                                @Override
                                public void onOk() {
                                    activity.goBack();
                                }
                            });
            }

            activity.showDialogWithTag(dlg, "SingleDialogFragment");
        }

        @Override
        public void onFailure(String ret) {
            progressLayout.setVisibility(View.INVISIBLE);
            enableCameraUi();
            // act is the same object as activity and is used only for the string lookups below.
            Activity act = activity;
            SimpleDialogFragment dlg;

            switch (ret) {

                // 送信結果のエラーコード
                case "206":
                case "207":
                case "208":
                case "211":
                case "212":
                case "213":
                case "900":
                case "901":
                case "902":
                case "905":
                case "906":
                case "907":
                case "908":
                case "909":
                case "910":
                case "911":
                case "912":
                case "913":
                case "914":
                case "915":
                case "916":
                case "917":
                case "918":
                case "919":
                case "920":
                case "921":
                case "922":
                case "923":
                case "924":
                case "925":
                case "926":
                case "927":
                case "928":
                case "929":
                case "930":
                case "931":
                case "932":
                case "933":
                case "935":
                case "936":
                case "937":
                case "938":
                case "939":
                case "940":
                case "941":
                case "994":
                case "995":
                    dlg = SimpleDialogFragment.newInstance(
                            "",
                            act.getString(R.string.dlg_commit_err_msg));
                    dlg.setListener(new SimpleDialogFragment.OkListener() {
                        @Override
                        public void onOk() {
                            // 結果コード2で本画面を終了させる
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            intent.putExtras(bundle);
                            activity.setResult(2, intent);
                            activity.finish();
                        }
                    });
                    break;

                default:
                    // サーバへの送信処理中にエラーが発生
                    dlg = SimpleDialogFragment.newInstance(
                            "",
                            act.getString(R.string.dlg_commit_err_msg_retry));
                    dlg.setListener(new SimpleDialogFragment.OkListener() {
                        @Override
                        public void onOk() {
                            activity.goBack();
                        }
                    });
                    break;
            }

            // エラーダイアログ表示
            activity.showDialogWithTag(dlg, "SingleDialogFragment");
        }
    };

    // endregion
}
