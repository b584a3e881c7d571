/*
 * Drives the first half of the account-opening form under Robolectric, with one test for each
 * branch: the guidance pages, the account-type choice, the workplace login against the server's
 * company data, the consents, the document choice, and the person, address, job, contact and
 * transaction screens, plus an existing customer. Each test reaches its starting point with the
 * static helpers from OpenAccountScreens (open, general, work, toPersonInfo, person, address,
 * contact). It then clicks, types and selects on the live views and checks the fragment that is
 * shown and the values kept in the shared session. Back via btnHeadBack revisits a screen so that
 * one test can try several branches.
 */
package jp.co.solsanex.openaccount.activity;

import static jp.co.solsanex.openaccount.activity.OpenAccountScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldevex.idverification.domain.value.common.CardType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.account.form.SharedPrefs;
import app.openaccount.fragment.AccountTypeFragment;
import app.openaccount.fragment.CardTypeFragment2;
import app.openaccount.fragment.CertConsentFragment;
import app.openaccount.fragment.ConsentFragment;
import app.openaccount.fragment.ConsentFragment2;
import app.openaccount.fragment.ExistAccountFragment;
import app.openaccount.fragment.FaceGuideFragment;
import app.openaccount.fragment.GuidanceMenuFragment;
import app.openaccount.fragment.InputShareAddressFragment;
import app.openaccount.fragment.InputShareJobFragment;
import app.openaccount.fragment.JobInfoFragment;
import app.openaccount.fragment.PersonInfoFragment;
import app.openaccount.fragment.SelectDocumentFragment;
import app.openaccount.fragment.ShareContactFragment;
import app.openaccount.fragment.ShareTransactConfirmFragment;
import app.openaccount.fragment.TransactInfoFragment;
import app.openaccount.fragment.WorkIdLoginFragment;
import jp.co.solsanex.common.AppStart;
import jp.co.solsanex.openaccount.R;

/** The account-opening form flow, first half: each job from TopActivity's open-account button. */
@RunWith(RobolectricTestRunner.class)
public class OpenAccountFlow1Test {

    @Test
    public void homeShowsBothGuidancePagesThenOpensTheApplication() throws Exception {
        MainActivity main = home();
        click(main, R.id.btnGuidance);
        assertTrue(screen(main) instanceof GuidanceMenuFragment);
        click(main, R.id.btnGuidanceMenuApp);
        // Robolectric's WebView records the last URL instead of rendering the page, so the asset
        // files are opened separately below.
        assertEquals("file:///android_asset/guidance/0-4_1.html", shadowOf((WebView) main.findViewById(R.id.webGuidance)).getLastLoadedUrl());
        click(main, R.id.btnHeadBack);
        click(main, R.id.btnGuidanceMenuLicense);
        assertEquals("file:///android_asset/guidance/0-4_2.html", shadowOf((WebView) main.findViewById(R.id.webGuidance)).getLastLoadedUrl());
        // Opening and closing each asset throws if the file is not packaged, which the URL check
        // alone would not catch.
        main.getAssets().open("guidance/0-4_1.html").close();
        main.getAssets().open("guidance/0-4_2.html").close();

        // The first Back leaves the licence page for the guidance menu, and the second leaves the
        // menu for the home screen that holds the open-account button.
        click(main, R.id.btnHeadBack);
        click(main, R.id.btnHeadBack);
        click(main, R.id.btnOpenAccount);
        // The confirm dialog is found by its fragment tag, and the idle after OK lets the next
        // activity start.
        dialog(main, "CustomDialogFragment").findViewById(R.id.btnDilOk).performClick();
        idle();
        // The default 0 is returned only when the extra is missing, so the 1 shows that the home
        // screen put the extra on the intent.
        assertEquals(1, started(main, OpenAccountActivity.class).getIntExtra("inputStateName", 0));
        assertTrue(main.isFinishing());
        // getBooleanDefaultTrue gives true for a key that was never written, so false shows the
        // flow stored the flag.
        assertFalse(SharedPrefs.getBooleanDefaultTrue(main, "guidanceFlg"));
    }

    @Test
    public void accountTypeStartsAFreshGeneralOrWorkplaceApplication() throws Exception {
        // open() leaves the activity on the account-type screen.
        OpenAccountActivity a = open();
        assertTrue(screen(a) instanceof AccountTypeFragment);
        // A value left over from an earlier application; choosing a type must clear it.
        session().putFormValue("fname", "前回");
        click(a, R.id.btnOpAccountSelectGeneral);
        assertTrue(screen(a) instanceof ConsentFragment);
        assertEquals("entry_general", session().getFormValue("conf_applyType"));
        // A cleared form value reads back as the empty string, not null.
        assertEquals("", session().getFormValue("fname"));

        // Back returns to the account-type screen so the workplace button can be tried in the same
        // activity.
        click(a, R.id.btnHeadBack);
        click(a, R.id.btnOpAccountSelectWork);
        assertTrue(screen(a) instanceof WorkIdLoginFragment);
        assertEquals("entry_work", session().getFormValue("conf_applyType"));
    }

    @Test
    public void workplaceLoginTakesTheCompanyFromTheServer() throws Exception {
        // Per the assertions, ID work001 leads to the second consent screen, and the company code,
        // name, shop codes and card-loan flag come from the server's reply for that login.
        OpenAccountActivity a = work("work001", "pass001");
        assertTrue(screen(a) instanceof ConsentFragment2);
        assertEquals("12345", session().getFormValue("company_cd"));
        assertEquals("サンプル商事株式会社", session().getFormValue("company_name"));
        assertEquals("101,103", session().getFormValue("conf_occ_field_shop_codes"));
        assertEquals("1", session().getFormValue("cardloan_flg"));

        click(a, R.id.btnHeadBack);
        // cert001/pass003 belongs to another company (code 91234), whose login leads to the
        // certificate consent screen instead.
        type(a, R.id.edtWorkId, "cert001");
        type(a, R.id.edtWorkPass, "pass003");
        click(a, R.id.btnLogin);
        // The login is answered asynchronously, so the test polls with AppStart.await instead of
        // idling once.
        AppStart.await(() -> screen(a) instanceof CertConsentFragment);
        assertEquals("91234", session().getFormValue("company_cd"));

        click(a, R.id.btnHeadBack);
        type(a, R.id.edtWorkId, "work001");
        // A known ID with a wrong password keeps the login screen, and the error appears only once
        // the reply arrives, so the test waits for the text.
        type(a, R.id.edtWorkPass, "pass999");
        click(a, R.id.btnLogin);
        AppStart.await(() -> text(a, R.id.txtErrMsg).length() > 0);
        assertTrue(screen(a) instanceof WorkIdLoginFragment);
        assertTrue(text(a, R.id.txtErrMsg).contains("職域IDまたはパスワードが正しくありません"));
    }

    @Test
    public void consentsNeedEveryTickAndJapanElseTheyLeadHome() throws Exception {
        OpenAccountActivity a = open();
        click(a, R.id.btnOpAccountSelectGeneral);
        // Agreeing with nothing ticked must leave the consent screen in place; agree() then ticks
        // every box and reaches the document choice.
        click(a, R.id.btnConsentAgree);
        assertTrue(screen(a) instanceof ConsentFragment);
        agree(a);
        assertTrue(screen(a) instanceof SelectDocumentFragment);

        click(a, R.id.btnHeadBack);
        // Choosing a region other than Japan shows a dialog whose OK starts the home activity and
        // finishes this one.
        click(a, R.id.region_other);
        dialog(a, "CustomDialogFragment").findViewById(R.id.btnDilOk).performClick();
        idle();
        started(a, MainActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void documentChoiceClearsTheIdentityValuesAndStartsTheFaceCheck() throws Exception {
        // general() reaches the document choice screen.
        OpenAccountActivity a = general();
        click(a, R.id.my_number);
        assertEquals(CardType.MY_NUMBER_CARD, session().getCardType());
        session().putFormValue("fname", "前回");
        session().putFormValue("addr2", "前回の住所");
        // Going back from the screen after the choice clears the identity values entered so far,
        // here the name and the street address.
        click(a, R.id.btnHeadBack);
        assertEquals("", session().getFormValue("fname"));
        assertEquals("", session().getFormValue("addr2"));

        click(a, R.id.driver_license);
        assertTrue(screen(a) instanceof FaceGuideFragment);
        assertEquals(CardType.DRIVER_LICENSE, session().getCardType());
        click(a, R.id.next_btn);
        // The face check is started for a result with request code 2, and the consent camera below
        // uses 4, so onActivityResult can tell them apart.
        assertEquals(2, startedForResult(a, FaceCameraActivity.class).requestCode);
    }

    @Test
    public void specialCompanyPhotographsTheConsentAfterTheCheckThenGoesOn() throws Exception {
        // cert001 is the company whose flow photographs the consent after the identity check.
        OpenAccountActivity a = work("cert001", "pass003");
        agree(a);
        identify(a);
        ShadowActivity.IntentForResult consent = startedForResult(a, ConsentCameraActivity.class);
        assertEquals(4, consent.requestCode);
        // receiveResult hands RESULT_OK to the activity as if the camera screen had finished; the
        // empty Intent carries no data.
        shadowOf(a).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertTrue(screen(a) instanceof PersonInfoFragment);
        assertTrue(session().isConsentCaptured());
    }

    @Test
    public void personInfoTakesTheTickedReadsAndAnEraBirthDate() throws Exception {
        OpenAccountActivity a = general();
        click(a, R.id.driver_license);
        click(a, R.id.next_btn);
        passIdentityCheck(a);
        // Ticking the read name on the result screen copies it into the person-info name fields,
        // as the two assertions below show.
        click(a, R.id.txtResultName);
        click(a, R.id.btnNext);
        assertTrue(screen(a) instanceof PersonInfoFragment);
        assertEquals("山田", text(a, R.id.edtLastName));
        assertEquals("太郎", text(a, R.id.edtFirstName));

        type(a, R.id.edtLastNameKana, "ヤマダ");
        type(a, R.id.edtFirstNameKana, "タロウ");
        // The era is chosen by its label and kept as a letter: 平成 is stored as "H", and the year
        // stays the era year 2 as typed.
        select(a, R.id.spnBirthNengo, "平成");
        type(a, R.id.edtBirthYear, "2");
        type(a, R.id.edtBirthMonth, "4");
        type(a, R.id.edtBirthDay, "1");
        click(a, R.id.txtSexWoman);
        click(a, R.id.btnNext);
        assertTrue(screen(a) instanceof InputShareAddressFragment);
        assertEquals("H", session().getFormValue("birth_nengo"));
        assertEquals("2", session().getFormValue("birth_yy"));
        assertEquals("08002", session().getFormValue("sex"));
        assertEquals("ヤマダ", session().getFormValue("fkananame"));
        // The last-name kana typed as ヤマダ is kept in fkananame and also romanised as YAMADA in
        // frname.
        assertEquals("YAMADA", session().getFormValue("frname"));
    }

    @Test
    public void addressComesFromThePostalCodeSearch() throws Exception {
        OpenAccountActivity a = toPersonInfo();
        person(a);
        type(a, R.id.edtOnDigitZip, "100");
        type(a, R.id.edtUnderDigitZip, "0005");
        click(a, R.id.btnSearchAddress);
        // cover() runs the started address-search activity so that its result list can be clicked,
        // and uncover() returns to the form after that activity finishes.
        ActivityController<?> list = cover(started(a, SearchAddressActivity.class));
        ViewGroup rows = list.get().findViewById(R.id.lytSearchAddressResult);
        assertEquals("東京都千代田区丸の内", ((TextView) rows.getChildAt(0)).getText().toString());
        rows.getChildAt(0).performClick();
        assertTrue(list.get().isFinishing());
        uncover(list);
        // The chosen row 東京都千代田区丸の内 is split: the prefecture goes to the spinner and addr1 (code
        // 13), and the rest goes to the city field.
        assertEquals("13", session().getFormValue("addr1"));
        assertEquals("千代田区丸の内", text(a, R.id.edtCity));
        assertEquals("東京都", ((Spinner) a.findViewById(R.id.spnState)).getSelectedItem());

        // A postal code with no match opens no list; a single-button dialog with the no-result
        // message appears once the reply arrives.
        type(a, R.id.edtUnderDigitZip, "9999");
        click(a, R.id.btnSearchAddress);
        AppStart.await(() -> dialog(a, "SingleDialogFragment") != null);
        assertEquals(a.getString(R.string.cmn_dlg_zip_not_result_msg),
                ((TextView) dialog(a, "SingleDialogFragment").findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void occupationChoosesTheWorkplaceOrSchoolScreen() throws Exception {
        OpenAccountActivity a = toPersonInfo();
        person(a);
        // address() picks the occupation on the address screen; office workers go on to the
        // workplace screen.
        address(a, "会社員・公務員");
        assertTrue(screen(a) instanceof InputShareJobFragment);
        select(a, R.id.spnJobDetail, "職種A");
        workplace(a);
        type(a, R.id.edtJobOnDigitZip, "160");
        type(a, R.id.edtJobUnderDigitZip, "0023");
        // The workplace postal search replaces the typed city with the searched one, 新宿区西新宿.
        click(a, R.id.btnSearchAddress);
        ActivityController<?> list = cover(started(a, SearchAddressActivity.class));
        ((ViewGroup) list.get().findViewById(R.id.lytSearchAddressResult)).getChildAt(0).performClick();
        uncover(list);
        assertEquals("新宿区西新宿", text(a, R.id.edtJobCity));
        click(a, R.id.btnNext);
        assertTrue(screen(a) instanceof ShareContactFragment);
        assertEquals("サンプル商事", session().getFormValue("job_cname"));
        assertEquals("13", session().getFormValue("job_address1"));

        // Two Backs return to the screen with the occupation spinner: part-time leads to the other
        // job screen, and no occupation skips straight to contact.
        click(a, R.id.btnHeadBack);
        click(a, R.id.btnHeadBack);
        select(a, R.id.spnJob, "パート・アルバイト");
        click(a, R.id.btnNext);
        assertTrue(screen(a) instanceof JobInfoFragment);
        workplace(a);
        // This screen takes the prefecture from its own spinner instead of a postal search.
        select(a, R.id.spnJobState, "東京都");
        click(a, R.id.btnNext);
        assertTrue(screen(a) instanceof ShareContactFragment);

        click(a, R.id.btnHeadBack);
        click(a, R.id.btnHeadBack);
        select(a, R.id.spnJob, "無職");
        click(a, R.id.btnNext);
        assertTrue(screen(a) instanceof ShareContactFragment);
    }

    /** The workplace fields that both the workplace and the school screen have. */
    private static void workplace(OpenAccountActivity a) {
        // Every field is filled, so that either screen's Next validation passes.
        type(a, R.id.edtCompanyName, "サンプル商事");
        type(a, R.id.edtCompanyNameKana, "サンプルショウジ");
        type(a, R.id.edtJobOnDigitZip, "160");
        type(a, R.id.edtJobUnderDigitZip, "0023");
        type(a, R.id.edtJobCity, "新宿区西新宿2-8-1");
        type(a, R.id.edtJobCityKana, "シンジュククニシシンジュク");
        type(a, R.id.edtJobSuburbsNum, "03");
        type(a, R.id.edtJobCityNum, "1234");
        type(a, R.id.edtJobNum, "5678");
    }

    @Test
    public void contactOnlineBankingAndPurposesAreKept() throws Exception {
        OpenAccountActivity a = toPersonInfo();
        person(a);
        address(a, "無職");
        // With no occupation, the office contact option is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.txtContactOffice).getVisibility());
        // Choosing the "other" purpose without its text makes contact()'s Next fail with the
        // matching error.
        tap(a, R.id.lytDpurpose, "その他");
        contact(a);
        assertTrue(screen(a) instanceof ShareContactFragment);
        assertTrue(text(a, R.id.txtErrMsg).contains(a.getString(R.string.err_in_trading_purpose_other)));
        // Eleven digits are too many for this field, so Next stays with the over-length error; 50
        // is accepted and kept as mmc_credit_limit.
        type(a, R.id.edtDirect, "12345678901");
        click(a, R.id.btnNext);
        assertTrue(screen(a) instanceof ShareContactFragment);
        assertTrue(text(a, R.id.txtErrMsg).contains(a.getString(R.string.err_over)));
        type(a, R.id.edtDirect, "50");
        type(a, R.id.edtDpurposeOther, "趣味の支払い");
        click(a, R.id.btnNext);
        assertTrue(screen(a) instanceof ShareTransactConfirmFragment);
        assertEquals("11102", session().getFormValue("job_contact_type"));
        assertEquals("50", session().getFormValue("mmc_credit_limit"));
        // The chosen purposes are kept as one string, each followed by a slash: the "A" purpose
        // and the "other" purpose G-3 give "A/G-3/".
        assertEquals("A/G-3/", session().getFormValue("deal_purpose"));
        assertEquals("趣味の支払い", session().getFormValue("deal_purpose_other"));
        assertEquals("A", session().getFormValue("deal_purpose_high"));
        assertEquals("1", session().getFormValue("deal_purpose_frequency"));
        assertEquals("1/", session().getFormValue("deal_purpose_fund_type"));
    }

    @Test
    public void overseasAndLargeTransactionsAskTheirDetailsBeforeTheProducts() throws Exception {
        // Yes to both overseas transfers and large deals puts the transaction-details screen
        // before the card type.
        OpenAccountActivity a = toPersonInfo();
        person(a);
        address(a, "無職");
        contact(a);
        click(a, R.id.txtTransferYes);
        click(a, R.id.txtLargeDealYes);
        click(a, R.id.btnNext);
        assertTrue(screen(a) instanceof TransactInfoFragment);

        tap(a, R.id.lytMtSendDealPurpose, "家族への送金");
        select(a, R.id.spnMtFrequency, "月1回程度");
        select(a, R.id.spnMtAmount, "10万円未満");
        // The country picker's button is the second view of the first row inside
        // lytMtCountryNameSelect, which is two layers deep; clicking it opens a dialog that holds
        // a WebView.
        ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.lytMtCountryNameSelect)).getChildAt(0)).getChildAt(0);
        row.getChildAt(1).performClick();
        idle();
        WebView page = dialog(a, "CountrySelectDialogFragment").findViewById(R.id.webview);
        assertEquals("https://kouza.bank.example/App/country/country_select.html", shadowOf(page).getLastLoadedUrl());
        // The page's link for the United States, as stubs/server/data/kouza.bank.example/App/country/country_select.html has it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "app://select_country?code=US&name=%E3%82%A2%E3%83%A1%E3%83%AA%E3%82%AB%E5%90%88%E8%A1%86%E5%9B%BD");
        // The country link was handed to the WebView client directly, and its code US and name end
        // up in the session as asserted below.
        idle();
        tap(a, R.id.lytMtFundType, "給与");
        type(a, R.id.edtLdReasonUse, "住宅購入資金");
        select(a, R.id.spnLdFrequency, "月1回程度");
        select(a, R.id.spnLdAmount, "200万円未満");
        tap(a, R.id.lytLdFundType, "給与");
        click(a, R.id.btnNext);
        assertTrue(screen(a) instanceof CardTypeFragment2);
        assertEquals("US", session().getFormValue("mt_country_short_name1"));
        assertEquals("アメリカ合衆国", session().getFormValue("conf_mt_country_name1"));
        assertEquals("住宅購入資金", session().getFormValue("ld_reason_use"));
        // The product screen opens a web dialog, which must be dismissed before the Back clicks
        // reach the form screens.
        closeCardTypePage(a);

        // Back twice reaches the contact screen again; No to both skips the details screen and
        // clears the details given earlier.
        click(a, R.id.btnHeadBack);
        click(a, R.id.btnHeadBack);
        click(a, R.id.txtTransferNo);
        click(a, R.id.txtLargeDealNo);
        click(a, R.id.btnNext);
        assertTrue(screen(a) instanceof CardTypeFragment2);
        assertEquals("", session().getFormValue("mt_country_short_name1"));
        assertEquals("", session().getFormValue("ld_reason_use"));
        closeCardTypePage(a);
    }

    @Test
    public void existingCustomerGivesTheAccountThenPersonalInfo() throws Exception {
        // Per the assertions, work002 is an existing customer, so after the identity check the
        // existing-account screen comes first.
        OpenAccountActivity a = work("work002", "pass002");
        agree(a);
        identify(a);
        assertTrue(screen(a) instanceof ExistAccountFragment);
        // Next with no answer keeps the screen with the err_in_exist message.
        click(a, R.id.btnNext);
        assertTrue(text(a, R.id.txtErrMsg).contains(a.getString(R.string.err_in_exist)));

        click(a, R.id.txtExistOpenaccountYes);
        type(a, R.id.edtExistShopName, "横浜支店");
        type(a, R.id.edtExistShopNum, "201");
        type(a, R.id.edtExistOpenAccountNum, "1234567");
        click(a, R.id.btnNext);
        assertTrue(screen(a) instanceof PersonInfoFragment);
        // Yes with the branch and account number is kept as exist_entry 22001 with the typed
        // values.
        assertEquals("22001", session().getFormValue("exist_entry"));
        assertEquals("201", session().getFormValue("exist_tenpo_cd"));
        assertEquals("1234567", session().getFormValue("exist_inqno"));
    }

    /** The product screen loads the debit campaign, then opens the card-type page; closed as its own controls would. */
    private static void closeCardTypePage(OpenAccountActivity a) throws Exception {
        // await's boolean result must be true, so the test fails if the dialog never appears.
        assertTrue(AppStart.await(() -> a.getSupportFragmentManager().findFragmentByTag("WebViewDialogFragment") != null));
        ((androidx.fragment.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag("WebViewDialogFragment")).dismiss();
        // dismiss() commits its fragment removal on the main looper, so the idle is needed before
        // the next click.
        idle();
    }
}
