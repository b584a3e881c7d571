package jp.co.solsanex.common;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start (README): runs the launcher activity in Robolectric, the host here, and
 * prints the activity it reaches and the texts on its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Main {

    @Test
    public void run() throws Exception {
        Activity activity = AppStart.launch();
        System.out.println("Activity: " + activity.getClass().getName());
        for (String text : AppStart.texts(activity)) {
            System.out.println("  " + text);
        }
    }
}
