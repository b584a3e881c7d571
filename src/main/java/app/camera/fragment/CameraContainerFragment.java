package app.camera.fragment;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.camera.preview.PreviewCallback;
import app.camera.preview.SizeConfig;
import app.camera.camera2.CameraPreviewFragment;
import app.util.Logger;

/**
 * Hosts a CameraPreviewFragment as a child and forwards permission results, the listener and
 * preview calls to it.
 */
public class CameraContainerFragment extends Fragment {
    private static final String TAG = CameraContainerFragment.class.getSimpleName();

    BaseCameraFragment contentFragment;
    
    /**
     * Kept even after forwarding, so a content fragment created later in onCreate() still receives it.
     */
    PreviewCallback pendingListener = null;

    public static CameraContainerFragment newInstance(SizeConfig sizes) {
        CameraContainerFragment fragment = new CameraContainerFragment();

        Bundle args = new Bundle();
        args.putInt("camera_params_min_preview_pixels", sizes.getMinPreviewArea());
        args.putInt("camera_params_max_preview_pixels", sizes.getMaxPreviewArea());
        args.putInt("camera_params_mix_picture_pixels", sizes.getMinPictureArea());
        args.putInt("camera_params_max_picture_pixels", sizes.getMaxPictureArea());

        fragment.setArguments(args);

        return fragment;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Needs onCreate() to have created contentFragment first, as there is no null check here.
        contentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void setListener(PreviewCallback listener) {
        if (contentFragment != null) {
            contentFragment.setListener(listener);
        }
        pendingListener = listener;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Returns without a content fragment, so the start, stop and reset calls below then do
        // nothing.
        if (getActivity() == null) {
            return;
        }

        SizeConfig sizes = new SizeConfig(
                getArguments().getInt("camera_params_min_preview_pixels"),
                getArguments().getInt("camera_params_max_preview_pixels"),
                getArguments().getInt("camera_params_mix_picture_pixels"),
                getArguments().getInt("camera_params_max_picture_pixels")
        );
        // Built from the same four arguments this fragment received.
        contentFragment = CameraPreviewFragment.newInstance(sizes);

        FragmentManager fragmentManager = getParentFragmentManager();
        if (fragmentManager != null) {
            // An IllegalStateException is logged and swallowed. contentFragment stays assigned,
            // but the listener is applied only if the commit did not throw.
            try {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(getId(), contentFragment);
                ft.commitAllowingStateLoss();
                // BaseCameraFragment holds this listener until its presenter exists.
                if (pendingListener != null) {
                    contentFragment.setListener(pendingListener);
                }
            } catch (IllegalStateException e) {
                Logger.log(TAG, e);
            }
        }
    }

    public void startPreview() {
        if (contentFragment != null) {
            contentFragment.startPreview();
        }
    }

    public void stopPreview() {
        if (contentFragment != null) {
            contentFragment.stopPreview();
        }
    }

    public void resetPreview() {
        if (contentFragment != null) {
            contentFragment.resetPreview();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
