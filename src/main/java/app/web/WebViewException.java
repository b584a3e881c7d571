/*
 * Unchecked exception for WebView setup and load failures, carrying a message.
 */
package app.web;

public class WebViewException extends RuntimeException {

	public WebViewException(String message) {
		super(message);
	}

	@Override
	public String getMessage() {
		return super.getMessage();
	}

}
