/*
 * Drives the second half of account opening with the Flow2 helpers: card type, debit card, card
 * loan, branch, job, family, card details, PINs, e-mail, review and sending. Each test starts from
 * Flow2.openAfterEarlierScreens(), which fills the session as the earlier screens would, and then
 * shows the first screen of this half directly with Flow2.show. setUp writes the server's settings
 * file before any activity opens, and tearDown deletes it and destroys the activity. After each
 * Next the tests check the shown fragment, then the values in DocumentSession, and in one test the
 * files that the server keeps.
 */
package jp.co.solsanex.openaccount.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import app.document.model.DocumentSession;
import app.openaccount.fragment.CardInfoFragment;
import app.openaccount.fragment.CardLoanInfoFragment;
import app.openaccount.fragment.CardTypeFragment;
import app.openaccount.fragment.CardTypeFragment3;
import app.openaccount.fragment.CreditMileageFragment;
import app.openaccount.fragment.ConfirmFragment;
import app.openaccount.fragment.EmailInputFragment;
import app.openaccount.fragment.FamilyInputFragment;
import app.openaccount.fragment.InputPassFragment;
import app.openaccount.fragment.InputShopFragment;
import app.openaccount.fragment.JobInfoFragment2;
import app.openaccount.fragment.NextScreenFragment;
import app.openaccount.fragment.SuicaInputFragment;
import jp.co.solsanex.common.AppStart;
import jp.co.solsanex.openaccount.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The second half of account opening: products, branch, PINs, e-mail, review and sending, with the
 * settings that show the plain card-type screen (JCBFlag and JCBCardType 0).
 */
@RunWith(RobolectricTestRunner.class)
public class OpenAccountFlow2Test {

    /**
     * tearDown deletes whichever file this points to last, so a test that rewrites the settings
     * assigns the new file here.
     */
    private File settings;

    @Before
    public void setUp() throws Exception {
        // This must run before openAfterEarlierScreens, because the top screen reads the settings
        // while the flow opens.
        settings = Flow2.settings("0", "0");
    }

    @After
    public void tearDown() {
        settings.delete();
        // close() destroys the activity and clears Flow2's static controller, so the next test
        // cannot reach this activity.
        Flow2.close();
    }

    /**
     * A whole application: card type → JCB debit → no card loan → branch by name → card details →
     * PINs → e-mail → review, where the e-mail and branch edit buttons go back to their screens,
     * → send → the completion screen; the server keeps the application and its decrypted photos.
     */
    @Test
    public void wholeApplicationIsReviewedEditedSentAndKeptByTheServer() throws Exception {
        OpenAccountActivity a = Flow2.openAfterEarlierScreens();
        Flow2.show(a, CardTypeFragment.newInstance());
        // Card type 11 with a credit card; it is sent as card_sel_type 11, as the JSON check below
        // shows.
        Flow2.click(a, R.id.txtCardType11);
        Flow2.click(a, R.id.txtSelectCreditCard);
        Flow2.next(a, NextScreenFragment.class);
        Flow2.click(a, R.id.txtDebitAgree);
        Flow2.next(a, CardLoanInfoFragment.class);
        // The option is found by its visible text, and clickText fails with every text on screen
        // if it is absent.
        Flow2.clickText(a, "申し込まない");
        Flow2.next(a, InputShopFragment.class);
        // pickBranch runs the branch search as a child activity, lists names starting with "し",
        // picks 新宿支店 and returns with the choice.
        Flow2.pickBranch(a, "し", "新宿支店");
        assertTrue(AppStart.texts(a).contains("新宿支店"));
        Flow2.next(a, CardInfoFragment.class);
        Flow2.type(a, R.id.edtRomanAlphabetLastName, "YAMADA");
        Flow2.type(a, R.id.edtRomanAlphabetFirstName, "TARO");
        Flow2.next(a, InputPassFragment.class);
        // Only the PIN fields this card set shows are typed; the value comes back as
        // card_cash_ansyhou 4826.
        Flow2.pins(a, "4826");
        Flow2.next(a, EmailInputFragment.class);
        Flow2.type(a, R.id.edtEmail, "taro@example.com");
        Flow2.type(a, R.id.edtEmailConfirm, "taro@example.com");
        Flow2.click(a, R.id.txtLicensedGuide);
        Flow2.next(a, ConfirmFragment.class);

        // The review's e-mail button leads to the e-mail screen, and its Next returns straight to
        // the review with the new address.
        Flow2.click(a, R.id.btnMail);
        assertEquals(EmailInputFragment.class, Flow2.screen(a).getClass());
        Flow2.type(a, R.id.edtEmail, "hanako@example.com");
        Flow2.type(a, R.id.edtEmailConfirm, "hanako@example.com");
        Flow2.next(a, ConfirmFragment.class);
        // The card-info button leads to the branch screen, so Next must pass through each later
        // screen again, in order, before the review.
        Flow2.click(a, R.id.btnCardInfo);
        assertEquals(InputShopFragment.class, Flow2.screen(a).getClass());
        for (Class<?> next : new Class<?>[] {CardInfoFragment.class, InputPassFragment.class, EmailInputFragment.class,
                ConfirmFragment.class}) {
            Flow2.next(a, next);
        }
        List<String> review = AppStart.texts(a);
        // The branch name and its number 103 appear as one text joined by a newline.
        assertTrue(review.toString(), review.contains("新宿支店\n店番：103") && review.contains("hanako@example.com"));

        File kept = new File(StubServer.work(), "openaccount");
        // The application is expected in a subfolder named by the next number: with 2 entries
        // before sending, it is 0003.
        int before = kept.isDirectory() ? kept.list().length : 0;
        Flow2.click(a, R.id.btnSend);
        // Sending is asynchronous, and the activity finishes once the reply has started the
        // completion screen.
        AppStart.await(a::isFinishing);
        Intent complete = shadowOf(a).getNextStartedActivity();
        assertEquals(CompleteActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals("entry_general", complete.getStringExtra("apply_type"));
        Activity done = AppStart.start(complete);
        assertTrue(AppStart.texts(done).toString(), done.findViewById(R.id.btnHome).isShown());
        // After completion the session's e-mail reads empty, so the form has been cleared.
        assertEquals("", DocumentSession.getInstance().getFormValue("email"));

        File dir = new File(kept, String.format("%04d", before + 1));
        String json = new String(Files.readAllBytes(new File(dir, "application.json").toPath()), StandardCharsets.UTF_8);
        // Fields are matched as text with one space after each colon; the transaction id and the
        // step 87 set by openAfterEarlierScreens come back as imagematch_transid and
        // imagematch_score.
        for (String field : new String[] {"\"endpoint\": \"entry_general\"", "\"email\": \"hanako@example.com\"",
                "\"deal_tenpo_cd\": \"103\"", "\"card_sel_type\": \"11\"", "\"imagematch_transid\": \"TX0123456789\"",
                "\"imagematch_score\": \"87\"", "\"image_type\": \"1\"", "\"card_cash_ansyhou\": \"4826\""}) {
            assertTrue(field + " in " + json, json.contains(field));
        }
        // The photos were saved at 800×500 and are kept at 640×400, 0.8 of each side; the face
        // photo is kept under the name selfie.
        for (String image : new String[] {"front", "back", "thickness", "selfie"}) {
            Bitmap photo = BitmapFactory.decodeFile(new File(dir, image + ".jpg").getPath());
            assertEquals(image, 640, photo.getWidth());
            assertEquals(image, 400, photo.getHeight());
        }
    }

    /**
     * With JCBCardType 1 the card types are a page inside the screen; its link chooses the card
     * (the ANA card 01), which the card details screen sends on to the mileage screen.
     */
    @Test
    public void cardPageInTheScreenChoosesTheCardAndTheMileageCardAsksForItsDetails() throws Exception {
        // The new file replaces the field's value so that tearDown deletes it; card-type switch 1
        // shows the card types as a web page inside the screen.
        settings = Flow2.settings("0", "1");
        OpenAccountActivity a = Flow2.openAfterEarlierScreens();
        DocumentSession session = DocumentSession.getInstance();
        Flow2.show(a, CardTypeFragment3.newInstance());
        WebView page = a.findViewById(R.id.webView);
        assertEquals("https://kouza.openaccount.example/test/index.html?credit_card=1", shadowOf(page).getLastLoadedUrl());
        // This shouldOverrideUrlLoading overload takes a request object. Only getUrl matters here:
        // its cctype 01 becomes card_sel_type and moves the screen on, while the other methods
        // just satisfy the interface.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("app://card-type?cctype=01");
            }
            public boolean isForMainFrame() {
                return true;
            }
            public boolean isRedirect() {
                return false;
            }
            public boolean hasGesture() {
                return true;
            }
            public String getMethod() {
                return "GET";
            }
            public java.util.Map<String, String> getRequestHeaders() {
                return java.util.Map.of();
            }
        });
        Flow2.idle();
        assertEquals(NextScreenFragment.class, Flow2.screen(a).getClass());
        assertEquals("01", session.getFormValue("card_sel_type"));
        // Debit type 3 disables the debit agreement, as the next test shows, so Next goes on
        // without it.
        Flow2.click(a, R.id.txtDebitType3);
        Flow2.next(a, CardLoanInfoFragment.class);
        Flow2.clickText(a, "申し込まない");
        Flow2.next(a, InputShopFragment.class);

        // The card details screen is shown directly, skipping the branch pick this test does not
        // need.
        Flow2.show(a, CardInfoFragment.newInstance());
        Flow2.type(a, R.id.edtRomanAlphabetLastName, "YAMADA");
        Flow2.type(a, R.id.edtRomanAlphabetFirstName, "TARO");
        Flow2.click(a, R.id.txtCardCash4);
        // With card 01 chosen, the card details lead to the mileage screen.
        Flow2.next(a, CreditMileageFragment.class);
        Flow2.type(a, R.id.edtMileageLastName, "YAMADA");
        Flow2.type(a, R.id.edtMileageFirstName, "TARO");
        Flow2.next(a, InputPassFragment.class);
        assertEquals("YAMADA", session.getFormValue("anacard_passport_fname"));
        // The mileage PIN field appears only when the mileage card is chosen, and pins() types
        // into shown fields only.
        assertTrue(a.findViewById(R.id.edtMileagePass).isShown());
    }

    /** The server's rejection (no identity-check result in the session) is shown, and Send works again. */
    @Test
    public void rejectedApplicationShowsTheServersMessages() throws Exception {
        OpenAccountActivity a = Flow2.openAfterEarlierScreens();
        DocumentSession session = DocumentSession.getInstance();
        // Without the identity-check transaction id, the server rejects the application.
        session.setLastValue(null);
        // These are the values the product-to-e-mail screens would leave, so the review can be
        // shown directly.
        for (String[] value : new String[][] {{"card_sel_type", "11"}, {"conf_select_credit_card", "YES"},
                {"jcbdebit_type", "1"}, {"conf_agree_jcbdebit_card", "YES"}, {"cardloan_type", "4"},
                {"deal_tenpo_name", "新宿支店"}, {"deal_tenpo_cd", "103"}, {"frname", "YAMADA"}, {"lrname", "TARO"},
                {"card_cash_ansyhou", "4826"}, {"email", "taro@example.com"}, {"agerrment_flg", "21001"}}) {
            session.putFormValue(value[0], value[1]);
        }
        Flow2.show(a, ConfirmFragment.newInstance());
        Flow2.click(a, R.id.btnSend);
        // Send stays unclickable while the request is out, so waiting for it to be clickable again
        // waits for the reply.
        AppStart.await(() -> a.findViewById(R.id.btnSend).isClickable());
        assertTrue(Flow2.errors(a), Flow2.errors(a).contains("本人確認の照合結果が入力されていません"));
        assertFalse(a.isFinishing());
        assertEquals(ConfirmFragment.class, Flow2.screen(a).getClass());
    }

    /**
     * Card type → JCB debit (declining, then taking it) → card loan with a limit and a higher one
     * beyond it, shown again on Back from the branch screen with the radios marked, another limit →
     * branch → job →
     * family → card details → Suica → PINs → e-mail → review.
     */
    @Test
    public void productChoicesLeadThroughTheLoanJobFamilyCardAndPinScreens() throws Exception {
        OpenAccountActivity a = Flow2.openAfterEarlierScreens();
        DocumentSession session = DocumentSession.getInstance();
        Flow2.show(a, CardTypeFragment.newInstance());
        Flow2.click(a, R.id.txtCardType02);
        Flow2.click(a, R.id.txtSelectCreditCard);
        Flow2.next(a, NextScreenFragment.class);

        // Type 3 is kept as "3" and disables the agreement; type 1 without the agreement keeps the
        // screen on Next.
        Flow2.click(a, R.id.txtDebitType3);
        assertEquals("3", session.getFormValue("jcbdebit_type"));
        assertFalse(a.findViewById(R.id.txtDebitAgree).isEnabled());
        Flow2.click(a, R.id.txtDebitType1);
        Flow2.click(a, R.id.btnNext);
        assertTrue(Flow2.errors(a), Flow2.screen(a) instanceof NextScreenFragment);
        Flow2.click(a, R.id.txtDebitAgree);
        Flow2.next(a, CardLoanInfoFragment.class);

        Flow2.clickText(a, "カードローンA");
        Flow2.select(a, R.id.spnLimit, "30万円");
        Flow2.click(a, R.id.txtSwingService1);
        // The search is limited to lytOver, because find returns the first visible match in view
        // order and the same text may appear elsewhere.
        Flow2.clickText(a, a.findViewById(R.id.lytOver), "利用する");
        Flow2.select(a, R.id.spnOverLimit, "100万円");
        Flow2.click(a, R.id.txtCardloanAgree);
        Flow2.next(a, InputShopFragment.class);
        // Back from the branch screen rebuilds the loan screen from the session, with the limit,
        // the three over-limit choices and the marked radios restored.
        Flow2.backKey(a);
        Spinner overLimit = a.findViewById(R.id.spnOverLimit);
        assertEquals("30万円", ((Spinner) a.findViewById(R.id.spnLimit)).getSelectedItem());
        assertEquals(3, overLimit.getCount());
        assertEquals("50万円", overLimit.getItemAtPosition(1));
        assertEquals("100万円", overLimit.getSelectedItem());
        assertTrue(marked(Flow2.find(a.getWindow().getDecorView(), "カードローンA")));
        assertTrue(marked(a.findViewById(R.id.txtSwingService1)));
        assertTrue(marked(Flow2.find(a.findViewById(R.id.lytOver), "利用する")));
        // With the limit changed to 50万円, the over-limit option and its amount are chosen again
        // before Next.
        Flow2.select(a, R.id.spnLimit, "50万円");
        Flow2.clickText(a, a.findViewById(R.id.lytOver), "利用する");
        Flow2.select(a, R.id.spnOverLimit, "100万円");
        Flow2.next(a, InputShopFragment.class);
        assertEquals("1", session.getFormValue("cardloan_type"));

        Flow2.pickBranch(a, "し", "新宿支店");
        Flow2.next(a, JobInfoFragment2.class);

        Flow2.select(a, R.id.spnJoinedPeriodNengo, "平成");
        Flow2.type(a, R.id.edtJoinedPeriodYear, "20");
        Flow2.type(a, R.id.edtJoinedPeriodMonth, "4");
        Flow2.select(a, R.id.spnBusiness, "業種01");
        Flow2.select(a, R.id.spnNumEmploy, "100～999人");
        Flow2.select(a, R.id.spnNumCapital, "1億円以上10億円未満");
        Flow2.next(a, FamilyInputFragment.class);

        Flow2.click(a, R.id.txtMaritalYes);
        Flow2.type(a, R.id.edtSameLivingPerson, "3");
        Flow2.select(a, R.id.spnHouse, "持ち家");
        Flow2.select(a, R.id.spnStartLivingNengo, "平成");
        Flow2.type(a, R.id.edtStartLivingYear, "25");
        Flow2.type(a, R.id.edtStartLivingMonth, "10");
        Flow2.click(a, R.id.txtLoanYes);
        Flow2.type(a, R.id.edtTotalLoan, "2000");
        Flow2.type(a, R.id.edtHomeLoan, "1800");
        Flow2.type(a, R.id.edtSavingDeposit, "300");
        Flow2.type(a, R.id.edtIncome, "600");
        Flow2.next(a, CardInfoFragment.class);

        Flow2.type(a, R.id.edtRomanAlphabetLastName, "YAMADA");
        Flow2.type(a, R.id.edtRomanAlphabetFirstName, "TARO");
        Flow2.click(a, R.id.txtCardCash2);
        Flow2.next(a, SuicaInputFragment.class);

        Flow2.click(a, R.id.txtSuicaUse);
        Flow2.next(a, InputPassFragment.class);

        Flow2.pins(a, "4826");
        Flow2.next(a, EmailInputFragment.class);
        Flow2.type(a, R.id.edtEmail, "taro@example.com");
        Flow2.type(a, R.id.edtEmailConfirm, "taro@example.com");
        Flow2.click(a, R.id.txtDenyGuide);
        Flow2.next(a, ConfirmFragment.class);
        // The labels come back as codes: limit 50万円 is kept as 3 and over-limit 100万円 as 4; the
        // denied guide gives 21002.
        String[][] chosen = {{"card_sel_type", "02"}, {"jcbdebit_type", "1"}, {"cardloan_type", "1"},
            {"cardloan_limit", "3"}, {"cardloan_over", "1"}, {"cardloan_over_limit", "4"}, {"deal_tenpo_cd", "103"},
            {"job_jugyouin", "4"},
            {"deal_purpose_marital", "15001"}, {"card_etc_cashing1", "16102"}, {"card_suica_auto_flg", "17001"},
            {"card_cash_ansyhou", "4826"}, {"email", "taro@example.com"}, {"agerrment_flg", "21002"}};
        for (String[] value : chosen) {
            // The key is the failure message, so a failing check names its field.
            assertEquals(value[0], value[1], session.getFormValue(value[0]));
        }
    }

    /** Whether this radio shows the chosen mark. */
    private static boolean marked(View radio) {
        // The left compound drawable (index 0) is the radio mark, and Robolectric's shadow records
        // the resource it was created from.
        return shadowOf(((TextView) radio).getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.radio_on;
    }
}
