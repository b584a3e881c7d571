/*
 * Downloads an image from a URL string with an HTTP Basic Authorization header and decodes it in
 * doInBackground. onPostExecute shows the result in the given ImageView and then notifies the
 * listener.
 */
package app.cache.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import app.web.BackgroundTask;

public class BitmapLoadTask extends BackgroundTask {

	private ImageView imageView;
	private ImageLoadListener listener;

	public interface ImageLoadListener {
		void onLoaded();
	}

	public BitmapLoadTask(ImageLoadListener listener, ImageView imageView) {
		super();
		this.listener = listener;
		this.imageView = imageView;
	}

	@Override
	protected Object doInBackground(Object args) {
		Bitmap result = null;
		String url = (String)args;
		try {
			URLConnection connection = new URL(url).openConnection();
			String basicAuth = "BASIC_AUTH_USER" + ":" + "BASIC_AUTH_PASSWORD";
			// Joins the user and password with a colon and encodes them in Base64 with NO_WRAP,
			// because a line break would break the header value.
			String encordedBasicAuth = Base64.encodeToString(basicAuth.getBytes() , android.util.Base64.NO_WRAP);
			connection.setRequestProperty("Authorization", "Basic " + encordedBasicAuth);
			try (InputStream in = connection.getInputStream()) {
				result = BitmapFactory.decodeStream(in);
			}
		} catch (IOException e) {
			// intentionally left blank
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		// A failed download gives null, which is still passed to the view. The listener runs only
		// when a bitmap was decoded.
		this.imageView.setImageBitmap((Bitmap)result);
		if (this.listener != null && result != null) {
			listener.onLoaded();
		}
	}

}
