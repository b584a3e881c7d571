package app.camera;

import android.media.Image;

/**
 * The image parameters here are android.media.Image, not com.ixdadex.okao.Image, even though they
 * share a simple name.
 */
public interface FrameCallback {

		void onStarted();
		boolean onFrame(Image image, int rotation);
		boolean onFrameSkipped(Image image, int rotation);
		void onError(Exception e);
		void onSizeChanged(int width, int height, int rotation);

	}
