/*
 * Base for camera fragments. onCreateView rebuilds the size limits from the arguments, lets the
 * subclass create the presenter, then applies any listener given before the presenter existed. The
 * preview methods forward to that presenter.
 */
package app.camera.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.camera.preview.PreviewBase;
import app.camera.preview.PreviewCallback;
import app.camera.preview.SizeConfig;

public abstract class BaseCameraFragment extends Fragment {

    protected PreviewBase presenter;
    /**
     * Holds a listener given before the presenter exists. It is applied in onCreateView and is not
     * cleared.
     */
    protected PreviewCallback pendingListener = null;

    protected abstract void createPresenter(SizeConfig sizes, ViewGroup parent);

    public void setListener(PreviewCallback listener) {
        if (presenter != null) {
            presenter.setListener(listener);
        } else {
            pendingListener = listener;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // The arguments must have been set, as newInstance does. A missing key reads as 0.
        SizeConfig sizes = new SizeConfig(
                getArguments().getInt("camera_params_min_preview_pixels"),
                getArguments().getInt("camera_params_max_preview_pixels"),
                getArguments().getInt("camera_params_mix_picture_pixels"),
                getArguments().getInt("camera_params_max_picture_pixels")
        );

        createPresenter(sizes, container);

        if (pendingListener != null) {
            presenter.setListener(pendingListener);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Each preview method needs onCreateView to have created the presenter first, or it throws
     * NullPointerException.
     */
    public void startPreview() {
        presenter.start();
    }

    public void stopPreview() {
        presenter.resume();
    }

    public void resetPreview() {
        presenter.release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
