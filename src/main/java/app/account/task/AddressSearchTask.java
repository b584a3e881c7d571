/*
 * Looks up an address for a two-part postal code and reports to an AddressSearchCallback.
 * doInBackground posts the code with a hashed token, parses the reply into a ResultGroup and
 * returns a status code. onPostExecute turns that code into an error message, or into a session
 * update followed by onSuccess. Both onPostExecute and onCancelled dismiss the progress and drop
 * every reference.
 */
package app.account.task;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.api.parser.AddressParser;
import app.web.BackgroundTask;
import app.web.model.ResultGroup;
import jp.co.solsanex.common.net.HttpFetcher;
import jp.co.solsanex.mynumber.activity.BaseActivity2;
import jp.co.solsanex.openaccount.R;

import org.xmlpull.v1.XmlPullParserException;

public class AddressSearchTask extends BackgroundTask {
	private BaseActivity2 activity = null;
	private AddressSearchCallback callback = null;
	
	private String zip1 = "";
	private String zip2 = "";
	private String tokenDate = "";
	private ResultGroup result = null;
	
	public AddressSearchTask(BaseActivity2 activity, AddressSearchCallback callback,
							 String zip1, String zip2, String tokenDate) {
		this.activity = activity;
		this.callback = callback;
		this.zip1 = zip1;
		this.zip2 = zip2;
		this.tokenDate = tokenDate;
	}
	
	// 戻り値 1:成功 99:応答なし 98:空の応答 96:解析失敗
	@Override
	protected Integer doInBackground(Object params) {
		// The token key hashes a fixed prefix, tokenDate and a fixed suffix, and tokenDate is also
		// sent as is.
		String tokenKey = activity.hashWithSalt("address_search" + this.tokenDate + "openaccount");
    	Map<String, String> sendParams = new HashMap<>();
		sendParams.put("zip1", this.zip1);
		sendParams.put("zip2", this.zip2);
		sendParams.put("token_key", tokenKey);
		sendParams.put("token_date", this.tokenDate);
		sendParams.put("SubmitType", "address_search");
		String response = HttpFetcher.fetchResponse("https://service.example/api/entry/address_search.php", sendParams, true, activity);
		// A null response gives 99 and an empty one gives 98; onPostExecute shows both as the same
		// network error.
		if (response == null) {
    		return 99;
    	}
		if (response.equals("")) {
			return 98;
		}
		// Parse exceptions are caught with no action, which leaves result null, so the check below
		// returns 96.
		try {
			result = AddressParser.parse(response);
		} catch (XmlPullParserException xppe) {
		} catch (IOException ioe) {
		}
		if (this.result == null) {
			return 96;
		}
		return 1;
	}

	
	@Override
	protected void onPostExecute(Object result) {
		activity.dismissProgress();
		String title = "";
		String errorMessage = "";
		boolean isError = false;
		if ((Integer)result == 1) {
			// A group id of 1 carries its error text in the group name. An empty item list then
			// overrides that text with the not-found message, and the title stays empty in both
			// cases.
			if (this.result.getGroupId() == 1) {
				errorMessage = this.result.getGroupName();
				isError = true;
			}
			if (this.result.getItems().size() == 0) {
				errorMessage = activity.getString(R.string.cmn_dlg_zip_not_result_msg);
				isError = true;
			}
		} else if (((Integer)result).intValue() == 99 || ((Integer)result).intValue() == 98) {
			isError = true;
			title = activity.getString(R.string.cmn_dlg_network_err_title);
			errorMessage = activity.getString(R.string.cmn_dlg_network_err_msg);
		} else {
			isError = true;
			errorMessage = activity.getString(R.string.high_err_rq);
		}
		if (isError) {
			callback.onError(title, errorMessage);
		} else {
			// The group is put in the session before onSuccess runs.
			BaseActivity2.getSession().setGroup(this.result);
			callback.onSuccess();
		}
		
		activity = null;
		callback = null;
		this.zip1 = "";
		this.zip2 = "";
		this.tokenDate = "";
	}

	
	@Override
	protected void onCancelled() {
		activity.dismissProgress();
		activity = null;
		callback = null;
		this.zip1 = "";
		this.zip2 = "";
		this.tokenDate = "";
	}
	
	@Override
    protected void onPreExecute() {
		super.onPreExecute();
		activity.showLoading();
	}
	
	public interface AddressSearchCallback {
		
		public void onSuccess();

		public void onError(String title, String message);
		
	}
}
