/*
 * Runs a full-screen landscape camera screen for photographing a consent document and storing an
 * encrypted copy of the shot. onCreate builds the camera child fragment; onCreateView hides the
 * status bar, publishes the display sizes to PreviewBase and places that child in the preview
 * frame. onStart binds the activity field, sets the texts and sizes the guide frame, and each
 * onResume registers the callback and arms the shoot button. A touch on the button calls
 * startPreview, and the PreviewCallback then drives the rest: onPictureTaken saves a scaled,
 * encrypted image and opens ShotPreviewFragment2, or shows an error dialog. onDestroy and
 * onDestroyView show the header again, and onDestroy also restores the status bar.
 */
package app.openaccount.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.graphics.Point;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.IOException;

import app.account.form.EncryptedImageStore;
import app.camera.fragment.CameraContainerFragment;
import app.camera.preview.PreviewBase;
import app.camera.preview.PreviewCallback;
import app.camera.preview.SizeConfig;
import app.dialog.MessageDialogFragment;
import app.openaccount.dialog.SimpleDialogFragment;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.common.storage.FileStorage;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;

public class CameraConsentFragment extends Fragment {

    /**
     * Built once in onCreate, so the same instance is put back into the preview frame each time
     * the view is recreated.
     */
    private CameraContainerFragment cameraController;

    private Button shootButton;
    /**
     * Set by the first ACTION_DOWN and cleared only by setupShooting, so later touches do nothing
     * until the next onResume; onPaused also reads it.
     */
    private boolean isCapturing = false;

    // コンテキスト保存用
    private BaseActivity activity = null;
    /**
     * Filled from getDisplayMetrics2 in onStart and onConfigurationChanged, and used as the width
     * and height of the frame image.
     */
    private Point screenSize = null;

    /**
     * Holds the full-resolution decode that is handed to the preview screen; only the scaled copy
     * is written to storage.
     */
    private Bitmap capturedBitmap = null;

    /**
     * Registered with the camera fragment in setupShooting; most callbacks reach the activity
     * field, so they rely on onStart having run.
     */
    PreviewCallback cameraListener = new PreviewCallback() {

        /**
         * カメラのカスタマイズ
         * 光学式手振れ補正に対応していれば有効にする
         * @param request
         * @param chars
         */
        @Override
        public void onConfigure(CaptureRequest.Builder request, CameraCharacteristics chars) {

            // Below this version constant the request is left as it is and stabilization is not
            // touched.
            if (Build.VERSION.SDK_INT
                    < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
                return;
            }

            // The characteristic can be absent, giving null; that is treated as length zero, so
            // nothing is set.
            int[] modes = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
            int modesLength;
            if (modes == null) {
                modesLength = 0;
            } else {
                modesLength = modes.length;
            }
            for (int i = 0; i < modesLength; i++) {
                // Sets the request to ON only when the lens lists that mode; if it were listed
                // twice the same value is just set again.
                if (modes[i] == CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON) {
                    request.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                            CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
                }
            }
        }

        @Override
        public void onStarted() {
            // Forwards to onCameraReady, which is empty in this class.
            onCameraReady();
        }

        @Override
        public void onStopped() {
            // shootButton is assigned in onCreateView, so a callback arriving before that is
            // ignored here.
            if (shootButton != null) {
                shootButton.setEnabled(true);
            }
        }

        @Override
        public void onPaused() {
            // 一時停止処理
            if (isCapturing) {
                // Only while a capture is in progress is the preview reset on pause.
                cameraController.resetPreview();
            }
        }

        @Override
        public void onError(final Exception e) {
            // Any camera error leaves the screen: through BaseActivity once onStart has bound it,
            // otherwise the host activity is finished.
            if (activity != null) {
                activity.goBack();
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void onSizeChanged(final Point size) {
        }


        @Override
        public void onReleased() {
            // A released camera is treated as a denied permission: the dialog shown there leaves
            // the screen on OK.
            showPermissionDenied();
        }

        @Override
        public void onPictureTaken(final byte[] jpeg) {

            SimpleDialogFragment dialog;
            SimpleDialogFragment.OkListener listener;
            // A null JPEG means the capture failed; the dialog has an empty title and its OK does
            // nothing, so the user stays on this screen.
            if (jpeg == null) {
                // 失敗時の処理
                dialog = SimpleDialogFragment.newInstance("",
                        getString(R.string.high_err_sm));
                listener = new SimpleDialogFragment.OkListener() {
                    @Override
                    public void onOk() {
                    }
                };
            } else {
                boolean result = false;

                // 480 x 308 に縮小した画像を暗号化して保存する
                Bitmap original = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                // decodeByteArray returns null for bytes it cannot decode; result then stays false
                // and the error dialog below is shown.
                if (original != null) {
                    // Fixed size with no aspect check: a 4000 x 3000 shot (ratio 1.33) is
                    // stretched to 480 x 308 (ratio about 1.56), with filtering on.
                    Bitmap image = Bitmap.createScaledBitmap(original, 480, 308, true);

                    capturedBitmap = original;

                    // The scaled image is encrypted into the file consent.jpg from FileStorage; a
                    // false return leads to the error dialog.
                    result = EncryptedImageStore.saveEncryptedBitmap(image,
                            FileStorage.getFile(activity, "consent.jpg"),
                            activity);
                }

                if (result) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    intent.putExtras(bundle);

                    // 撮影画像のプレビュー画面へ移動
                    activity.showFragment(ShotPreviewFragment2.newInstance(capturedBitmap), true);
                    // Returning here skips the shared dialog code below, which only the two
                    // failure paths reach.
                    return;
                } else {
                    // 失敗時の処理
                    dialog = SimpleDialogFragment.newInstance("",
                            getString(R.string.high_err_sm));
                    listener = new SimpleDialogFragment.OkListener() {
                        @Override
                        public void onOk() {
                        }
                    };
                }
            }
            // Both failure branches arrive here with dialog and listener assigned; the dialog is
            // shown under the tag the other screens also use.
            dialog.setListener(listener);
            activity.showDialogWithTag(dialog, "SingleDialogFragment");
        }

    };

    /**
     * Truncates after scaling by density: 70 dp at density 2.75 gives 192 px. Needs activity, so
     * it is only valid after onStart has run.
     */
    private int dpToPx(int dp) {
        float density = activity.getApplicationContext().getResources().getDisplayMetrics().density;
        return (int)((double)((float)dp * density));
    }

    public static Fragment newInstance() {
        Fragment fragment = new CameraConsentFragment();
        // An empty arguments bundle; nothing is read back from it.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public CameraConsentFragment() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here rather than in onCreateView so one camera fragment belongs to this fragment
        // for its whole life; the four size values go to SizeConfig as given.
        cameraController = CameraContainerFragment.newInstance(
                new SizeConfig(
                        150400,
                        1024000,
                        150400,
                        2073600
                )
        );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                  @Nullable Bundle savedInstanceState) {

        // 縦画面から横画面に切り替え
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // システムバーを非表示にする
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            // On API R and later the status bar is hidden through the insets controller; older
            // versions use the fullscreen window flag instead.
            WindowInsetsController controller = getActivity().getWindow().getInsetsController();
            if(controller != null) {
                controller.hide(WindowInsets.Type.statusBars());
            }
        }else{
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        View inflate = inflater.inflate(R.layout.frg_buildup_camera, container, false);

        // 画面サイズ取得
        final Point size = getDisplaySize();
        // The real size includes the system bars, while size excludes the navigation bar and
        // cutout on newer versions.
        final Point realSize = getRealDisplaySize();

        // リサイズ
        size.set(size.x, size.y);
        realSize.set(realSize.x, realSize.y);

        // PreviewBase keeps these sizes statically, and they are published before the camera
        // fragment is attached below.
        PreviewBase.setScreenSize(size);
        PreviewBase.setRealSize(realSize);


        // カメラのプレビューをセット
        ((BaseActivity) getActivity()).replaceFragment(cameraController, R.id.lytFramePreview, false);

        // Configured in setupShooting on each onResume; the camera callbacks check it for null.
        shootButton = inflate.findViewById(R.id.btnShooting);

        // The frame image and the header are found through the activity in onStart, not through
        // this inflated view.
        return inflate;
    }

    /**
     * Republishes the sizes and refits the frame image to the new display metrics, with the same
     * margins as onStart.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 画面サイズ取得
        final Point size = getDisplaySize();
        final Point realSize = getRealDisplaySize();

        // リサイズ
        size.set(size.x, size.y);
        realSize.set(realSize.x, realSize.y);

        PreviewBase.setScreenSize(size);
        PreviewBase.setRealSize(realSize);


        // 撮影枠の大きさを画面に合わせる
        Activity context = getActivity();
        if (context != null && context instanceof BaseActivity) {
            DisplayMetrics metrics = ((BaseActivity) context).getDisplayMetrics2();
            screenSize = new Point(metrics.widthPixels, metrics.heightPixels);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(screenSize.x, screenSize.y);
            // Left and right margins are zero; the top comes from the constant and the bottom is
            // 70 dp, so at density 3 the bottom margin is 210 px.
            rlp.setMargins(dpToPx(0),
                    dpToPx(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.q),
                    dpToPx(0), dpToPx(70));
            ((ImageView) context.findViewById(R.id.imgCameraFrame)).setLayoutParams(rlp);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 画面遷移ログ記録
        Bundle extra = new Bundle();
        extra.putString("screen_type", "04");
        extra.putString("screen_id", "CF-2");
        extra.putString("screen_name", "\u540c\u610f\u66f8\u64ae\u5f71\u753b\u9762");
        // Logged on every resume, so coming back from the preview screen logs this screen again.
        AnalyticsHelper.logScreenView(extra);

        // Runs on every onResume, so the button starts disabled and isCapturing false each time.
        setupShooting();
    }

    private void setupShooting() {
        // The listener is set again on every resume.
        cameraController.setListener(cameraListener);

        // The button stays disabled until the camera calls onStopped, which enables it.
        shootButton.setEnabled(false);
        isCapturing = false;
        // A touch listener is used instead of a click listener: it acts on ACTION_DOWN and returns
        // true for every event, so the button never receives a click.
        shootButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Only the first press while nothing is being captured starts the camera; further
                // presses are swallowed.
                if (e.getAction() == MotionEvent.ACTION_DOWN && !isCapturing) {
                    shootButton.setEnabled(false);
                    isCapturing = true;
                    cameraController.startPreview();
                }
                return true;
            }
        });
    }


    /**
     * On newer versions this is the window bounds minus navigation bar and cutout insets, ignoring
     * whether they are visible, so hiding the bars does not change it; for bounds of 2400 x 1080
     * with a 126 px navigation bar on the right it gives 2274 x 1080. The status bar is not
     * subtracted.
     */
    public Point getDisplaySize() {
        Display display;
        if (Build.VERSION.SDK_INT
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M) {
            display = getActivity().getDisplay();
        } else {
            display = getActivity().getWindowManager().getDefaultDisplay();
        }

        // ナビゲーションバーとカットアウトを除いたサイズ
        Point output = new Point(0, 0);
        if (Build.VERSION.SDK_INT
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M) {
            WindowMetrics m = getActivity().getWindowManager().getCurrentWindowMetrics();
            WindowInsets wi = m.getWindowInsets();
            Insets insets = wi.getInsetsIgnoringVisibility(
                    WindowInsets.Type.navigationBars() |
                            WindowInsets.Type.displayCutout());
            output.x = m.getBounds().width() - (insets.right + insets.left);
            output.y = m.getBounds().height() - (insets.top + insets.bottom);
        } else {
            display.getSize(output);
        }

        return output;
    }

    /**
     * Returns the full physical display size from getRealSize, including any system bars.
     */
    public Point getRealDisplaySize() {
        Display display;
        // 物理サイズ(NavigationBarがあっても返ってくるので、これらが表示されてい最大の時のサイズがsizeに入る）
        if (Build.VERSION.SDK_INT
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M) {
            display = getActivity().getDisplay();
        } else {
            display = getActivity().getWindowManager().getDefaultDisplay();
        }

        Point output = new Point(0, 0);
        display.getRealSize(output);

        return output;
    }

    /**
     * カメラが使用できる状態となった場合に呼び出し
     */
    public void onCameraReady() {
    }

    /**
     * OK is the only way out: it closes the dialog and leaves the screen as onError does. Calls
     * getString on activity, so onStart must have run.
     */
    public void showPermissionDenied() {
        // Reads the message string through the activity field, which is set in onStart.
        MessageDialogFragment dialog = MessageDialogFragment.newInstance("", activity.getString(R.string.camera_permission_denied));
        dialog.setListener(new MessageDialogFragment.OnOkListener() {
            @Override
            public void onOkClicked() {
                dialog.dismiss();
                if (activity != null) {
                    activity.goBack();
                } else if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        // Not cancelable, so back and outside taps do not close it.
        dialog.setCancelable(false);
        activity.showDialogWithTag(dialog, "SingleDialogFragment");
    }

    @Override
    public void onStart() {
        super.onStart();

        // The callbacks, dpToPx and showPermissionDenied all use this field, so they depend on onStart
        // having run at least once.
        activity = (BaseActivity) getActivity();
        // The header and footer texts live in the activity layout, so they are looked up on the
        // activity.
        TextView txtView = activity.findViewById(R.id.txtCameraHeadTitle);
        txtView.setText(R.string.head_title_ID_410_1);

        TextView footerMsg = activity.findViewById(R.id.txtCameraFoootMsg);
        footerMsg.setText(R.string.ID_410_1_foot_msg);

        // 撮影枠
        final ImageView imgCameraFrame =  getActivity().findViewById(R.id.imgCameraFrame);
        imgCameraFrame.setBackgroundResource(R.drawable.agreement_guide);

        RelativeLayout lytCameraFrame = getActivity().findViewById(R.id.lytCameraFrame);
        // Only this layout is null-checked; the title, footer and frame image views are assumed to
        // exist.
        if(lytCameraFrame != null) {
            lytCameraFrame.setPadding(0,0,0,0);
        }

        // 画面サイズの取得
        final Activity context = getActivity();
        if (context != null && context instanceof BaseActivity) {
            DisplayMetrics metrics = ((BaseActivity) context).getDisplayMetrics2();
            screenSize = new Point(metrics.widthPixels, metrics.heightPixels);

            // The frame image takes the full display metrics size, with the margins described in
            // onConfigurationChanged.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(screenSize.x, screenSize.y);
            rlp.setMargins(dpToPx(0),
                    dpToPx(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.q),
                    dpToPx(0), dpToPx(70));

            imgCameraFrame.setLayoutParams(rlp);
        }

        // ヘッダー制御
        View lytHead = activity.findViewById(R.id.lytHead);
        // The header visibility comes from the A constant; onDestroy and onDestroyView set it back to VISIBLE.
        lytHead.setVisibility(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A);
    }

    @Override
    public void onDestroy() {
        // Skipped when onStart never ran. Header and status bar are restored before super.onDestroy, ahead of
        // the next screen.
        if (activity != null) {
            // ヘッダー制御
            View lytHead = activity.findViewById(R.id.lytHead);
            // Undoes the header visibility set in onStart.
            lytHead.setVisibility(View.VISIBLE);

            // システムバーを表示する
            if(Build.VERSION.SDK_INT
                    >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M){
                WindowInsetsController controller = activity.getWindow().getInsetsController();
                if(controller != null) {
                    controller.show(WindowInsets.Type.statusBars());
                }
            }else{
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The header is shown again as soon as the view is torn down, before onDestroy runs.
        super.onDestroyView();

        // ヘッダー制御
        if (activity != null) {
            View lytHead = activity.findViewById(R.id.lytHead);
            lytHead.setVisibility(View.VISIBLE);
        }

        // 進捗表示を止める
        if (activity != null) {
            // Stops any progress display the activity may still be showing.
            activity.dismissProgress();
        }
    }


}
