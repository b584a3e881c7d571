package jp.co.solsanex.mynumber.activity;

import static jp.co.solsanex.mynumber.activity.MyNumberScreens.dialog;
import static jp.co.solsanex.mynumber.activity.MyNumberScreens.encode;
import static jp.co.solsanex.mynumber.activity.MyNumberScreens.link;
import static jp.co.solsanex.mynumber.activity.MyNumberScreens.ok;
import static jp.co.solsanex.mynumber.activity.MyNumberScreens.page;
import static jp.co.solsanex.mynumber.activity.MyNumberScreens.query;
import static jp.co.solsanex.mynumber.activity.MyNumberScreens.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.account.util.PrefsUtil;
import app.core.open.account.model.Profile;
import jp.co.solsanex.common.AppStart;
import jp.co.solsanex.openaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The notification's steps (local pages driven by their mynumber:// links), from TopActivity's My Number button. */
@RunWith(RobolectricTestRunner.class)
public class InitialActivityTest {

    private static String title(InitialActivity initial) {
        // The header title, which changes with the step.
        return ((TextView) initial.findViewById(R.id.txtHeadTitle)).getText().toString();
    }

    /**
     * Matches calls whose arguments are encoded the way the app's are. For example,
     * called("Common.setValue", "ADDR1", "13") accepts
     * "javascript:javascript:Common.setValue('ADDR1','13');" or the same string with one
     * "javascript:" prefix, and a call with no arguments becomes
     * "Common.showNotificationCardSection();".
     */
    private static boolean called(String function, String... args) {
        StringBuilder call = new StringBuilder("javascript:javascript:" + function + "(");
        for (int i = 0; i < args.length; i++) {
            // Each argument is quoted, with a comma before every argument but the first.
            call.append(i == 0 ? "'" : ",'").append(encode(args[i])).append("'");
        }
        String queued = call.append(");").toString();
        List<String> made = scripts();
        return made.contains(queued) || made.contains(queued.substring("javascript:".length()));
    }

    private static void back(InitialActivity initial) {
        // Moves the clock 600 ms, as link does, before pressing back, then 200 ms more so what the
        // press posts runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        initial.findViewById(R.id.btnHeadBack).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void guidanceThenAuthenticationByInternetBankingId() throws Exception {
        InitialActivity initial = MyNumberScreens.open(R.id.btnGuidance);
        assertEquals("ID_0_6", page());
        assertEquals(initial.getString(R.string.head_title_ID_0_6), title(initial));
        link(initial, "mynumber://mizuho_direct_auth");
        assertEquals("ID_5_3", page());
        // The login answer arrives off the main thread, so the next step waits for ID_5_4 rather
        // than checking at once.
        link(initial, "mynumber://input_mizuho_direct_auth?" + query("CUSTOMER_ID", "1234567890", "LOGIN_PASSWORD", "135790"));
        assertTrue(AppStart.await(() -> page().equals("ID_5_4")));
        // The profile and the authkind cookie hold what the stub server's answer gives for this
        // ID.
        Profile profile = BaseActivity2.getSession().getProfile();
        assertEquals("101", profile.get(Profile.Key.branchnumber));
        assertEquals("0001234567", profile.get(Profile.Key.accountnumber));
        assertEquals("D", BaseActivity2.getSession().getCookies().get("authkind"));
    }

    @Test
    public void refusedAuthenticationMayBeRetriedOrGoesHome() throws Exception {
        InitialActivity initial = MyNumberScreens.open(R.id.btnMyNumber);
        link(initial, "mynumber://cash_card_auth");
        // A branch number of two digits is refused on the page, and the PIN is emptied.
        link(initial, "mynumber://input_cash_card_auth?" + MyNumberScreens.CASH_CARD.replace("BRANCH_NUMBER=101", "BRANCH_NUMBER=10"));
        assertEquals(initial.getString(R.string.my_cmn_dlg_input_err_message), dialog());
        assertTrue(scripts().contains("javascript:Common.setValue('PIN_CODE','');"));
        // The error is attached to the BRANCH_NUMBER field, whatever message comes first.
        assertTrue(scripts().stream().anyMatch(s -> s.startsWith("javascript:Common.setErrorInfo(") && s.endsWith(",'BRANCH_NUMBER');")));
        ok();
        // A wrong PIN (302) may be tried again on the same page.
        link(initial, "mynumber://input_cash_card_auth?" + MyNumberScreens.CASH_CARD.replace("PIN_CODE=1234", "PIN_CODE=9999"));
        assertTrue(AppStart.await(() -> dialog() != null));
        assertEquals("暗証番号が正しくありません。", dialog());
        assertTrue(scripts().contains("javascript:Common.setErrorColorForAllAreas();"));
        ok();
        // The refusal leaves the same page open, so the user can enter the PIN again.
        assertEquals("ID_5_2", page());
        assertFalse(initial.isFinishing());
        // A locked account (308) can't go on: its only button goes home.
        link(initial, "mynumber://input_cash_card_auth?" + query("BRANCH_NUMBER", "101", "ACCOUNT_NUMBER", "1111111",
                "PIN_CODE", "1111", "KANA_SEI", "サトウ", "KANA_MEI", "ジロウ", "BIRTHDAY_YYYY", "1975", "BIRTHDAY_MM", "12",
                "BIRTHDAY_DD", "31"));
        // This account is refused by the server's answer; pressing OK finishes the activity and
        // starts MainMyNumberActivity.
        assertTrue(AppStart.await(() -> dialog() != null));
        assertEquals("この口座ではお手続きいただけません。", dialog());
        ok();
        assertTrue(initial.isFinishing());
        Intent home = shadowOf(initial).getNextStartedActivity();
        assertEquals(MainMyNumberActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void notesAgreedThenTheNotificationCardChosen() throws Exception {
        // Starts at the notes page, ID_5_4.
        InitialActivity initial = MyNumberScreens.authenticated();
        link(initial, "mynumber://agree_accept");
        assertEquals("ID_5_5", page());
        link(initial, "mynumber://select_notification_card");
        assertEquals("ID_5_6", page());
        assertEquals(initial.getString(R.string.head_title_ID_5_6_2), title(initial));
        // The notification-card section is shown by a script call with no arguments.
        assertTrue(called("Common.showNotificationCardSection"));
        link(initial, "mynumber://photo_guidance_next");
        link(initial, "mynumber://photo_caution_next");
        assertEquals("ID_5_8", page());
        // The extra on the link is kept in the session's params, and the camera is started for a
        // result: front side, notification card.
        link(initial, "mynumber://photo_shooting_front?WRITTEN_ON_BACK2=on");
        Intent camera = shadowOf(initial).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(1, camera.getIntExtra("frontType", 0));
        assertEquals(2, camera.getIntExtra("mPhotoType", 0));
        assertEquals("on", BaseActivity2.getSession().getParams().get("WRITTEN_ON_BACK2"));
        // Back through the steps to the notes, which closes when not agreed to.
        for (String step : new String[] {"ID_5_7", "ID_5_6", "ID_5_5", "ID_5_4"}) {
            back(initial);
            assertEquals(step, page());
        }
        link(initial, "mynumber://agree_not_accept");
        assertTrue(initial.isFinishing());
    }

    @Test
    public void ocrDataFillsTheCustomerInfoWithPostalSearchAndClear() throws Exception {
        // The My Number card's note field tells of an address change: its address is not taken.
        InitialActivity initial = MyNumberScreens.photographed("?WRITTEN_ON_FRONT2=on");
        assertEquals("ID_5_14", page());
        Map<String, String> read = BaseActivity2.getSession().getAttributes();
        assertTrue(called("Common.setValue", "OCR_NAME", read.get("name")));
        assertTrue(called("Common.setValue", "OCR_BIRTHDAY", "昭和55年1月15日　"));
        assertTrue(called("Common.setValue", "OCR_ADDR1", initial.getString(R.string.ID_5_14_ocr_pass)));
        assertTrue(called("Common.removeCheckBox", "OCR_USE_ZIP"));
        assertTrue(called("Common.removeCheckBox", "OCR_USE_ADDR2"));
        // Only the name and the birthday are taken.
        link(initial, "mynumber://photo_confirm_next?" + query("OCR_USE_NAME", "on", "OCR_USE_BIRTHDAY", "on"));
        assertEquals("ID_5_15", page());
        Map<String, String> params = BaseActivity2.getSession().getParams();
        // The name read is split at its full-width space into FNAME and LNAME.
        assertEquals(read.get("name"), params.get("FNAME") + "　" + params.get("LNAME"));
        assertEquals("山田", params.get("FNAME"));
        // The era date "昭和55年1月15日" fills BIRTH_YYYY with 1980 and BIRTH_DD with 15.
        assertTrue(called("Common.setValue", "BIRTH_YYYY", "1980"));
        assertTrue(called("Common.setValue", "BIRTH_DD", "15"));
        // ADDR1 is emptied, as the address was not taken.
        assertTrue(called("Common.setValue", "ADDR1", ""));
        assertTrue(called("Common.showCameraIcon", "OCR_USE_NAME"));

        // The postal search answers asynchronously; ID_5_20 lists the addresses found for zip
        // 100-0005.
        link(initial, "mynumber://search_address?" + query("FNAME", params.get("FNAME"), "LNAME", params.get("LNAME"),
                "BIRTH_YYYY", "1980", "BIRTH_MM", "1", "BIRTH_DD", "15", "ZIP1", "100", "ZIP2", "0005", "ADDR1", "", "ADDR2", ""));
        assertTrue(AppStart.await(() -> page().equals("ID_5_20")));
        assertTrue(called("Common.addAddress", "東京都", "千代田区丸の内"));
        link(initial, "mynumber://select_address?" + query("SEARCH_ADDRESS_ADDR1", "東京都", "SEARCH_ADDRESS_ADDR2", "千代田区丸の内"));
        assertEquals("ID_5_15", page());
        // Choosing 東京都 sets ADDR1 to "13", not to the name; the other fields, including the zip
        // and family name, are set again.
        assertTrue(called("Common.setValue", "ADDR1", "13"));
        assertTrue(called("Common.setValue", "ADDR2", "千代田区丸の内"));
        assertTrue(called("Common.setValue", "ZIP2", "0005"));
        assertTrue(called("Common.setValue", "FNAME", "山田"));

        link(initial, "mynumber://clear_data");
        assertEquals(initial.getString(R.string.my_cmn_dlg_input_clear_message), dialog());
        ok();
        // After OK, the form is cleared, then the page's required-field defaults are restored.
        assertTrue(scripts().contains("javascript:Common.webFormClear();"));
        assertTrue(scripts().contains("javascript:_require_check_default();"));
    }

    @Test
    public void confirmedNotificationIsSentToTheBank() throws Exception {
        InitialActivity initial = MyNumberScreens.confirmed();
        assertEquals("ID_5_16", page());
        assertTrue(called("Common.setValue", "CONFIRM_NAME", "山田　太郎"));
        // ZIP1 "100" and ZIP2 "0005" are joined with a hyphen.
        assertTrue(called("Common.setValue", "CONFIRM_ZIP", "100-0005"));
        assertTrue(called("Common.setValue", "CONFIRM_ADDR1", "東京都"));
        // 訂正 goes back to the customer info, its values kept.
        initial.findViewById(R.id.btnHeadCorrect).performClick();
        MyNumberScreens.idle();
        assertEquals("ID_5_15", page());
        assertTrue(called("Common.setValue", "TEL_3", "5678"));
        // an empty family name (the page's 氏名（姓）) is reported under that label
        link(initial, "mynumber://input_data_next?" + MyNumberScreens.CUSTOMER.replace("FNAME=" + encode("山田"), "FNAME="));
        assertTrue(called("Common.setErrorInfo", "お名前（姓）を入力してください。", "FNAME"));
        link(initial, "mynumber://input_data_next?" + MyNumberScreens.CUSTOMER);
        assertEquals("ID_5_16", page());
        // Read before sending: StubServer keeps what is sent in a folder named after this cookie.
        String cipher = BaseActivity2.getSession().getCookies().get("cipher");
        link(initial, "mynumber://send_input_data");
        assertTrue(AppStart.await(() -> page().equals("ID_5_17")));
        assertEquals(initial.getString(R.string.head_title_ID_5_17), title(initial));

        File kept = new File(StubServer.work(), "mynumber/" + cipher);
        // notification.json is the request as the stub server received it.
        JsonObject sent = JsonParser.parseString(new String(Files.readAllBytes(new File(kept, "notification.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // addr2 was typed as "千代田区丸の内1-1" and is sent with full-width digits and "ー"; the birth
        // month goes as "1" and the zip code in two parts.
        String[][] expected = {{"fname", "山田"}, {"lname", "太郎"}, {"birth_year", "1980"}, {"birth_month", "1"},
            {"birth_day", "15"}, {"zip1", "100"}, {"zip2", "0005"}, {"addr1", "13"}, {"addr2", "千代田区丸の内１ー１"},
            {"tel1", "03"}, {"tel2", "1234"}, {"tel3", "5678"}, {"email", "taro@example.com"}, {"card_type", "M"},
            {"auth_type", "1"}, {"auth_branch_number", "101"}, {"auth_account_type", "1"}, {"auth_account_number", "1234567"}};
        for (String[] field : expected) {
            // The field's name is the failure message, so a failing run shows which field differs.
            assertEquals(field[0], field[1], sent.get(field[0]).getAsString());
        }
        // Both card photos are sent with the notification.
        assertTrue(new File(kept, "front.jpg").length() > 0 && new File(kept, "back.jpg").length() > 0);

        link(initial, "mynumber://go_home");
        assertTrue(initial.isFinishing());
        // go_home finishes the flow and opens MainMyNumberActivity.
        assertEquals(MainMyNumberActivity.class.getName(), shadowOf(initial).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sendingIsStoppedAfterThreeTimeouts() throws Exception {
        InitialActivity initial = MyNumberScreens.confirmed();
        String cipher = BaseActivity2.getSession().getCookies().get("cipher");
        // The bank's server answers nothing, which the app counts as a timeout.
        File empty = new File(StubServer.work(), "data/service.example/api/mynum/notify.php");
        empty.getParentFile().mkdirs();
        Files.write(empty.toPath(), new byte[0]);
        try {
            for (int i = 1; i <= 3; i++) {
                link(initial, "mynumber://send_input_data");
                assertTrue(AppStart.await(() -> dialog() != null));
                assertEquals(initial.getString(R.string.my_cmn_dlg_timeout_err_message), dialog());
                ok();
                // The count of failed sends is kept in preferences: 1, 2, then 3, and the
                // confirmation page stays each time.
                assertEquals(i, PrefsUtil.getIntPref(initial, "sendMyNumberApiRetryCount"));
                assertEquals("ID_5_16", page());
            }
        } finally {
            // Removed even when an assertion fails, so no other test gets the empty answer.
            empty.delete();
        }
        link(initial, "mynumber://send_input_data");
        // The fourth try is checked without waiting: the home-bound message shows, not the retry
        // one.
        assertEquals(initial.getString(R.string.my_cmn_dlg_timeout_err_to_home_message), dialog());
        ok();
        assertTrue(initial.isFinishing());
        assertEquals(MainMyNumberActivity.class.getName(), shadowOf(initial).getNextStartedActivity().getComponent().getClassName());
        // Leaving for home deletes the folder the stub server kept for this cipher.
        assertFalse(new File(StubServer.work(), "mynumber/" + cipher).exists());
    }
}
