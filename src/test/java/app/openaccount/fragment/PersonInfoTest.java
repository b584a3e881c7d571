/*
 * Drives the personal-info screen through the shared screen helpers and checks which inputs keep
 * the applicant there: an untouched form, an impossible date, a too-recent birth year and a
 * recent-era date. A second test checks how a read name is split into family and given parts. The
 * first test depends on its step order, since each step edits only one or two fields and keeps the
 * values the earlier steps left in the form.
 */
package app.openaccount.fragment;

import static jp.co.solsanex.openaccount.activity.OpenAccountScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.account.form.ApplyFormHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/** The personal-info rules that stop the applicant: required fields, a real birth date, the minimum age; the read name's parts. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoTest {

    @Test
    public void emptyFieldsImpossibleDatesAndMinorsAreRefused() throws Exception {
        OpenAccountActivity a = toPersonInfo();
        // Pressing next on an empty form must leave the same fragment showing, and the error box
        // lists every problem in one text, so each check is a contains.
        click(a, R.id.btnNext);
        assertTrue(screen(a) instanceof PersonInfoFragment);
        String errors = text(a, R.id.txtErrMsg);
        assertTrue(errors, errors.contains(a.getString(R.string.err_in_last_name)));
        // The birth label followed by the required suffix marks a missing date; the same label
        // with the correct suffix, checked later, marks an impossible one.
        assertTrue(errors, errors.contains(a.getString(R.string.err_in_birth) + a.getString(R.string.err_req)));
        assertTrue(errors, errors.contains(a.getString(R.string.err_in_sex)));

        person(a);
        assertTrue(screen(a) instanceof InputShareAddressFragment);
        // The header back button returns to the filled form, and the steps below change it one
        // field at a time.
        click(a, R.id.btnHeadBack);

        type(a, R.id.edtBirthMonth, "2");
        // The 30th of month 2 exists in no year, so the date check, not the age check, must refuse
        // it.
        type(a, R.id.edtBirthDay, "30");
        click(a, R.id.btnNext);
        assertTrue(screen(a) instanceof PersonInfoFragment);
        assertTrue(text(a, R.id.txtErrMsg).contains(a.getString(R.string.err_in_birth) + a.getString(R.string.err_correct)));

        // Seventeen years before the current year, with the 1st of month 2, gives an age of 16 or
        // 17 whatever day the test runs, so only the minimum age can refuse it.
        type(a, R.id.edtBirthYear, String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 17));
        type(a, R.id.edtBirthDay, "1");
        click(a, R.id.btnNext);
        assertTrue(screen(a) instanceof PersonInfoFragment);
        assertTrue(text(a, R.id.txtErrMsg).contains(a.getString(R.string.err_under_18)));

        // a Reiwa date is a real date, so only the age stops it
        select(a, R.id.spnBirthNengo, "令和");
        type(a, R.id.edtBirthYear, "1");
        type(a, R.id.edtBirthMonth, "5");
        click(a, R.id.btnNext);
        String reiwa = text(a, R.id.txtErrMsg);
        assertTrue(reiwa, reiwa.contains(a.getString(R.string.err_under_18)));
        // The absence of the correct-date error proves this date passed the date check.
        assertFalse(reiwa, reiwa.contains(a.getString(R.string.err_in_birth) + a.getString(R.string.err_correct)));
    }

    @Test
    public void aReadNameSplitsIntoFamilyAndGivenNames() {
        // The full-width space separates family from given name and the half-width space inside
        // the given part is dropped, so the given name comes back joined.
        assertArrayEquals(new String[]{"山田", "太郎次郎"}, ApplyFormHelper.splitFullName("山田　太郎 次郎"));
        assertArrayEquals(new String[]{"山田", "太郎"}, ApplyFormHelper.splitFullName("山田 太郎"));
    }
}
