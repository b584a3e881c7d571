/*
 * Sends a multipart request in doInBackground, parses the reply into a Message and returns a
 * status code. onPostExecute dispatches that code to one NotifyCallback method. onPreExecute shows
 * a progress labelled 送信中, and onPostExecute and onCancelled both dismiss it and drop the
 * activity, callback and request.
 */
package app.account.task;

import java.io.IOException;

import app.api.parser.ResultParser;
import app.error.RequestException;
import app.error.StatusException;
import app.net.model.MultipartBody;
import app.web.BackgroundTask;
import app.web.model.Message;
import jp.co.solsanex.common.net.HttpFetcher;
import jp.co.solsanex.mynumber.activity.BaseActivity2;

import org.xmlpull.v1.XmlPullParserException;

public class NotifyTask extends BackgroundTask {
	
	private BaseActivity2 activity = null;
	private NotifyCallback callback = null;
	private MultipartBody request = null;
	private Message result = null;
	
	public NotifyTask(BaseActivity2 activity, NotifyCallback callback,
			MultipartBody request) {
		this.activity = activity;
		this.callback = callback;
    	this.request = request;
	}
	
	// 戻り値 1:成功 98:応答なし 96:リクエストエラー 94:空の応答 95:結果メッセージあり 99:解析失敗
	@Override
	protected Integer doInBackground(Object params) {
		String response;
		// A StatusException is reported like a null response, as 98, while a RequestException
		// gives 96.
		try {
			response = HttpFetcher.postRequest("https://service.example/api/mynum/notify.php", request, activity);
		} catch (StatusException e) {
			e.printStackTrace();
			return 98;
		} catch (RequestException e) {
			e.printStackTrace();
			return 96;
		}
		if (response == null) {
			return 98;
		}
		if (response.equals("")) {
			return 94;
		}
		try {
			result = ResultParser.parse(response);
		} catch (XmlPullParserException xppe) {
			return 99;
		} catch (IOException ioe) {
			return 99;
		}
		// A nonzero message id returns 95, and the parsed title and body are kept for
		// onPostExecute.
		if (result.getId() != 0) {
			return 95;
		}
		return 1;
	}
	
	
	@Override
	protected void onPostExecute(Object result) {
		
		activity.dismissProgress();
		
		// With no callback, only the progress is dismissed. Status 96 reaches onError through the
		// last branch, while 99 matches no branch, so a parse failure calls no callback.
		if (this.callback != null) {
			if (((Integer)result).intValue() == 1) {
				callback.onSuccess();
			} else if (((Integer)result).intValue() == 98) {
				callback.onNetworkError();
			} else if (((Integer)result).intValue() == 94) {
				callback.onEmptyResponse();
			} else if (((Integer)result).intValue() == 95) {
				String title = this.result.getTitle();
				String text = this.result.getBody();
				callback.onResultMessage(title, text);
			} else if (((Integer)result).intValue() != 99) {
				callback.onError();
			}
		}
		
		activity = null;
		callback = null;
		this.request = null;
	}

	
	@Override
	protected void onCancelled() {
		// Cancellation calls no callback.
		activity.dismissProgress();
		activity = null;
		callback = null;
		request = null;
	}
	
	@Override
    protected void onPreExecute() {
		super.onPreExecute();
		activity.showProgress("送信中");
	}
	
	
	public interface NotifyCallback {
		
		public void onSuccess();

		public void onResultMessage(String title, String body);

		public void onError();
		
		public void onEmptyResponse();
		
		public void onNetworkError();
	}
	
}
