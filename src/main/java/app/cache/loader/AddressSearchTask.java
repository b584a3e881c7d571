/*
 * Looks up an address from two postal-code parts and reports the outcome. doInBackground sends the
 * query with a time-based token and sets the result field, then reduces the outcome to a status
 * code. onPostExecute reads that code together with the stored field to pick a path: a message
 * dialog, the address screen, a timeout dialog or a generic error dialog. Each path updates the
 * shared sendErrorCount preference and dismisses the progress indicator.
 */
package app.cache.loader;

import android.content.Intent;

import app.openaccount.dialog.OptionDialogFragment;
import app.openaccount.dialog.SimpleDialogFragment;
import app.account.form.SharedPrefs;
import app.api.parser.AddressParser;
import app.document.model.DocumentInfo;

import app.web.BackgroundTask;
import jp.co.solsanex.common.net.HttpFetcher;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.SearchAddressActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

public class AddressSearchTask extends BackgroundTask {

	private String stateKey;
	private String cityKey;
	private BaseActivity activity;
	/**
	 * Written in doInBackground and read in onPostExecute. It is non-null only when the status
	 * code is 1.
	 */
	private DocumentInfo result = null;

	public AddressSearchTask(BaseActivity activity, String stateKey, String cityKey) {
		super();
		this.stateKey = stateKey;
		this.cityKey = cityKey;
		this.activity = activity;
	}

	@Override
	protected Integer doInBackground(Object args) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyyMMddHHmmss", Locale.JAPAN);
		String date = sdf.format(new Date());
		// The argument must be an Object array whose first two entries are the two postal-code
		// strings.
		Object[] objs = (Object[])args;

		HashMap<String, String> query = new HashMap<String, String>();
		query.put("zip1", (String)objs[0]);
		query.put("zip2", (String)objs[1]);
		// The same formatted date is sent as token_date and included in the hashed token_key, so
		// both fields come from one timestamp.
		query.put("token_key", activity.hashString("address_search" + date+ "TOKEN_SALT"));
		query.put("token_date", date);
		query.put("SubmitType", "address_search");

		String resultStr = HttpFetcher.fetchResponse(
				"https://openaccount.example" +
				"/api/entry/address_search.php", query, true, activity);
		// Status codes: 1 parsed successfully, 99 no response, 98 empty response, 96 the response
		// could not be parsed into a document.
		int resultCode = 1;
		if (resultStr == null) {
			resultCode = 99;
		} else if ("".equals(resultStr)) {
			resultCode = 98;
		} else {
			try {
				result = AddressParser.parseAddress(resultStr);
			} catch (XmlPullParserException xppe) {
			} catch (IOException ioe) {
			}
			if (result == null) {
				resultCode = 96;
			}
		}
		return resultCode;
	}

	@Override
	protected void onPostExecute(Object arg) {
		// Code 1 guarantees that the result field is non-null, so it can be dereferenced here.
		if (1 == ((Integer) arg).intValue()) {
			String displayMessage = "";
			String dialogId = "SingleDialogFragment";
			// A document code of 1 means the label is shown as the message instead of opening the
			// search screen.
			if ((result).getCode() == 1) {
				displayMessage = (result).getLabel();
			} else if (result.getItems().size() <= 0) {
				displayMessage = activity
						.getString(R.string.cmn_dlg_zip_not_result_msg);
			}
			// An empty message means the document has items to show. The document goes into the
			// session for SearchAddressActivity, and the state and city keys are passed as extras.
			if (!"".equals(displayMessage)) {
				SimpleDialogFragment d = SimpleDialogFragment
						.newInstance("", displayMessage);
				d.setListener(new SimpleDialogFragment.OkListener() {

					@Override
					public void onOk() {
					}
				});
				activity.showDialogWithTag(d, dialogId);
			} else {
				BaseActivity.getSession().setSelectedDocument(result);
				Intent i = new Intent(activity, SearchAddressActivity.class);
				i.putExtra("searchAddStateKey", stateKey);
				i.putExtra("searchAddCityKey", cityKey);
				activity.startActivity(i);
			}
			// Any parsed reply resets the error count, even one that only produces a message
			// dialog.
			SharedPrefs.putIntPref(activity, "sendErrorCount", 0);
		} else if (99 == ((Integer) arg).intValue()
				|| 98 == ((Integer) arg).intValue()) {
			// No response and an empty response both show the timeout dialog and increment the
			// error count by one.
			OptionDialogFragment message = OptionDialogFragment
					.newInstance(activity
							.getString(R.string.cmn_dlg_timeout_err_title),
							activity.getString(R.string.cmn_dlg_timeout_err_msg_1));
			message.setListener(new OptionDialogFragment.OptionListener() {

				@Override
				public void onPositive() {
				}

				@Override
				public void onNegative() {
				}

				@Override
				public void onBack() {
				}
			});
			activity.showDialogWithTag(message, "MessageDialogFragment");
			SharedPrefs.addToIntPref(activity, "sendErrorCount", 1);
		} else {
			// Code 96 and any other value show the generic error dialog and also increment the
			// error count.
			String dialogId = "SingleDialogFragment";
			SimpleDialogFragment d = SimpleDialogFragment.newInstance("", activity.getString(R.string.high_err_rq));
			SimpleDialogFragment message = d;
			d.setListener(new SimpleDialogFragment.OkListener() {

				@Override
				public void onOk() {
				}
			});

			activity.showDialogWithTag(message, dialogId);
			SharedPrefs.addToIntPref(activity, "sendErrorCount", 1);
		}
		activity.dismissProgress();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Cancellation skips onPostExecute, so the progress indicator is dismissed here as well.
		activity.dismissProgress();
	};
}
