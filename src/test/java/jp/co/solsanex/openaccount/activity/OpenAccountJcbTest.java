package jp.co.solsanex.openaccount.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import app.document.model.DocumentSession;
import app.openaccount.fragment.CardLoanInfoFragment;
import app.openaccount.fragment.CardTypeFragment2;
import app.openaccount.fragment.JcbDebitInputFragment;
import app.openaccount.fragment.PointsToNoteAgreeFragment;
import jp.co.solsanex.common.AppStart;
import jp.co.solsanex.openaccount.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Account opening with the JCB debit card offered (the stand-in's own settings: JCBFlag 1). */
@RunWith(RobolectricTestRunner.class)
public class OpenAccountJcbTest {

    @After
    public void tearDown() {
        Flow2.close();
    }

    /** The card page that the campaign names, shown over the JCB card-type screen; a link on it chooses the card. */
    private static void chooseOnCardPage(OpenAccountActivity a, String cctype) throws Exception {
        AppStart.await(() -> a.getSupportFragmentManager().findFragmentByTag("WebViewDialogFragment") != null);
        DialogFragment page = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("WebViewDialogFragment");
        WebView web = page.getDialog().findViewById(R.id.webview);
        assertEquals("https://kouza.bank.example/App/card/credit_select.html?gold_flag=1", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://card-type?cctype=" + cctype);
        Flow2.idle();
    }

    /**
     * Card page → a debit-only card: the JCB debit screen with the campaign banner text, mobile
     * payment with a carrier and number, no family card → the notes to agree to → the card loan;
     * the card page's "no credit card" goes to the cash-card type and on to the card loan.
     */
    @Test
    public void cardChosenOnTheCardPageLeadsThroughTheJcbDebitOptions() throws Exception {
        OpenAccountActivity a = Flow2.openAfterEarlierScreens();
        DocumentSession session = DocumentSession.getInstance();
        Flow2.show(a, CardTypeFragment2.newInstance());
        chooseOnCardPage(a, "01");
        assertEquals(JcbDebitInputFragment.class, Flow2.screen(a).getClass());
        assertEquals("01", session.getFormValue("card_sel_type"));
        assertEquals("1", session.getFormValue("jcbdebit_type"));
        assertTrue(AppStart.texts(a).toString(), AppStart.await(() -> AppStart.texts(a).contains("デビットカード入会キャンペーン実施中")));

        Flow2.click(a, R.id.carrierPay);
        Flow2.select(a, R.id.spnCarrier, "キャリアB");
        Flow2.type(a, R.id.tel1, "090");
        Flow2.type(a, R.id.tel2, "1111");
        Flow2.type(a, R.id.tel3, "2222");
        Flow2.click(a, R.id.noFamilyCard);
        Flow2.click(a, R.id.txtDebitAgree);
        Flow2.next(a, PointsToNoteAgreeFragment.class);
        Flow2.click(a, R.id.check_agree);
        Flow2.click(a, R.id.btn_agree);
        assertEquals(Flow2.errors(a), CardLoanInfoFragment.class, Flow2.screen(a).getClass());
        String[][] chosen = {{"jcbdebit_mob_pay_req", "0"}, {"jcbdebit_mob_carr", "2"}, {"jcbdebit_pay_mob1", "090"},
            {"jcbdebit_fam_card_req", "1"}, {"conf_agree_jcbdebit_card", "YES"}};
        for (String[] value : chosen) {
            assertEquals(value[0], value[1], session.getFormValue(value[0]));
        }

        Flow2.show(a, CardTypeFragment2.newInstance());
        chooseOnCardPage(a, "31");
        assertEquals("4", session.getFormValue("jcbdebit_type"));
        Flow2.click(a, R.id.carrier);
        Flow2.next(a, CardLoanInfoFragment.class);
    }
}
