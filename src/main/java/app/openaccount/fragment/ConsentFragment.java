/*
 * Shows the account-opening consent screen, made of a list of check items, a two-option region
 * choice and underlined links, and lets the user move on only once every check is ticked and the
 * domestic region is chosen. onCreateView inflates the layout and wires the check and region
 * listeners. onStart runs after the views exist: it sets the title and binds the link texts and
 * the agree and disagree buttons through the host activity's view lookup. CheckClickListener and
 * RegionClickListener change selectedItems and regionSelected, and every change goes through
 * updateAgreeButton, which recolors the agree button and sets whether it can be clicked. The
 * "jcbFlag" and "oricoCard" preferences decide which extra checks, links and notes appear.
 */
package app.openaccount.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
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
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.MainActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/** 各種確認事項同意画面のフラグメントクラス。 */
public class ConsentFragment extends Fragment {
    /**
     * Host activity, assigned in onStart. It is still null while onCreateView runs, so code there
     * reads preferences through getActivity() instead.
     */
    private OpenAccountActivity activity = null;
    /** 選択された項目を格納 */
    private List<Integer> selectedItems = null;
    /** 地域選択のViewを格納 */
    private List<TextView> regionViews = null;
    /** 地域を選択済かどうか */
    private boolean regionSelected = false;

    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads arguments,
     * so every instance starts the same way.
     */
    public static Fragment newInstance() {
        Fragment fragment = new ConsentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs after onCreateView, so the fragment's views are already attached and can be
        // found through the activity. The click listeners that use this.activity rely on this
        // assignment having happened.
        this.activity = (OpenAccountActivity) getActivity();

        //ヘッダー部分の画面タイトル設定
        TextView headTitle = (TextView) this.activity.findViewById(R.id.txtHeadTitle);
        headTitle.setText(R.string.head_title_ID_11);

        // 同意して進むボタン
        Button btnAgree = (Button) this.activity.findViewById(R.id.btnConsentAgree);
        // The gray background is set first, then the updateAgreeButton call below recomputes it
        // from the current selection, so a restart with items already ticked still shows the right
        // state.
        btnAgree.setBackgroundResource(R.drawable.btn_gray);
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 8個のチェック状態とラジオボタン選択がとれたとき
                if(8 == selectedItems.size() && regionSelected) {
                    // The condition is checked again here even though updateAgreeButton turns
                    // clicking off. Only with eight ticked items and the domestic region chosen
                    // does the flow move on to the document selection screen.
                    activity.showFragment(SelectDocumentFragment.newInstance(), true);
                }
            }
        });
        // Must come after setOnClickListener, which makes the button clickable. This call resets
        // clickability from the current state, for example false on first display with zero items
        // ticked.
        updateAgreeButton();

        // 同意しないボタン
        View btnDisagree = this.activity.findViewById(R.id.btnConsentDisagree);
        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining opens MainActivity and finishes this activity, so the back key does
                // not return to the consent screen.
                Intent intent = new Intent(activity, MainActivity.class);
                startActivity(intent);
                activity.finish();
            }
        });

        //リンク文字列にアンダーラインを付与
        TextView txt = null;

        // Each link wraps its string in <u> so HtmlCompat renders it underlined, stores its target
        // address in the view tag, and gets a LinkTouchListener that reads that tag when the
        // finger lifts.
        txt = (TextView) this.activity.findViewById(R.id.txtCheckLink21);
        txt.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_11_check_2_link_1) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txt.setTag("https://www.bank.example/sp/app/kouza/regulation/start_privacy.html");
        txt.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

        txt = (TextView) this.activity.findViewById(R.id.txtCheckLink22);
        txt.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_11_check_2_link_2) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txt.setTag("https://www.bank.example/sp/app/kouza/regulation/hyoumei.html");
        txt.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

        txt = (TextView) this.activity.findViewById(R.id.txtCheckLink31);
        txt.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_11_check_3_link_1) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txt.setTag("https://www.bank.example/sp/app/kouza/regulation/sogo_regulation.html");
        txt.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

        txt = (TextView) this.activity.findViewById(R.id.txtCheckLink32);
        txt.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_11_check_3_link_2) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txt.setTag("https://www.bank.example/retail/products/direct/regulation/index.html");
        txt.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

        txt = (TextView) this.activity.findViewById(R.id.txtCheckLink33);
        txt.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_11_check_3_link_3) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txt.setTag("https://www.bank.example/retail/products/mmc/regulation/index.html");
        txt.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

        txt = (TextView) this.activity.findViewById(R.id.txtCheckLink34);
        txt.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_11_check_3_link_4) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txt.setTag("https://www.bank.example/sp/app/kouza/regulation/koukan_privacy.html");
        txt.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

        txt = (TextView) this.activity.findViewById(R.id.txtCheckLink35);
        txt.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_11_check_3_link_5) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txt.setTag("https://www.bank.example/sp/app/kouza/regulation/suica_privacy.html");
        txt.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

        //JCBフラグ判定
        Boolean jcbFlag = SharedPrefs.getStringPref(this.activity, "jcbFlag", "0").equals("1");

        // The flag is true only when the "jcbFlag" preference is exactly "1"; a missing value
        // defaults to "0". When it is set, five extra links, the branch message and the third
        // terms note are made visible here. Their visibility is not touched when the flag is off.
        if (jcbFlag) {

            txt = (TextView) this.activity.findViewById(R.id.txtCheckLinkEKouza);
            txt.setVisibility(View.VISIBLE);
            txt.setText(HtmlCompat.fromHtml("<u>" + this.activity.getString(R.string.ID_11_check_3_link_ekouza) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
            txt.setTag("https://www.bank.example/regulation/e-kouza/index.html");
            txt.setOnTouchListener(new LinkTouchListener(this.activity.getString(R.string.cmn_link_msg)));

            txt = (TextView) this.activity.findViewById(R.id.txtCheckLinkNoSeal);
            txt.setVisibility(View.VISIBLE);
            txt.setText(HtmlCompat.fromHtml("<u>" + this.activity.getString(R.string.ID_11_check_3_link_no_seal) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
            txt.setTag("https://www.bank.example/regulation/pdf/seal.pdf");
            txt.setOnTouchListener(new LinkTouchListener(this.activity.getString(R.string.cmn_link_msg)));

            txt = (TextView) this.activity.findViewById(R.id.txtCheckLinkNetBranch);
            txt.setVisibility(View.VISIBLE);
            txt.setText(HtmlCompat.fromHtml("<u>" + this.activity.getString(R.string.ID_11_check_3_link_internet_branch) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
            txt.setTag("https://www.bank.example/retail/products/account/net/netbranch/regulation/torihiki.html");
            txt.setOnTouchListener(new LinkTouchListener(this.activity.getString(R.string.cmn_link_msg)));

            txt = (TextView) this.activity.findViewById(R.id.cashAgreeLink);
            txt.setVisibility(View.VISIBLE);
            txt.setText(HtmlCompat.fromHtml("<u>" + this.activity.getString(R.string.ID_11_check_cash_agree_link) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
            txt.setTag("https://www.bank.example/retail/products/payment/jcbdebit/regulation/index.html");
            txt.setOnTouchListener(new LinkTouchListener(this.activity.getString(R.string.cmn_link_msg)));

            txt = (TextView) this.activity.findViewById(R.id.txtMsgBranch);
            txt.setVisibility(View.VISIBLE);
            txt = (TextView) this.activity.findViewById(R.id.linkBranch);
            txt.setVisibility(View.VISIBLE);
            txt.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_11_check_cash_msg_link) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
            txt.setTag("https://www.bank.example/retail/products/account/branch/index.html");
            txt.setOnTouchListener(new LinkTouchListener(this.activity.getString(R.string.cmn_link_msg)));

            this.activity.findViewById(R.id.termsAnn3).setVisibility(View.VISIBLE);
            ((TextView) this.activity.findViewById(R.id.termsAnn3Text)).setVisibility(View.VISIBLE);

        }

        //オリコカード会員か否かをチェック
        boolean oricoFlg = false;
        // Only a stored "oricoCard" value of exactly "1" turns the flag on. Putting the literal
        // first keeps the comparison valid whatever string is read.
        if("1".equals(SharedPrefs.getStringOrEmpty(this.activity, "oricoCard"))) {
            oricoFlg = true;
        }

        txt = (TextView) this.activity.findViewById(R.id.txtCheckLinkOrico);
        // When the flag is set, the extra consent link is bound and shown. Otherwise it gets the
        // visibility value held by the imported constant, the same one applied to lytCheck4 below.
        if(oricoFlg) {
            //- オリコの同意文を表示 -
            txt.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_11_check_3_link_6) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
            txt.setTag("https://www.bank.example/sp/app/kouza/regulation/orico_privacy.html");
            txt.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));
            txt.setVisibility(View.VISIBLE);
        } else {
            txt.setVisibility(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A);
        }

        // アプリ取引規定
        txt = (TextView) this.activity.findViewById(R.id.txtCheckLink41);
        txt.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_11_check_4_link_1) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txt.setTag("https://www.bank.example/sp/app/kouza/regulation/app_regulation.html");
        txt.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));


        // The same flag also changes lytCheck4's visibility through that constant. onCreateView
        // separately hides txtCheck4 and shows the cash check in its place, so the number of ticks
        // needed stays eight.
        if (jcbFlag) {
            this.activity.findViewById(R.id.lytCheck4).setVisibility(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A);
        }

        // 本人確認法
        txt = (TextView) this.activity.findViewById(R.id.txtCheckLink51);
        txt.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_11_check_5_link_1) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txt.setTag("https://www.bank.example/retail/tetsuduki/honnin/index.html");
        txt.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

        // 国税庁HP
        txt = (TextView) this.activity.findViewById(R.id.txtCheckLink71);
        txt.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_11_check_7_link_1) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txt.setTag("https://www.nta.go.jp/taxes/shiraberu/kokusai/crs/index.htm");
        // This link differs from the others only in its dialog message, which uses the national
        // tax notice string instead of the common link message.
        txt.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_national_tax_msg)));

        txt = (TextView) this.activity.findViewById(R.id.txtTermsLink1);
        txt.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_11_terms_link_1) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txt.setTag("https://www.bank.example/retail/products/direct/index.html");
        txt.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

        txt = (TextView) this.activity.findViewById(R.id.txtTermsLink2);
        txt.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_11_terms_link_2) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txt.setTag("https://www.bank.example/retail/products/mmc/index.html");
        txt.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

        txt = (TextView) this.activity.findViewById(R.id.txtTermsLink3);
        txt.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_11_terms_link_3) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txt.setTag("https://www.bank.example/retail/products/account/net/netbranch/index.html");
        txt.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

        txt = (TextView) this.activity.findViewById(R.id.txtTermsLink4);
        txt.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_11_terms_link_4) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        txt.setTag("https://www.bank.example/retail/products/account/net/index.html");
        txt.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

        //JCBフラグ判定
        if (jcbFlag) {

            // txtTermsLink5 is shown and bound only under the flag, and it points at the same
            // address as linkBranch above.
            txt = (TextView) this.activity.findViewById(R.id.txtTermsLink5);
            txt.setVisibility(View.VISIBLE);
            txt.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_11_terms_link_5) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
            txt.setTag("https://www.bank.example/retail/products/account/branch/index.html");
            txt.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflated without attaching to the container; the fragment manager attaches the returned
        // view itself.
        View v = inflater.inflate(R.layout.frg_input_share_consent, container, false);

        //選択項目を保持
        this.selectedItems = new ArrayList<Integer>();
        // Fresh lists are made on each view creation. selectedItems holds the view ids of ticked
        // items, and regionViews holds the two radio views, domestic first.
        this.regionViews = new ArrayList<TextView>();


        //リスナーを設定
        CheckClickListener checkClickListener = new CheckClickListener();

        //チェックアクション（初期状態はオフ）
        TextView txt = null;

        // One shared listener serves every check and tells them apart by view id, so each check
        // needs a distinct id for the ticked count to be right. Each check starts with the
        // check_off image to match the empty selectedItems.
        txt = (TextView) v.findViewById(R.id.txtCheck1);
        txt.setOnClickListener(checkClickListener);
        txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);

        txt = (TextView) v.findViewById(R.id.txtCheck2);
        txt.setOnClickListener(checkClickListener);
        txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);

        txt = (TextView) v.findViewById(R.id.txtCheck3);
        txt.setOnClickListener(checkClickListener);
        txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);

        txt = (TextView) v.findViewById(R.id.txtCheck4);
        txt.setOnClickListener(checkClickListener);
        txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
        //JCBフラグ判定
        if (SharedPrefs.getStringPref(getActivity(), "jcbFlag", "0").equals("1")) {
            // Under the "jcbFlag" preference, read via getActivity() because this.activity is not
            // yet set, txtCheck4 is hidden and the cash check is shown and wired instead. That
            // keeps eight tappable checks: 1, cash, 2, 3, 5, 7, 8 and 9.
            txt.setVisibility(View.GONE);

            LinearLayout receiptLoginTerms = (LinearLayout) v.findViewById(R.id.lytCheckCash);
            receiptLoginTerms.setVisibility(View.VISIBLE);

            txt = (TextView) v.findViewById(R.id.txtCheckCash);
            txt.setVisibility(View.VISIBLE);
            txt.setOnClickListener(checkClickListener);
            txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
        }

        txt = (TextView) v.findViewById(R.id.txtCheck5);
        txt.setOnClickListener(checkClickListener);
        txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);


        txt = (TextView) v.findViewById(R.id.txtCheck7);
        txt.setOnClickListener(checkClickListener);
        txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);

        txt = (TextView) v.findViewById(R.id.txtCheck9);
        txt.setOnClickListener(checkClickListener);
        txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);

        //リスナーを設定
        RegionClickListener regionClickListener = new RegionClickListener();

        //地域選択（初期状態はオフ）
        txt = (TextView) v.findViewById(R.id.region_japan);
        // The radio views are collected so RegionClickListener can turn on the tapped one and turn
        // off the rest.
        this.regionViews.add(txt);
        txt.setOnClickListener(regionClickListener);
        txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);

        txt = (TextView) v.findViewById(R.id.region_other);
        this.regionViews.add(txt);
        txt.setOnClickListener(regionClickListener);
        txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);

        // txtCheck8 is wired after the region radios but counts toward the eight checks like the
        // others. Without the flag the eight are 1, 2, 3, 4, 5, 7, 8 and 9.
        txt = (TextView) v.findViewById(R.id.txtCheck8);
        txt.setOnClickListener(checkClickListener);
        txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing drops the references to the old views and ids; onCreateView builds new lists
        // when the view is created again.
        this.selectedItems.clear();
        this.regionViews.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen view on every resume, with a fixed type, id and name for this screen.
        Bundle data = new Bundle();
        data.putString("screen_type", "01");
        data.putString("screen_id", "1-1");
        data.putString("screen_name", "各種確認事項同意画面");
        AnalyticsHelper.logScreenView(data);
    }

    /** リンク押下リスナー */
    public class LinkTouchListener implements View.OnTouchListener {
        /**
         * Message passed to the link dialog together with the tapped view's tag.
         */
        private String message;

        public LinkTouchListener(final String message) {
            this.message = message;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The activity is looked up on each touch and cast to BaseActivity, which supplies
            // showLinkDialog.
            BaseActivity activity = (BaseActivity) getActivity();

            // DOWN switches the text to the pressed color, CANCEL restores it without opening
            // anything, and UP restores it and opens the dialog. A touch that is cancelled, for
            // example because a parent takes it over for scrolling, therefore opens nothing.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ((TextView) v).setTextColor(ContextCompat.getColor(activity, R.color.s_blue));
                    break;
                case MotionEvent.ACTION_CANCEL:
                    ((TextView) v).setTextColor(ContextCompat.getColor(activity, R.color.blue));
                    break;
                case MotionEvent.ACTION_UP:
                    ((TextView) v).setTextColor(ContextCompat.getColor(activity, R.color.blue));
                    activity.showLinkDialog(v.getTag().toString(), message);
                    break;
            }

            // Consuming every event, DOWN included, keeps the later events of the same gesture,
            // such as UP, arriving at this listener. It also stops the view's own click handling
            // from running.
            return true;
        }
    }

    /**
     * アグリーボタンの活性/非活性を設定します。
     */
    private void updateAgreeButton() {
        // The button is enabled only at exactly eight ticked ids with regionSelected true. Eight
        // ticks with the other region chosen stay gray and unclickable, and so do seven ticks with
        // the domestic region.
        Button button = (Button) this.activity.findViewById(R.id.btnConsentAgree);
        // 8個のチェック状態とラジオボタン選択がとれたとき
        boolean enable;
        if(8 == this.selectedItems.size() && this.regionSelected) {
            enable = true;
            button.setBackgroundResource(R.drawable.btn_red);
        } else {
            enable = false;
            button.setBackgroundResource(R.drawable.btn_gray);
        }
        // setClickable(false) stops taps from reaching the click listener set in onStart, which
        // still keeps its own guard.
        button.setClickable(enable);
    }

    /** チェック押下リスナー */
    private class CheckClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            // The view id is what identifies the check inside selectedItems.
            toggleCheck(Integer.valueOf(id), v);
        }

    }

    /**
     * チェックの値を記録し、見た目を変更します。
     * @param id チェック
     * @param view チェックを表示するView
     */
    private void toggleCheck(final Integer id, final View view) {

        TextView txt = (TextView) view;

        int imgId = 0;

        // Toggles by view id: an id already present is removed and an absent one is added, so the
        // list never holds duplicates and its size is the ticked count. Because id is an Integer,
        // remove resolves to remove(Object) and deletes by value; an int would call remove(int)
        // and treat the id as an index.
        if(this.selectedItems.contains(id)) {
            //選択解除した場合
            this.selectedItems.remove(id);
            imgId = R.drawable.check_off;
        } else {
            //選択した場合
            this.selectedItems.add(id);
            imgId = R.drawable.check_on;
        }

        //チェック画像変更
        txt.setCompoundDrawablesWithIntrinsicBounds(imgId, 0, 0, 0);

        // Every toggle re-evaluates the agree button, so ticking the eighth item with the region
        // already chosen enables it at once.
        updateAgreeButton();
    }

    /** 地域選択リスナー */
    private class RegionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            int imgId = 0;

            // Turns on only the tapped radio and turns off every other collected radio, so at most
            // one shows as selected.
            for(TextView v : regionViews) {
                //片方チェック
                if (view.getId() == v.getId()) {
                    imgId = R.drawable.radio_on;
                } else {
                    imgId = R.drawable.radio_off;
                }
                v.setCompoundDrawablesWithIntrinsicBounds(imgId, 0, 0, 0);
            }

            // Choosing the other region clears regionSelected, which disables the agree button,
            // and shows a dialog that cannot be cancelled. Its confirm action opens MainActivity
            // and finishes this activity, ending the flow.
            if (view.getId() == R.id.region_other) {

                //その他の地域がタップされた場合
                regionSelected = false;

                final MessageDialogFragment dialog = MessageDialogFragment.newInstance("", activity.getString(R.string.ID_11_dlg_msg), 2, true,
                        activity.getString(R.string.ID_11_btn_home));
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
                //日本の地域がタップされた場合
                regionSelected = true;

                //チェックを変更
                TextView txtRegionCheck = (TextView) activity.findViewById(R.id.txtRegionCheck);
                // Choosing the domestic region sets regionSelected, shows the region check as
                // ticked and hides txtRegion. Switching to the other region later does not undo
                // these view changes.
                txtRegionCheck.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
                txtRegionCheck.setVisibility(View.VISIBLE);

                //注意文を消す
                TextView txtRegion = (TextView) activity.findViewById(R.id.txtRegion);
                txtRegion.setVisibility(View.GONE);

            }

            // This runs for both choices, so the button always reflects the regionSelected value
            // just set.
            updateAgreeButton();

        }

    }
}
