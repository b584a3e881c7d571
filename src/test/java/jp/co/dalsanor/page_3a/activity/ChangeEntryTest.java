package jp.co.dalsanor.page_3a.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import jp.co.solsanex.changeprocedure.activity.BaseActivity;
import jp.co.solsanex.common.AppStart;
import jp.co.solsanex.changeprocedure.activity.Photos;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowImageReader;

import stubcamera.StandInCamera;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInCamera.Session.class, StandInCamera.Frame.class, ShadowImageReader.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeEntryTest {

    @After
    public void removeCamera() {
        StandInCamera.uninstall();
    }

    /**
     * After authentication, the transaction check and its one-time password, the M01 photos and the
     * page's input (prod.input-data: customer_info_api, then entry.php): the server keeps the
     * decrypted change and its images; prod.exe-complete then asks for the store review.
     */
    @Test
    public void sendsTheChangeWithItsPhotos() throws Exception {
        WebApp app = WebApp.open();
        // These answers are not checked here; the calls only prepare the session that send needs.
        app.call("app://prod.auth-info/app_auth_result?authkind=D&customerid=1234567890");
        app.call("app://prod.trans-check/app_check_result?type=M01");
        JSONObject entry = send(app, "authkind=D&customerid=1234567890&authmethod=1&onetimepass=123456");
        // The kept fields are the URL-decoded input: %2B and %40 come back as the plus and at
        // signs, and the encoded addr1 as plain text.
        assertEquals("hanako+v5@example.org", entry.getString("email"));
        assertEquals("東京都千代田区", entry.getString("addr1"));
        assertEquals("090-1234-5678", entry.getString("tel_1"));
        assertEquals("1", entry.getString("mynum_photo_type"));
        assertEquals("0", entry.getString("ekyc_photo_type"));

        // storeRatingRIFlag is "1" in setting.xml: a second later the app binds Play's in-app review service
        ShadowApplication application = shadowOf(app.activity.getApplication());
        // Draining the started services first makes the later read return the service started by
        // completion, not an earlier one.
        while (application.getNextStartedService() != null) {
            // services started before the completion
        }
        // link is used because completion runs no answering script that call could wait for.
        app.link("app://prod.exe-complete");
        // Moves the main looper clock past the one-second delay before the review binding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The start may land after that idle, so the test waits until a service is queued.
        AppStart.await(() -> application.peekNextStartedService() != null);
        assertEquals("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE", application.getNextStartedService().getAction());
    }

    /**
     * A cash-card (authkind C) customer: the transaction check asks for digits of the second
     * password, and the change is sent and kept with that customer's account.
     */
    @Test
    public void cashCardCustomerSendsTheChange() throws Exception {
        WebApp app = WebApp.open();
        String account = "authkind=C&branchnumber=102&accounttype=1&accountnumber=2345678";
        app.call("app://prod.auth-info/app_auth_result?" + account);
        JSONObject check = new JSONObject(WebApp.args(app.call("app://prod.trans-check/app_check_result?type=M01")).getString(1));
        assertEquals("OK", check.getString("checkresult"));
        StringBuilder digits = new StringBuilder();
        // The order lists 1-based positions in the test's second password; subtracting 1 gives
        // charAt's index, so positions "2,5" pick its second and fifth characters.
        for (String position : check.getString("secondpassorder").split(",")) {
            digits.append("135790".charAt(Integer.parseInt(position) - 1));
        }
        JSONObject entry = send(app, account + "&authmethod=2&secondpass=" + digits);
        // The kept entry carries a customer id, although the login gave only branch, type and
        // account number.
        assertEquals("2345678901", entry.getString("customerid"));
        assertEquals("2345678", entry.getString("auth_account_number"));
    }

    /** The page's password (prod.trans), the M01 photos and the page's input; the entry the server keeps, its photos checked. */
    private static JSONObject send(WebApp app, String passForm) throws Exception {
        JSONObject pass = WebApp.pageTransAuth(passForm);
        app.call("app://prod.trans/app_trans_done?cipher=" + pass.getString("cipher") + "&uniquekey=" + pass.getString("uniquekey"));
        Photos.myNumberCard(app);
        // The transaction id is read before sending because it names the server's folder for this
        // change.
        String transaction = BaseActivity.getState().getSession().transactionId;

        // The input is URL-encoded as the page sends it; each _chg_flg field marks a part as
        // changed with 1 or unchanged with 0.
        JSONArray sent = WebApp.args(app.call("app://prod.input-data/app_trans_result?email=hanako%2Bv5%40example.org&addr_chg_flg=1"
                + "&zip1=100&zip2=0005&addr_code=1310104&addr1=%E6%9D%B1%E4%BA%AC%E9%83%BD%E5%8D%83%E4%BB%A3%E7%94%B0%E5%8C%BA"
                + "&addr2=%E4%B8%B8%E3%81%AE%E5%86%85&addr3=1-1-1&addr4=&addr_k1=%E3%83%88%E3%82%A6%E3%82%AD%E3%83%A7%E3%82%A6%E3%83%88"
                + "&addr_k2=%E3%83%9E%E3%83%AB%E3%83%8E%E3%82%A6%E3%83%81&addr_k3=1-1-1&addr_k4="
                + "&tel_1_chg_flg=1&tel_1_code=2&tel_1=090-1234-5678&tel_2_chg_flg=0&tel_3_chg_flg=0"));
        assertEquals("2", sent.getString(1));
        // The server's answer, given as JSON text at index 2, must report result "0".
        assertEquals("0", new JSONObject(sent.getString(2)).getString("result"));

        File kept = new File(StubServer.work(), "change/" + transaction);
        for (String image : new String[] {"image_front_mynum.jpg", "image_back_mynum.jpg"}) {
            BufferedImage picture = ImageIO.read(new File(kept, image));
            // The check reads pixels through getRGB, bounded by the given width and height.
            assertTrue(image, Photos.showsTheDocument(picture::getRGB, picture.getWidth(), picture.getHeight()));
        }
        // entry.json is read as UTF-8 so the Japanese address compares equal.
        return new JSONObject(new String(Files.readAllBytes(new File(kept, "entry.json").toPath()), "UTF-8"));
    }
}
