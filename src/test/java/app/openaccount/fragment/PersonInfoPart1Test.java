package app.openaccount.fragment;

import static jp.co.solsanex.openaccount.activity.OpenAccountPart1.*;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/** The personal-info rules that stop the applicant: required fields, a real birth date, the minimum age. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoPart1Test {

    @Test
    public void emptyFieldsImpossibleDatesAndMinorsAreRefused() throws Exception {
        OpenAccountActivity a = toPersonInfo();
        click(a, R.id.btnNext);
        assertTrue(screen(a) instanceof PersonInfoFragment);
        String errors = text(a, R.id.txtErrMsg);
        assertTrue(errors, errors.contains(a.getString(R.string.err_in_last_name)));
        assertTrue(errors, errors.contains(a.getString(R.string.err_in_birth) + a.getString(R.string.err_req)));
        assertTrue(errors, errors.contains(a.getString(R.string.err_in_sex)));

        person(a);
        assertTrue(screen(a) instanceof InputShareAddressFragment);
        click(a, R.id.btnHeadBack);

        type(a, R.id.edtBirthMonth, "2");
        type(a, R.id.edtBirthDay, "30");
        click(a, R.id.btnNext);
        assertTrue(screen(a) instanceof PersonInfoFragment);
        assertTrue(text(a, R.id.txtErrMsg).contains(a.getString(R.string.err_in_birth) + a.getString(R.string.err_correct)));

        type(a, R.id.edtBirthYear, String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 17));
        type(a, R.id.edtBirthDay, "1");
        click(a, R.id.btnNext);
        assertTrue(screen(a) instanceof PersonInfoFragment);
        assertTrue(text(a, R.id.txtErrMsg).contains(a.getString(R.string.err_under_18)));
    }
}
