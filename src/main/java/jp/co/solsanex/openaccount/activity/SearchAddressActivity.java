/*
 * Shows the items of the session's selected document as a tappable list of address candidates, and
 * stores the tapped one into two form fields of the shared session before closing. onCreate reads
 * the two form-field keys from the launching Intent and builds one bold TextView per item. Each
 * view carries its item as its tag, so one click handler can recover it. The handler turns the
 * item name into a value from the session catalog's group D, writes it and the item value, then
 * clears the selected document. onResume logs a screen view whose type depends on the form's apply
 * type.
 */
package jp.co.solsanex.openaccount.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.document.model.DocumentCatalog;
import app.document.model.DocumentInfo;
import app.document.model.DocumentSession;

import java.util.List;

import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;

public class SearchAddressActivity extends BaseActivity {

    /**
     * Session shared through BaseActivity; assigned in onCreate and read again by the click
     * handlers and onResume.
     */
    private DocumentSession shopSession = null;
    /**
     * Key of the form field that receives the catalog value; it comes from the Intent's
     * searchAddStateKey extra.
     */
    private String searchState = "";
    /**
     * Key of the form field that receives the tapped item's value; it comes from the Intent's
     * searchAddCityKey extra.
     */
    private String searchCity = "";

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

       if (!checkSession()) {
            return;
        }

        // A recreated activity with non-null saved state is sent back to the splash screen rather
        // than rebuilt, so only a fresh launch reaches the list-building code.
        if (savedInstanceState != null) {
            restartToSplash();
            return;
        }

        // layout
        setContentView(R.layout.act_search_address);

        shopSession = BaseActivity.getSession();

        Intent preModifierIntent = getIntent();
        searchState = preModifierIntent.getStringExtra("searchAddStateKey");
        searchCity = preModifierIntent.getStringExtra("searchAddCityKey");

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The 1-pixel top and bottom margins leave a small gap between stacked rows.
        params.setMargins(0, 1, 0, 1);

        // 一覧情報
        final LinearLayout lytList = (LinearLayout)findViewById(R.id.lytSearchAddressResult);

        DocumentInfo currentDoc = shopSession.getSelectedDocument();

        List<DocumentInfo.DocumentItem> listItems = currentDoc.getItems();

        // With no items the screen closes at once, and no form value is written.
        if (listItems.size() <= 0) {
            finish();
        } else {
            for (DocumentInfo.DocumentItem item : listItems) {
                TextView btnSearch = new TextView(this);
                // Name and value are joined with no separator; for example, name "A" and value "1"
                // show as "A1".
                btnSearch.setText(item.getName() + item.getValue());
                btnSearch.setTextColor(ContextCompat.getColor(this, R.color.m_blue));
                btnSearch.setLayoutParams(params);
                btnSearch.setBackgroundResource(R.drawable.bg_land_white_line);
                int paddingV = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Q;
                int paddingH = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M;
                btnSearch.setPadding(paddingH, paddingV, paddingH, paddingV);
                // The tag is how the shared click logic learns which item was tapped, without
                // capturing the loop variable.
                btnSearch.setTag(item);
                btnSearch.setTextSize(16);
                btnSearch.setTypeface(Typeface.DEFAULT_BOLD);
                btnSearch.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        DocumentInfo.DocumentItem item = (DocumentInfo.DocumentItem) v.getTag();
                        // Looks the tapped item's name up among the catalog labels to find the
                        // value that goes into the state field.
                        List<DocumentCatalog.CatalogItem> lstCatalogItem = shopSession.getCatalog().getGroupD();
                        for (DocumentCatalog.CatalogItem catalogItem : lstCatalogItem) {
                            // The first catalog entry whose label matches wins. If no label
                            // matches, the state field is left as it was, but the city field is
                            // still written below.
                            if (catalogItem.getLabel().equals(item.getName())) {
                                shopSession.putFormValue(searchState, catalogItem.getValue());
                                break;
                            }
                        }
                        shopSession.putFormValue(searchCity, item.getValue());
                        // The selected document is cleared only after both values are written, and
                        // then the screen closes.
                        shopSession.clearSelectedDocument();
                        finish();
                    }
                });
                lytList.addView(btnSearch);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        String strApplyType = shopSession.getFormValue("conf_applyType");
        Bundle bundle = new Bundle();
        // The screen type is "04" when the apply type is "entry_work" and isSpecialCompany is
        // true, and "02" when it is "entry_work" and isSpecialCompany is false. It is "01" for any
        // other apply type, including null, since "entry_work".equals(null) is false.
        bundle.putString("screen_type","entry_work".equals(strApplyType)? isSpecialCompany(shopSession)? "04" : "02" : "01");
        bundle.putString("screen_id","A1-20");
        bundle.putString("screen_name","住所候補一覧選択画面");
        AnalyticsHelper.logScreenView(bundle);
    }
}
