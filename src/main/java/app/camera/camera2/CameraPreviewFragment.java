/*
 * Hosts a Camera2Preview presenter and manages the camera permission around it. The size limits
 * travel in arguments that the base class reads in onCreateView, where createPresenter builds the
 * presenter once. A permission denial either finishes the activity or notifies the presenter at
 * most once. onPause stops the presenter, and onResume schedules a delayed refreshLayout on the UI
 * thread.
 */
package app.camera.camera2;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import app.camera.preview.SizeConfig;
import app.camera.fragment.BaseCameraFragment;
import app.util.Logger;
import androidx.core.content.ContextCompat;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraPreviewFragment extends BaseCameraFragment {
    private static final String TAG = CameraPreviewFragment.class.getSimpleName();

    /**
     * Set before the first request, so requestCameraPermission asks at most once per instance. A
     * denial without rationale also sets it.
     */
    private boolean permissionRequested = false;
    /**
     * Makes the presenter notification after a denial happen at most once per instance.
     */
    private boolean permissionRationaleShown = false;

    public static BaseCameraFragment newInstance(SizeConfig sizes) {
        CameraPreviewFragment fragment = new CameraPreviewFragment();

        Bundle args = new Bundle();
        // These key strings must match the ones BaseCameraFragment.onCreateView reads, character
        // for character.
        args.putInt("camera_params_min_preview_pixels", sizes.getMinPreviewArea());
        args.putInt("camera_params_max_preview_pixels", sizes.getMaxPreviewArea());
        args.putInt("camera_params_mix_picture_pixels", sizes.getMinPictureArea());
        args.putInt("camera_params_max_picture_pixels", sizes.getMaxPictureArea());

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * An empty array yields true, so a result with no entries is treated as granted. For example,
     * {0, -1} yields false because -1 is not PERMISSION_GRANTED.
     */
    private boolean allGranted(int... permissions) {
        for (int permission : permissions) {
            if (permission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 700 is the request code used for the camera permission
        if (requestCode != 700) {
            return;
        }
        // On denial, a true rationale check closes the activity. Otherwise the presenter is told
        // once, and only while the camera permission is still not granted.
        if (!allGranted(grantResults)) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                getActivity().finish();
            } else {
                permissionRequested = true;
                if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        && !permissionRationaleShown) {
                    ((Camera2Preview) presenter).notifyPictureTaken();
                    permissionRationaleShown = true;
                }
            }
        }
    }

    @Override
    protected void createPresenter(SizeConfig sizes, ViewGroup parent) {
        // Reuses an existing presenter, so a repeated onCreateView keeps the same instance. The
        // casts to Camera2Preview elsewhere rely on it being built here.
        if (presenter == null) {
            presenter = new Camera2Preview(getActivity(), this, parent, sizes);
        }
    }

    public void requestCameraPermission() {
        if (!permissionRequested) {
            permissionRequested = true;
            // The request goes through the activity. The presenter call that follows needs
            // onCreateView to have run first.
            ActivityCompat.requestPermissions(getActivity(), new String[]{
                    Manifest.permission.CAMERA,
            }, 700);
            ((Camera2Preview) presenter).notifyFocusLocked();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void refreshLayout(Configuration configuration) {
        presenter.pause();
    }

    @Override
    public void onPause() {
        presenter.stop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Waits 200 ms before refreshing, or 1000 ms when SDK_INT is at least the M constant used
        // here. The copy into finalDelay is needed because delay is reassigned, so the inner class
        // cannot capture it.
        int delay = 200;
        if (Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M) {
            delay = 1000;
        }
        final int finalDelay = delay;
        // Refreshes the layout on the UI thread after the delay
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep((long) finalDelay);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early, and the refresh still goes ahead.
                    Logger.log(CameraPreviewFragment.TAG, e);
                }
                final android.app.Activity activity = getActivity();
                // getActivity is null once the fragment is detached, and isResumed skips the
                // refresh if onPause ran during the wait.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isResumed()) {
                                refreshLayout(activity.getResources().getConfiguration());
                            }
                        }
                    });
                }
            }
        }).start();
    }
}
