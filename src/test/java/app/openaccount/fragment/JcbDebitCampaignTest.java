/*
 * Opens the account flow from the launched app and waits for the catalog. It puts a debit-only
 * card choice into the session, as the card type screen would, and shows the JCB debit fragment.
 * The test then waits until its three campaign areas are visible, and checks the campaign text,
 * the family banner image and a value the session info holds.
 */
package app.openaccount.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.form.SharedPrefs;
import app.document.model.DocumentSession;

import jp.co.solsanex.common.AppStart;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The debit campaign (the setting's JCBNotifyEvent) and its banners from the stand-in server, on the JCB debit screen. */
@RunWith(RobolectricTestRunner.class)
public class JcbDebitCampaignTest {

    @Test
    public void campaignAndBannersLoadIntoTheDebitScreen() throws Exception {
        // The first click on the launch screen opens the home screen.
        BaseActivity home = (BaseActivity) AppStart.click(AppStart.launchAndLoad(), R.id.btnOpenAccount);
        // The catalog arrives asynchronously, and the card choice below reads from it.
        AppStart.await(() -> BaseActivity.getSession().getCatalog() != null);
        SharedPrefs.putBooleanPref(home, "guidanceFlg", false); // the guidance was seen before
        // The second click, now from the home screen, opens the screen that hosts the debit
        // fragment.
        BaseActivity open = (BaseActivity) AppStart.click(home, R.id.btnOpenAccount);

        // As the card type screen leaves it (a debit-only card) and opens the debit screen.
        DocumentSession session = BaseActivity.getSession();
        // The value stored under card_sel_type is copied from catalog entry 12001.
        session.putFormValue("card_sel_type", session.getCatalog().getCardSelTypes().get("12001").getValue());
        open.showFragmentWithTag(JcbDebitInputFragment.newInstance(), JcbDebitInputFragment.class.getName(), true);
        // Idling the main looper lets the fragment commit and start its loading.
        shadowOf(Looper.getMainLooper()).idle();

        // The campaign areas become visible only once the server's answers arrive, so all three
        // are awaited together.
        assertTrue(AppStart.await(() -> shown(open, R.id.lytCP) && shown(open, R.id.lytCarrierCP) && shown(open, R.id.lytFamilyCP)));
        assertEquals("デビットカード入会キャンペーン実施中", ((TextView) open.findViewById(R.id.CPText)).getText().toString());
        assertNotNull(((ImageView) open.findViewById(R.id.familyCPBanner)).getDrawable());
        assertEquals("/App/card/credit_select.html", session.getSessionInfo().getCustomerName());
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    private static boolean shown(BaseActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
