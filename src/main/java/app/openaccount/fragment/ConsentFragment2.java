/*
 * Lets the user go on to SelectDocumentFragment only once every visible consent check box is
 * ticked and the Japan region is picked. onCreateView wires the check boxes and region views to
 * two listeners that share checkedItems, regionViews and japanSelected. onStart then reads the
 * session's pweb value and the jcbFlag and oricoCard preferences to show or hide items, and gives
 * each link view its address as a tag and a LinkTouchListener. Each tick or region pick calls
 * updateAgreeButton, which recomputes the button from that shared state. Disagreeing, or
 * confirming the non-Japan dialog, starts MainActivity and finishes the host.
 */
package app.openaccount.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.openaccount.dialog.MessageDialogFragment;
import app.account.form.SharedPrefs;
import app.document.model.DocumentSession;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.MainActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/**
 * Must be hosted by an OpenAccountActivity, because onStart casts getActivity() to that type.
 */
public class ConsentFragment2 extends Fragment {

    /**
     * Assigned in onStart and null before that. updateAgreeButton and the listeners use it, so
     * they rely on onStart having run first.
     */
    private OpenAccountActivity activity = null;

    private DocumentSession session = null;
    /**
     * The session's "pweb" form value, read in onStart. The value "2" hides check box 5 and terms
     * link 5 and lowers the required tick count from 9 to 8. Any other value, including the
     * initial empty string, keeps 9.
     */
    private String pwebType = "";

    /**
     * View ids of the boxes that are ticked now. updateAgreeButton compares its size with 8 or 9,
     * so each id may appear at most once. toggleCheck keeps that rule by removing an id on a
     * second tap.
     */
    private List<Integer> checkedItems = new ArrayList<>();
    /**
     * The two region views, Japan first and then other. RegionClickListener loops over them so
     * that exactly one is drawn as on.
     */
    private List<TextView> regionViews = null;

    /**
     * True only while Japan is the latest region tapped. Picking the other region sets it back to
     * false.
     */
    private boolean japanSelected = false;

    /**
     * Creates the fragment with an empty arguments bundle, so no parameters are passed in.
     */
    public static Fragment newInstance() {
        Fragment fragment = new ConsentFragment2();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(R.layout.frg_work_consent, container, false);

        // Fresh lists for each new view. Ticks from an earlier view therefore never count toward
        // the agree threshold.
        checkedItems = new ArrayList<Integer>();
        regionViews = new ArrayList<TextView>();

        // One shared listener serves every check box and tells them apart by view id, so each box
        // needs a distinct id. Every box starts drawn unchecked to match the empty checkedItems.
        CheckClickListener checkClickListener = new CheckClickListener();
        TextView checkBox = (TextView) view.findViewById(R.id.txtCheck2);
        checkBox.setOnClickListener(checkClickListener);
        checkBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);

        checkBox = (TextView) view.findViewById(R.id.txtCheck3);
        checkBox.setOnClickListener(checkClickListener);
        checkBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);

        // Kept in its own variable because the jcbFlag branch below hides it.
        TextView txtCheck4 = (TextView) view.findViewById(R.id.txtCheck4);
        txtCheck4.setOnClickListener(checkClickListener);
        txtCheck4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);

        checkBox = (TextView) view.findViewById(R.id.txtCheck5);
        checkBox.setOnClickListener(checkClickListener);
        checkBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);

        checkBox = (TextView) view.findViewById(R.id.txtCheck6);
        checkBox.setOnClickListener(checkClickListener);
        checkBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);

        checkBox = (TextView) view.findViewById(R.id.txtCheck7);
        checkBox.setOnClickListener(checkClickListener);
        checkBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);

        checkBox = (TextView) view.findViewById(R.id.txtCheck9);
        checkBox.setOnClickListener(checkClickListener);
        checkBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);

        checkBox = (TextView) view.findViewById(R.id.txtCheck10);
        checkBox.setOnClickListener(checkClickListener);
        checkBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);

        // When the jcbFlag preference is "1" (the default is "0"), box 4 is hidden and the cash
        // box is shown in its place with the same listener. The number of visible, tickable boxes
        // stays nine, so the threshold in updateAgreeButton can still be reached.
        if (SharedPrefs.getStringPref(getActivity(), "jcbFlag", "0").equals("1")) {
            txtCheck4.setVisibility(View.GONE);
            View v = view.findViewById(R.id.lytCheckCash);
            v.setVisibility(View.VISIBLE);

            checkBox = (TextView) view.findViewById(R.id.txtCheckCash);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnClickListener(checkClickListener);
            checkBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
        }

        // The region views act as a radio pair: one listener, both drawn off at first, and
        // japanSelected stays false until Japan is tapped.
        RegionClickListener regionClickListener = new RegionClickListener();
        TextView regionTxt = (TextView) view.findViewById(R.id.region_japan);
        regionViews.add(regionTxt);
        regionTxt.setOnClickListener(regionClickListener);
        regionTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);

        regionTxt = (TextView) view.findViewById(R.id.region_other);
        regionViews.add(regionTxt);
        regionTxt.setOnClickListener(regionClickListener);
        regionTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);

        // Box 8 is registered last but joins the same listener and count as the others. With it,
        // the base set is boxes 2 through 10, nine in all.
        TextView c = (TextView) view.findViewById(R.id.txtCheck8);
        c.setOnClickListener(checkClickListener);
        c.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The host must be an OpenAccountActivity. Views below are looked up through the activity
        // rather than the fragment's own view, so they must already be in the activity's hierarchy
        // when onStart() runs.
        activity = (OpenAccountActivity) getActivity();

        // セッションデータの取得
        session = BaseActivity.getSession();

        // Read before the agree button is set up, because both its click test and
        // updateAgreeButton compare against pwebType.
        pwebType = session.getFormValue("pweb");

        // 階層タイトルを表示
        TextView titleView = (TextView) activity.findViewById(R.id.txtHeadTitle);
        titleView.setText(R.string.head_title_ID_11);

        // The button starts gray. Its click handler repeats the tick-count and region test, so a
        // tap moves on only when every required box is ticked and Japan is chosen.
        Button agreeBtn = (Button) activity.findViewById(R.id.btnConsentAgree);
        agreeBtn.setBackgroundResource(R.drawable.btn_gray);
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (("2".equals(pwebType) ? (8 == checkedItems.size() && japanSelected) :
                        (9 == checkedItems.size() && japanSelected))) {
                    activity.showFragment(SelectDocumentFragment.newInstance(), true);
                }
            }
        });

        // Must follow setOnClickListener, because setting a listener makes a view clickable. This
        // call then sets clickable back to false while the form is incomplete.
        updateAgreeButton();
        // Disagree leaves the flow: it starts MainActivity and finishes the host, so this screen's
        // ticks are dropped.
        activity.findViewById(R.id.btnConsentDisagree).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MainActivity.class);
                startActivity(intent);
                activity.finish();
            }
        });

        // Each link view gets underlined text, its target address as the view tag, and a
        // LinkTouchListener that reads that tag on release. The tag must be set before any touch,
        // so keep these three steps together when adding a link.
        TextView txtCheckLink21 = (TextView) activity.findViewById(R.id.txtCheckLink21);
        txtCheckLink21.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_check_2_link_1) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txtCheckLink21.setTag("https://www.solsanex.co.jp/sp/app/kouza/regulation/start_privacy.html");
        txtCheckLink21.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

        TextView txtCheckLink22 = (TextView) activity.findViewById(R.id.txtCheckLink22);
        txtCheckLink22.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_check_2_link_2) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txtCheckLink22.setTag("https://www.solsanex.co.jp/sp/app/kouza/regulation/hyoumei.html");
        txtCheckLink22.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

        TextView txtCheckLink31 = (TextView) activity.findViewById(R.id.txtCheckLink31);
        txtCheckLink31.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_check_3_link_1) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txtCheckLink31.setTag("https://www.solsanex.co.jp/sp/app/kouza/regulation/sogo_regulation.html");
        txtCheckLink31.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

        TextView txtCheckLink32 = (TextView) activity.findViewById(R.id.txtCheckLink32);
        txtCheckLink32.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_check_3_link_2) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txtCheckLink32.setTag("https://www.solsanex.co.jp/retail/products/direct/regulation/index.html");
        txtCheckLink32.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

        TextView txtCheckLink33 = (TextView) activity.findViewById(R.id.txtCheckLink33);
        txtCheckLink33.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_check_3_link_3) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txtCheckLink33.setTag("https://www.solsanex.co.jp/retail/products/mmc/regulation/index.html");
        txtCheckLink33.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

        TextView txtCheckLink34 = (TextView) activity.findViewById(R.id.txtCheckLink34);
        txtCheckLink34.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_check_3_link_4) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txtCheckLink34.setTag("https://www.solsanex.co.jp/sp/app/kouza/regulation/koukan_privacy.html");
        txtCheckLink34.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

        TextView txtCheckLink35 = (TextView) activity.findViewById(R.id.txtCheckLink35);
        txtCheckLink35.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_check_3_link_5) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txtCheckLink35.setTag("https://www.solsanex.co.jp/sp/app/kouza/regulation/suica_privacy.html");
        txtCheckLink35.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

        // The extra links, the branch message and the third terms note are made visible only in
        // this branch, when jcbFlag is "1". This matches the check box swap done in onCreateView.
        if (SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1")) {
            TextView txtCheckLinkEKouza = (TextView) activity.findViewById(R.id.txtCheckLinkEKouza);
            txtCheckLinkEKouza.setVisibility(View.VISIBLE);
            txtCheckLinkEKouza.setText(HtmlCompat.fromHtml("<u>" + activity.getString(R.string.ID_21_check_3_link_ekouza) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
            txtCheckLinkEKouza.setTag("https://www.solsanex.co.jp/regulation/e-kouza/index.html");
            txtCheckLinkEKouza.setOnTouchListener(new LinkTouchListener(activity.getString(R.string.cmn_link_msg)));

            //--新規手続の印鑑登録不要
            TextView txtCheckLinkNoSeal = (TextView) activity.findViewById(R.id.txtCheckLinkNoSeal);
            txtCheckLinkNoSeal.setVisibility(View.VISIBLE);
            txtCheckLinkNoSeal.setText(HtmlCompat.fromHtml("<u>" + activity.getString(R.string.ID_21_check_3_link_no_seal) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
            txtCheckLinkNoSeal.setTag("https://www.solsanex.co.jp/regulation/pdf/seal.pdf");
            txtCheckLinkNoSeal.setOnTouchListener(new LinkTouchListener(activity.getString(R.string.cmn_link_msg)));

            TextView txtCheckLinkNetBranch = (TextView) activity.findViewById(R.id.txtCheckLinkNetBranch);
            txtCheckLinkNetBranch.setVisibility(View.VISIBLE);
            txtCheckLinkNetBranch.setText(HtmlCompat.fromHtml("<u>" + activity.getString(R.string.ID_21_check_3_link_internet_branch) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
            txtCheckLinkNetBranch.setTag("https://www.solsanex.co.jp/retail/products/account/net/netbranch/regulation/torihiki.html");
            txtCheckLinkNetBranch.setOnTouchListener(new LinkTouchListener(activity.getString(R.string.cmn_link_msg)));

            TextView cashAgreeLink = (TextView) activity.findViewById(R.id.cashAgreeLink);
            cashAgreeLink.setVisibility(View.VISIBLE);
            cashAgreeLink.setText(HtmlCompat.fromHtml("<u>" + activity.getString(R.string.ID_21_check_3_cash_link) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
            cashAgreeLink.setTag("https://www.solsanex.co.jp/retail/products/payment/jcbdebit/regulation/index.html");
            cashAgreeLink.setOnTouchListener(new LinkTouchListener(activity.getString(R.string.cmn_link_msg)));

            TextView txtMsgBranch = (TextView) activity.findViewById(R.id.txtMsgBranch);
            txtMsgBranch.setVisibility(View.VISIBLE);

            TextView linkBranch = (TextView) activity.findViewById(R.id.linkBranch);
            linkBranch.setVisibility(View.VISIBLE);
            linkBranch.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_check_3_cash_msg_link) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
            linkBranch.setTag("https://www.solsanex.co.jp/retail/products/account/branch/index.html");
            linkBranch.setOnTouchListener(new LinkTouchListener(activity.getString(R.string.cmn_link_msg)));

            activity.findViewById(R.id.termsAnn3).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.termsAnn3Text).setVisibility(View.VISIBLE);

        }

        //--ORICOカード
        String oricoCard = SharedPrefs.getStringOrEmpty(activity, "oricoCard");
        TextView txtCheckLinkOrico = (TextView) activity.findViewById(R.id.txtCheckLinkOrico);
        // oricoCard is read as empty when absent, and its link is shown only for "1". Both
        // branches set visibility, so the view follows the current preference each time onStart
        // runs.
        if ("1".equals(oricoCard)) {
            txtCheckLinkOrico.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_check_3_link_6) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
            txtCheckLinkOrico.setTag("https://www.solsanex.co.jp/sp/app/kouza/regulation/orico_privacy.html");
            txtCheckLinkOrico.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));
            txtCheckLinkOrico.setVisibility(View.VISIBLE);
        } else {
            txtCheckLinkOrico.setVisibility(View.GONE);
        }

        TextView txtCheckLink41 = (TextView) activity.findViewById(R.id.txtCheckLink41);
        txtCheckLink41.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_check_4_link_1) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txtCheckLink41.setTag("https://www.solsanex.co.jp/sp/app/kouza/regulation/app_regulation.html");
        txtCheckLink41.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

        // Hides the whole lytCheck4 row as well, not only the box that onCreateView hid.
        if (SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1")) {
            activity.findViewById(R.id.lytCheck4).setVisibility(View.GONE);
        }

        TextView txtCheckLink51 = (TextView) activity.findViewById(R.id.txtCheckLink51);
        txtCheckLink51.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_check_5_link_1) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txtCheckLink51.setTag("https://www.solsanex.co.jp/sp/app/kouza/regulation/pweb_membershipagreement.html");
        txtCheckLink51.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));
        TextView txtCheckLink61 = (TextView) activity.findViewById(R.id.txtCheckLink61);
        txtCheckLink61.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_check_6_link_1) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txtCheckLink61.setTag("https://www.solsanex.co.jp/retail/tetsuduki/honnin/index.html");
        txtCheckLink61.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

        TextView txtCheckLink71 = (TextView) activity.findViewById(R.id.txtCheckLink71);
        txtCheckLink71.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_11_check_7_link_1) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txtCheckLink71.setTag("https://www.nta.go.jp/taxes/shiraberu/kokusai/crs/index.htm");
        // This link passes cmn_national_tax_msg to its listener, while every other link here uses
        // cmn_link_msg. The listener shows whichever message it gets in its link dialog.
        txtCheckLink71.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_national_tax_msg)));

            // The terms links follow the same text, tag and listener pattern. Link 6 is added only
            // when jcbFlag is "1", and link 5 is hidden when pwebType is "2".
            TextView txtTermsLink1 = (TextView) activity.findViewById(R.id.txtTermsLink1);
            txtTermsLink1.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_terms_link_1)+ "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
            txtTermsLink1.setTag("https://www.solsanex.co.jp/retail/products/direct/index.html");
            txtTermsLink1.setOnTouchListener(new ConsentFragment2.LinkTouchListener(getString(R.string.cmn_link_msg)));

            TextView txtTermsLink2 = (TextView) activity.findViewById(R.id.txtTermsLink2);
            txtTermsLink2.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_terms_link_2)+ "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
            txtTermsLink2.setTag("https://www.solsanex.co.jp/retail/products/mmc/index.html");
            txtTermsLink2.setOnTouchListener(new ConsentFragment2.LinkTouchListener(getString(R.string.cmn_link_msg)));

            TextView txtTermsLink3 = (TextView) activity.findViewById(R.id.txtTermsLink3);
            txtTermsLink3.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_terms_link_3)+ "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
            txtTermsLink3.setTag("https://www.solsanex.co.jp/retail/products/account/net/netbranch/index.html");
            txtTermsLink3.setOnTouchListener(new ConsentFragment2.LinkTouchListener(getString(R.string.cmn_link_msg)));

            TextView txtTermsLink4 = (TextView) activity.findViewById(R.id.txtTermsLink4);
            txtTermsLink4.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_terms_link_4)+ "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
            txtTermsLink4.setTag("https://pweb2.solsanex.co.jp/mpm.html");
            txtTermsLink4.setOnTouchListener(new ConsentFragment2.LinkTouchListener(getString(R.string.cmn_link_msg)));

            TextView txtTermsLink5 = (TextView) activity.findViewById(R.id.txtTermsLink5);
            txtTermsLink5.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_terms_link_5)+ "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
            txtTermsLink5.setTag("https://www.solsanex.co.jp/retail/products/account/net/index.html");
            txtTermsLink5.setOnTouchListener(new ConsentFragment2.LinkTouchListener(getString(R.string.cmn_link_msg)));

            if (SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1")) {

                TextView txtTermsLink6 = (TextView) activity.findViewById(R.id.txtTermsLink6);
                txtTermsLink6.setVisibility(View.VISIBLE);
                txtTermsLink6.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_terms_link_6)+ "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
                txtTermsLink6.setTag("https://www.solsanex.co.jp/retail/products/account/branch/index.html");
                txtTermsLink6.setOnTouchListener(new ConsentFragment2.LinkTouchListener(getString(R.string.cmn_link_msg)));


            }
            // Both branches set visibility explicitly, so a repeated onStart always reflects the
            // current pwebType.
            if ("2".equals(pwebType)) {
                txtTermsLink5.setVisibility(View.GONE);
            } else {
                txtTermsLink5.setVisibility(View.VISIBLE);
            }
            // With pweb "2", check box 5 and its row are hidden, leaving eight tickable boxes to
            // match the 8 in updateAgreeButton. Example: ticking boxes 2, 3, 4, 6, 7, 8, 9 and 10
            // and picking Japan turns the button red.
            TextView txtCheck5 = (TextView) activity.findViewById(R.id.txtCheck5);
            LinearLayout txtCheck4 = (LinearLayout) activity.findViewById(R.id.lytCheck4);
            if ("2".equals(pwebType)) {
                activity.findViewById(R.id.lytCheck5).setVisibility(View.GONE);
                txtCheck5.setVisibility(View.GONE);

            } else {
                activity.findViewById(R.id.lytCheck5).setVisibility(View.VISIBLE);
                txtCheck5.setVisibility(View.VISIBLE);
            }

    }

    /**
     * Sets the button to red and clickable when the tick count exactly equals the required number
     * and Japan is chosen, and to gray and not clickable otherwise. An exact match works because
     * toggleCheck stores each id only once. Example: pwebType "1" with all 9 boxes ticked but
     * region other picked stays gray.
     */
    private void updateAgreeButton() {
        Button agreeBtn = (Button) activity.findViewById(R.id.btnConsentAgree);
        // pweb種別が"2"なら8項目、それ以外は9項目のチェックと日本の選択で同意ボタンを有効化
        if (("2".equals(pwebType) ? (8 == checkedItems.size() && japanSelected) :
                (9 == checkedItems.size() && japanSelected))) {
            agreeBtn.setBackgroundResource(R.drawable.btn_red);
            agreeBtn.setClickable(true);
        } else {
            agreeBtn.setBackgroundResource(R.drawable.btn_gray);
            agreeBtn.setClickable(false);
        }
    }

    @Override
    public void onDestroy() {
        // Empties both lists on destroy, dropping their references. onCreateView builds new ones
        // for the next view.
        super.onDestroy();
        checkedItems.clear();
        regionViews.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fixed analytics values for this screen, sent on every onResume() call.
        Bundle screen = new Bundle();
        // Fixed codes for this screen, passed to AnalyticsHelper exactly as given.
        screen.putString("screen_type", "02");
        screen.putString("screen_id", "2-1");
        screen.putString("screen_name", "各種確認事項同意画面");
        AnalyticsHelper.logScreenView(screen);
    }

    /**
     * Flips one box: an id already present is removed and drawn off, an absent id is added and
     * drawn on, then the button is recomputed. id is an Integer so that remove(id) calls
     * List.remove(Object) and removes by value. With an int, remove(int) would remove by position,
     * and a view id larger than the list size would throw.
     */
    private void toggleCheck(Integer id, View v) {
        TextView view = (TextView) v;

        if (checkedItems.contains(id)) {
            checkedItems.remove(id);
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
        } else {
            checkedItems.add(id);
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
        }

        updateAgreeButton();
    }

    private class CheckClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Boxing the id into an Integer here is what selects the remove-by-value call in
            // toggleCheck.
            Integer id = v.getId();

            toggleCheck(id, v);
        }
    }

    private class RegionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Draws only the tapped view as on and every other region view as off, which gives
            // radio-button behavior without a RadioGroup.
            for (TextView txt : regionViews) {
                txt.setCompoundDrawablesWithIntrinsicBounds(v.getId() == txt.getId() ? R.drawable.radio_on : R.drawable.radio_off, 0, 0, 0);
            }

            // Any view other than region_other counts as Japan, since only these two views use
            // this listener.
            if (v.getId() == R.id.region_other) {
                // 日本以外を選択した場合、メッセージ表示
                japanSelected = false;
                // Shows a non-cancelable dialog. Confirming it starts MainActivity and finishes
                // the host, so picking a non-Japan region cannot continue the flow.
                MessageDialogFragment dialog = MessageDialogFragment.newInstance("",
                        activity.getString(R.string.ID_21_dlg_msg),
                        2, true,
                        activity.getString(R.string.ID_21_btn_home));
                dialog.setCancelable(false);
                dialog.setListener(new MessageDialogFragment.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);

                        activity.showDialog(dialog);
                        activity.finish();
                    }
                });
                activity.showDialogWithTag(dialog, "CustomDialogFragment");
            } else {
                // 日本を選択した場合、チェックマークを表示
                japanSelected = true;

                // Shows the region check mark and hides the region message. The other-region path
                // does not undo this, because its dialog can only be confirmed, which leaves the
                // screen.
                TextView regionCheck = (TextView) activity.findViewById(R.id.txtRegionCheck);
                regionCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
                regionCheck.setVisibility(View.VISIBLE);

                TextView regionMsg = (TextView) activity.findViewById(R.id.txtRegion);
                regionMsg.setVisibility(View.GONE);
            }

            // Runs for both choices, so picking other after Japan turns the button gray again.
            updateAgreeButton();
        }
    }

    /**
     * Tints a link's text while it is pressed. On release it opens the host's link dialog, using
     * the view's tag as the address and the message given to the constructor.
     */
    public class LinkTouchListener implements View.OnTouchListener {
        private String linkMessage;

        public LinkTouchListener(String msg) {
            linkMessage = msg;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Cast to BaseActivity to reach showLinkDialog. The activity is looked up on each
            // event rather than stored.
            BaseActivity activity = (BaseActivity) getActivity();
            int color = 0;

            TextView txtView = (TextView) v;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    color = ContextCompat.getColor(activity, R.color.s_blue);
                    txtView.setTextColor(color);
                    break;

                // Restores the normal color and opens the link dialog. The tag must already hold
                // the address, as set in onStart, because toString() is called on it.
                case MotionEvent.ACTION_UP:
                    color = ContextCompat.getColor(activity, R.color.blue);
                    txtView.setTextColor(color);
                    activity.showLinkDialog(v.getTag().toString(), linkMessage);
                    break;

                // A cancelled gesture only restores the color and opens nothing. Other actions,
                // such as ACTION_MOVE, leave the color unchanged.
                case MotionEvent.ACTION_CANCEL:
                    color = ContextCompat.getColor(activity, R.color.blue);
                    txtView.setTextColor(color);
                    break;
            }
            // Returning true consumes every event, which is what keeps the later events of the
            // gesture, up to ACTION_UP, coming here after ACTION_DOWN. It also means the view's
            // own click handling never runs.
            return true;
        }
    }
}
