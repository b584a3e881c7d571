/*
 * Starts the program from its launcher activity and checks that the splash hands over to
 * TopActivity, which shows its three menu buttons.
 */
package jp.co.solsanex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import jp.co.solsanex.common.activity.TopActivity;
import jp.co.solsanex.openaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherGoesThroughSplashToTopWithItsMenu() throws Exception {
        Activity activity = AppStart.launch();
        assertEquals(TopActivity.class, activity.getClass());
        // instanceof is false for null, so each button must be found.
        for (int id : new int[] {R.id.btnOpenAccount, R.id.btnChange, R.id.btnApply}) {
            assertTrue(activity.findViewById(id) instanceof View);
        }
    }
}
