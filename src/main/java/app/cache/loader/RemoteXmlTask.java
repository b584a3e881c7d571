/*
 * Fetches a text response from a fixed host plus the given path and parses it as debit-campaign
 * XML into a TransferForm. On success doInBackground stores that form in the shared session
 * itself. onPostExecute then calls the callback only for status 1.
 */
package app.cache.loader;

import java.io.IOException;

import app.web.BackgroundTask;
import jp.co.solsanex.common.net.HttpFetcher;
import jp.co.solsanex.common.era.TransferForm;
import jp.co.solsanex.common.xml.DebitCampaignXmlParser;
import jp.co.solsanex.openaccount.activity.BaseActivity;

import org.xmlpull.v1.XmlPullParserException;

public class RemoteXmlTask extends BackgroundTask {

	public interface Callback {
		void onComplete();
	}
	private Callback listener = null;

	public RemoteXmlTask(Callback listener) {
		super();
		this.listener = listener;
	}

	@SuppressWarnings("null")
	@Override
	public Integer doInBackground(Object url) {
		int result = 1;
		String strDebitCpn = null;
		// The argument is appended directly to the host, so it must be a path that begins with a
		// slash.
		String requestUrl = "https://openaccount.example" + url;
		strDebitCpn = HttpFetcher.httpGetText(requestUrl, true);
		if (strDebitCpn == null) {
			// Status codes: 1 success, 98 no response, 99 empty text or XML that could not be
			// parsed.
			result = 98;
		} else {
			if (!"".equals(strDebitCpn)) {
				TransferForm tr = null;
				try {
					tr = DebitCampaignXmlParser.parseDebitCampaign(strDebitCpn);
				} catch (XmlPullParserException e) {
				} catch (IOException e) {
				}
				if (tr == null) {
					result = 99;
				} else {
					app.document.model.DocumentSession session = BaseActivity.getSession();
					// The session is updated here rather than in onPostExecute, so it already
					// holds the form before the callback runs.
					session.setSessionInfo(tr);
				}
			} else {
				result = 99;
			}
		}
		return result;
	}

	@Override
	public void onPostExecute(Object arg) {
		if (((Integer) arg).intValue() == 1 && listener != null) {
			listener.onComplete();
		}
	}
}
