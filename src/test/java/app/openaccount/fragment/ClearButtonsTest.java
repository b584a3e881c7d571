/*
 * Fills the person screen, goes back and clears it, then fills it again and moves on to the job
 * screen and clears that. Each clear asks for confirmation in a MessageDialogFragment, and the
 * positive answer empties both the views and the session's form values. The second clear must
 * leave the person and job-type values in the session untouched.
 */
package app.openaccount.fragment;

import static jp.co.solsanex.openaccount.activity.OpenAccountScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/** Each screen's clear button, through the Clear* classes, empties that screen's own fields. */
@RunWith(RobolectricTestRunner.class)
public class ClearButtonsTest {

    @Test
    public void personAndSchoolScreensEachClearTheirOwnFields() throws Exception {
        OpenAccountActivity a = toPersonInfo();
        person(a);
        // The last name survives the back button, so the clear below has something to empty.
        click(a, R.id.btnHeadBack);
        assertEquals("山田", text(a, R.id.edtLastName));
        click(a, R.id.btnClear);
        // The clear only happens once the confirmation dialog is answered with its positive
        // button.
        answer(a, "MessageDialogFragment", DialogInterface.BUTTON_POSITIVE);
        assertEquals("", text(a, R.id.edtLastName));
        assertEquals("", text(a, R.id.edtBirthYear));
        // The session value is emptied too, not only the visible fields.
        assertEquals("", session().getFormValue("sex"));

        person(a);
        // Choosing パート・アルバイト on the address screen leads to the job screen.
        address(a, "パート・アルバイト");
        assertTrue(screen(a) instanceof JobInfoFragment);
        type(a, R.id.edtCompanyName, "サンプル商事");
        type(a, R.id.edtJobCity, "新宿区西新宿2-8-1");
        select(a, R.id.spnJobState, "東京都");
        click(a, R.id.btnClear);
        answer(a, "MessageDialogFragment", DialogInterface.BUTTON_POSITIVE);
        assertEquals("", text(a, R.id.edtCompanyName));
        assertEquals("", text(a, R.id.edtJobCity));
        // The job address kept in the session is cleared with the screen's fields.
        assertEquals("", session().getFormValue("job_address1"));
        // Values from the person screen and the job type chosen earlier (stored as 12) stay in
        // place.
        assertEquals("山田", session().getFormValue("fname"));
        assertEquals("12", session().getFormValue("job"));
    }
}
