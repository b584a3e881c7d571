/*
 * Two Robolectric tests open the branch search from the branch input screen of an account-opening
 * flow, search by name, by prefecture and by city, and check the branch names listed. The first
 * test also checks the chosen branch's code in the session and its name on the flow's screen. The
 * helper openSearch must run first, and results then waits until the result screen is up before it
 * reads the rows.
 */
package jp.co.solsanex.openaccount.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.document.model.DocumentSession;
import app.openaccount.fragment.InputShopFragment;
import app.openaccount.fragment.SearchShopCityAreaFragment;
import app.openaccount.fragment.ShopNameSearchFragment;
import app.openaccount.fragment.ShopSearchResultFragment;
import app.openaccount.fragment.ShopStateFragment;
import jp.co.solsanex.common.AppStart;
import jp.co.solsanex.openaccount.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The branch search that the branch screen opens: tenpo.csv, then the branch-search service. */
@RunWith(RobolectricTestRunner.class)
public class SearchShopActivityTest {

    /**
     * Runs after each test, whether it passed or failed.
     */
    @After
    public void tearDown() {
        Flow2.close();
    }

    /** From the branch screen's search button. */
    private static SearchShopActivity openSearch(OpenAccountActivity a) throws Exception {
        Flow2.show(a, InputShopFragment.newInstance());
        Flow2.click(a, R.id.btnSearchShop);
        // The cast relies on the activity started by the search button being the one Flow2.child()
        // returns.
        return (SearchShopActivity) Flow2.child();
    }

    /** Waits for the search's answer and gives the names in the result list. */
    private static List<String> results(SearchShopActivity search) throws Exception {
        // The wait ends once the result fragment is shown, even when no branch matched; the rows
        // may then be empty, as the second test expects.
        AppStart.await(() -> Flow2.screen(search) instanceof ShopSearchResultFragment);
        List<String> names = new ArrayList<>();
        LinearLayout rows = search.findViewById(R.id.lytSearchShopResult);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each result row is a LinearLayout whose first child holds the branch name; any later
            // children are ignored.
            names.add(((TextView) ((LinearLayout) rows.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return names;
    }

    @Test
    public void branchesAreFoundByNamePrefectureAndCityAndThePickedOneIsKept() throws Exception {
        OpenAccountActivity a = Flow2.openAfterEarlierScreens();
        SearchShopActivity search = openSearch(a);
        Flow2.searchByName(search, "し");
        assertEquals(List.of("渋谷駅前出張所", "渋谷支店", "新宿支店"), results(search));

        // Two back presses leave the result list and then the name search, so that the area button
        // can be clicked.
        Flow2.backKey(search);
        Flow2.backKey(search);
        Flow2.click(search, R.id.btnSearchArea);
        assertEquals(ShopStateFragment.class, Flow2.screen(search).getClass());
        Flow2.clickText(search, "愛知県");
        assertEquals(List.of("名古屋駅前代理店", "名古屋支店"), results(search));

        // Back from the Aichi results returns to the prefecture list, where Tokyo, unlike Aichi,
        // first asks for a city.
        Flow2.backKey(search);
        Flow2.clickText(search, "東京都");
        assertEquals(SearchShopCityAreaFragment.class, Flow2.screen(search).getClass());
        Flow2.clickText(search, "渋谷区");
        assertEquals(List.of("渋谷駅前出張所", "渋谷支店"), results(search));
        Flow2.clickText(search, "渋谷支店");
        // Going back after picking a branch returns to the flow, which must keep the branch code
        // and show the branch name.
        Flow2.back(search);
        assertEquals("104", DocumentSession.getInstance().getFormValue("deal_tenpo_cd"));
        assertTrue(AppStart.texts(a).contains("渋谷支店"));
    }

    @Test
    public void searchWithoutBranchesSaysSoAndGoesBack() throws Exception {
        OpenAccountActivity a = Flow2.openAfterEarlierScreens();
        SearchShopActivity search = openSearch(a);
        // "ぬ" matches no branch, so the list is empty and the error dialog is shown.
        Flow2.searchByName(search, "ぬ");
        assertEquals(List.of(), results(search));
        DialogFragment dialog = (DialogFragment) search.getSupportFragmentManager().findFragmentByTag("SingleDialogFragment");
        assertEquals(search.getString(R.string.ID_113_23_dlg_err_msg), dialog.getArguments().getString("message"));
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow2.idle();
        assertEquals(ShopNameSearchFragment.class, Flow2.screen(search).getClass());
    }
}
