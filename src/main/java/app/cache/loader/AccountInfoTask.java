/*
 * Loads master data in doInBackground and, in onPostExecute, stores the resulting catalog in the
 * shared session. A load failure is logged and leaves the session's catalog unchanged.
 */
package app.cache.loader;

import app.masterdata.MasterDataLoader;
import app.document.model.DocumentCatalog;
import android.util.Log;
import app.web.BackgroundTask;
import jp.co.solsanex.openaccount.activity.BaseActivity;

public class AccountInfoTask extends BackgroundTask {

	private BaseActivity activity;

	public AccountInfoTask(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected DocumentCatalog doInBackground(Object url) {
		DocumentCatalog result = null;
		try {
			result = MasterDataLoader.loadMasterData(activity);
		} catch (Exception exception) {
			Log.e("AccountInfoTask", "Master data loading failed", exception);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// A null result means the load failed, so the catalog the session already holds is kept.
		if (result != null) {
			BaseActivity.getSession().setCatalog((DocumentCatalog)result);
		}
	}
}
