/*
 * Drives the change-procedure web app's authentication commands as its page would, through the
 * WebApp helper, and checks both the script arguments the app answers with and the state it keeps.
 * The first test goes through customer authentication, the transaction check, handing over the
 * page's one-time password, an address search and a second authentication by account; the second
 * shows that a refused customer leaves no session.
 */
package jp.co.dalsanor.page_3a.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.state.AppReset;
import jp.co.solsanex.changeprocedure.activity.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeAuthTest {

    /**
     * prod.auth-info (authkind D and C: auth_api, then login.php), prod.trans-check (trans_check_api),
     * the page's one-time password handed over with prod.trans, and prod.search_add (address_search.php).
     */
    @Test
    public void authenticatesChecksAndAuthorisesTheTransaction() throws Exception {
        WebApp app = WebApp.open();
        // The answer's arguments: index 0 is the code, index 2 the login answer as JSON text.
        JSONArray auth = WebApp.args(app.call("app://prod.auth-info/app_auth_result?authkind=D&customerid=1234567890"));
        assertEquals("1", auth.getString(0));
        JSONObject login = new JSONObject(auth.getString(2));
        assertEquals("OK", login.getString("result"));
        AppReset state = BaseActivity.getState();
        // The session keeps the transaction id from the login answer.
        assertEquals(login.getString("transaction_id"), state.getSession().transactionId);

        JSONArray check = WebApp.args(app.call("app://prod.trans-check/app_check_result?type=M01"));
        assertEquals("OK", new JSONObject(check.getString(1)).getString("checkresult"));
        assertEquals("1", new JSONObject(check.getString(1)).getString("authmethod"));
        // The checked transaction type becomes the state's title.
        assertEquals("M01", state.getTitle());

        JSONObject pass = WebApp.pageTransAuth("authkind=D&customerid=1234567890&authmethod=1&onetimepass=123456");
        // The cipher and unique key come from the page's own server call, not from the app; the
        // app answers with a single "1".
        assertEquals("[\"1\"]", WebApp.args(app.call("app://prod.trans/app_trans_done?cipher=" + pass.getString("cipher")
                + "&uniquekey=" + pass.getString("uniquekey"))).toString());
        // The handed-over cipher is kept in the footer map.
        assertEquals(pass.getString("cipher"), state.getFooterMap().get("cipher"));

        JSONArray zip = WebApp.args(app.call("app://prod.search_add/app_zip_result?zip1=100&zip2=0005"));
        JSONObject found = new JSONObject(zip.getString(1));
        assertEquals("0", found.getString("result"));
        assertEquals("東京都千代田区", found.getJSONArray("addr_list").getJSONObject(0).getString("addr1"));

        auth = WebApp.args(app.call("app://prod.auth-info/app_auth_result?authkind=C&branchnumber=101&accounttype=1&accountnumber=1234567"));
        assertEquals("OK", new JSONObject(auth.getString(2)).getString("result"));
        // The account-based authentication also logs in, and the tracker then holds the customer's
        // file number.
        assertEquals("0000100001", state.getTracker().cifNumber);
    }

    /** auth_api refuses a locked customer: the page gets code 1 type 1 with the error, and no login is made. */
    @Test
    public void refusedAuthentication() throws Exception {
        WebApp app = WebApp.open();
        JSONArray auth = WebApp.args(app.call("app://prod.auth-info/app_auth_result?authkind=D&customerid=9876543210"));
        assertEquals("1", auth.getString(0));
        assertEquals("1", auth.getString(1));
        assertEquals("A004", new JSONObject(auth.getString(2)).getString("errorcode"));
        // A refused authentication leaves the state without any session.
        assertNull(BaseActivity.getState().getSession());
    }
}
