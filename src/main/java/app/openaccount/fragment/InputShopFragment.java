/*
 * Shows the branch-selection step of the account-opening form and sends the user to the next step
 * once a branch is chosen. onStart() reads the shared DocumentSession and shows or hides note
 * sections based on isSpecialCompany() and conf_applyType. It wires exactly one of two search
 * buttons, depending on whether workplace shop codes are present, and then wires the Next and
 * Clear buttons. Next validates through getErrors(), which collects the missing-branch message and
 * restyles the branch area, then picks the following fragment from the apply type, stored card
 * preferences, the loan type and the job code. onResume() logs a screen view using the same
 * apply-type and special-company checks.
 */
package app.openaccount.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import app.account.form.SharedPrefs;
import app.document.model.DocumentCatalog;
import app.document.model.DocumentSession;
import app.openaccount.BackgroundStyler;
import app.openaccount.Validators;
import app.openaccount.dialog.OptionDialogFragment;
import app.openaccount.dialog.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.MainActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/**
 * 開設支店入力フラグメント
 */
public class InputShopFragment extends ErrorCountResetFragment {

    /**
     * Assigned in onStart() from the shared session; getErrors() and every click handler read it, so
     * they depend on onStart() having run first.
     */
    private DocumentSession settings = null;

    /**
     * Arguments are an empty Bundle; everything the screen shows comes from the session in
     * onStart(), not from arguments.
     */
    public static Fragment newInstance() {
        InputShopFragment frag = new InputShopFragment();
        frag.setArguments(new Bundle());
        return frag;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; all view lookups and listeners are done in onStart() through the
        // activity, so the layout must already be in the activity's view hierarchy by then.
        return inflater.inflate(R.layout.frg_input_share_shop, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The host must be an OpenAccountActivity or this cast throws; this local is captured by
        // every click listener created below.
        OpenAccountActivity activity = (OpenAccountActivity)getActivity();
        settings = BaseActivity.getSession();

        // ヘッダーのタイトル
        TextView txtHeadTitle = (TextView)activity.findViewById(R.id.txtHeadTitle);
        txtHeadTitle.setText(R.string.head_title_ID_113);
        // Runs on every onStart(), so the fragment's class name is pushed again each time this screen
        // comes back into view.
        activity.pushHistory(InputShopFragment.class.getName());

        // テキストラベルを取得
        TextView txtShopMainMsg = (TextView)activity.findViewById(R.id.txtShopMainMsg);
        // Lookups go through the activity rather than this fragment's root view, so they resolve
        // against the whole activity hierarchy.
        LinearLayout lytNote1 = (LinearLayout)activity.findViewById(R.id.lytNote1);
        LinearLayout lytNote2 = (LinearLayout)activity.findViewById(R.id.lytNote2);
        LinearLayout lytNote3 = (LinearLayout)activity.findViewById(R.id.lytNote3);
        LinearLayout lytNote4 = (LinearLayout)activity.findViewById(R.id.lytNote4);
        LinearLayout lytNote5 = (LinearLayout)activity.findViewById(R.id.lytNote5);
        LinearLayout lytNote6 = (LinearLayout)activity.findViewById(R.id.lytNote6);
        TextView txtInternetShopLink = (TextView)activity.findViewById(R.id.txtInternetShopLink);
        LinearLayout lytNoteGeneral1 = (LinearLayout)activity.findViewById(R.id.lytNoteGeneral1);
        LinearLayout lytNoteGeneral2 = (LinearLayout)activity.findViewById(R.id.lytNoteGeneral2);
        LinearLayout lytNoteGeneral3 = (LinearLayout)activity.findViewById(R.id.lytNoteGeneral3);

        LinearLayout lytNoteGeneral4 = (LinearLayout)activity.findViewById(R.id.lytNoteGeneral4);
        LinearLayout lblMsgBottomGeneral = (LinearLayout)activity.findViewById(R.id.lytMsgBottomGeneral);

        // applyType is read once here for layout choices; the Next handler reads conf_applyType
        // again at click time instead of reusing this value.
        String applyType = settings.getFormValue("conf_applyType");
        // 非表示にする項目へ設定する可視状態
        int hiddenVisibility = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A;
        View lytNoteCardRegist = null;
        // Special-company layout: only the main message and lytNote5 are visible; notes 1–4 and 6,
        // the branch link, all general notes and the card-registration note get hiddenVisibility.
        if(activity.isSpecialCompany(settings)){

            // テキストの表示
            txtShopMainMsg.setVisibility(View.VISIBLE);
            lytNote1.setVisibility(hiddenVisibility);
            lytNote2.setVisibility(hiddenVisibility);
            lytNote3.setVisibility(hiddenVisibility);
            lytNote4.setVisibility(hiddenVisibility);

            lytNote5.setVisibility(View.VISIBLE);
            lytNote6.setVisibility(hiddenVisibility);

            txtInternetShopLink.setVisibility(hiddenVisibility);
            lytNoteGeneral1.setVisibility(hiddenVisibility);
            lytNoteGeneral2.setVisibility(hiddenVisibility);
            lytNoteGeneral3.setVisibility(hiddenVisibility);
            lytNoteGeneral4.setVisibility(hiddenVisibility);
            lblMsgBottomGeneral.setVisibility(hiddenVisibility);

            lytNoteCardRegist = activity.findViewById(R.id.lytNote3_2_cert);
            lytNoteCardRegist.setVisibility(hiddenVisibility);
        }
        else{
            // Standard layout: the main message, notes 1–4 and the branch link are visible; notes
            // 5–6 and all general notes get hiddenVisibility.
            txtShopMainMsg.setVisibility(View.VISIBLE);
            lytNote1.setVisibility(View.VISIBLE);
            lytNote2.setVisibility(View.VISIBLE);
            lytNote3.setVisibility(View.VISIBLE);
            lytNote4.setVisibility(View.VISIBLE);
            lytNote5.setVisibility(hiddenVisibility);
            lytNote6.setVisibility(hiddenVisibility);

            // インターネット支店LINKに外部リンクを設定、外部リンクにタッチリスナーを設定
            txtInternetShopLink.setVisibility(View.VISIBLE);
            // The label is wrapped in <u> and parsed by HtmlCompat with flags 0, so it shows
            // underlined like a link.
            txtInternetShopLink.setText( HtmlCompat.fromHtml("<u>" +getString(R.string.ID_113_link) + "</u>", 0));
            // The target address is kept in the view's tag; LinkTouchListener reads it back with
            // getTag() on ACTION_UP, so the tag must be set before any touch arrives.
            txtInternetShopLink.setTag("https://www.bank.example/retail/products/account/net/netbranch/index.html");
            // Opening the link relies only on this touch listener; no click listener is set on the
            // label.
            txtInternetShopLink.setOnTouchListener(new LinkTouchListener());
            lytNoteGeneral1.setVisibility(hiddenVisibility);
            lytNoteGeneral2.setVisibility(hiddenVisibility);
            lytNoteGeneral3.setVisibility(hiddenVisibility);
            lytNoteGeneral4.setVisibility(hiddenVisibility);
            lblMsgBottomGeneral.setVisibility(hiddenVisibility);

            // Only entry_general changes note 3's text, shows lytNote3_2 and hides
            // lytNote3_2_cert; for other apply types these views keep their layout defaults.
            if ("entry_general".equals(applyType)) {
                ((TextView)activity.findViewById(R.id.txtNote3)).setText(getString(R.string.ID_113_note_2_1_general));
                activity.findViewById(R.id.lytNote3_2).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.lytNote3_2_cert).setVisibility(hiddenVisibility);
            }
        }

        // Chooses the search mode: a non-empty conf_occ_field_shop_codes together with entry_work
        // uses btnShopSelect with those codes. For example, codes present but apply type
        // entry_general, or entry_work with empty codes, both fall to the general btnSearchShop
        // branch.
        String tenpoTxt = settings.getFormValue("conf_occ_field_shop_codes");
        if (!"".equals(tenpoTxt) && "entry_work".equals(applyType)) {
            txtShopMainMsg.setText(R.string.ID_113_main_occ_msg);
            View btnShopSelect = activity.findViewById(R.id.btnShopSelect);
            // Final copy so the anonymous click listener can capture the shop codes read in onStart().
            final String tenpoTxtForAction = tenpoTxt;
            btnShopSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ネットワーク状態チェック
                    boolean networkAvailable = activity.isNetworkAvailable();
                    // The network check runs first, so an offline tap shows only the network
                    // dialog and never reads the error counter.
                    if(!networkAvailable){
                        SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(
                                getString(R.string.cmn_dlg_network_err_title), getString(R.string.cmn_dlg_network_err_msg));
                        dialog.setListener(new SimpleDialogFragment.OkListener() {
                            @Override
                            public void onOk() {}
                        });
                        activity.showDialogWithTag(dialog, "SingleDialogFragment");
                        return;
                    }

                    // A stored error counter gates the search: at 3 or more the search is blocked
                    // and a dialog offers a return to the main screen. For example, 2 starts the
                    // search and 3 shows the dialog. Nothing in this fragment changes the counter.
                    int error = SharedPrefs.getIntPref(activity, "mapionErrorCount");
                    if (3 <= error) { // エラーが3回以上発生した場合
                        OptionDialogFragment dialog = OptionDialogFragment.newInstance(
                                getString(R.string.cmn_dlg_timeout_err_title_limit), getString(R.string.cmn_dlg_timeout_err_msg_2));
                        dialog.setListener(new OptionDialogFragment.OptionListener() {
                            @Override
                            public void onPositive() { // メイン画面へ戻る
                                Intent intent = new Intent(activity, MainActivity.class);
                                // CLEAR_TOP brings MainActivity forward with the activities above
                                // it removed, and finish() closes this activity as well.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(intent);
                                activity.finish();
                            }

                            @Override
                            public void onNegative() { }

                            @Override
                            public void onBack() { }
                        });

                        // Negative and back in this dialog do nothing, so the user stays on this
                        // screen with the search still blocked.
                        activity.showDialogWithTag(dialog, "MessageDialogFragment");

                    } else {
                        // Passes the shop codes read in onStart() to the activity's shop search.
                        activity.startShopSearch(tenpoTxtForAction);
                    }
                }
            });
            // Only one search button stays usable: this branch hides btnSearchShop, and the else
            // branch hides btnShopSelect.
            activity.findViewById(R.id.btnSearchShop).setVisibility(hiddenVisibility);
        } else {
            txtShopMainMsg.setText(R.string.ID_113_main_msg);
            View btnSearchShop = activity.findViewById(R.id.btnSearchShop);
            btnSearchShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ネットワーク状態チェック
                    boolean networkAvailable = activity.isNetworkAvailable();
                    if(!networkAvailable){
                        SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(
                                getString(R.string.cmn_dlg_network_err_title), getString(R.string.cmn_dlg_network_err_msg));
                        dialog.setListener(new SimpleDialogFragment.OkListener() {
                            @Override
                            public void onOk() {}
                        });
                        activity.showDialogWithTag(dialog, "SingleDialogFragment");
                        return;
                    }

                    // Same gate as the other button, but it reads the sendErrorCount counter and,
                    // below the limit, calls startShopListLoad() with no codes.
                    int error = SharedPrefs.getIntPref(activity, "sendErrorCount");
                    if (3 <= error) { // エラーが3回以上発生した場合
                        OptionDialogFragment dialog = OptionDialogFragment.newInstance(
                                getString(R.string.cmn_dlg_timeout_err_title_limit), getString(R.string.cmn_dlg_timeout_err_msg_2));
                        dialog.setListener(new OptionDialogFragment.OptionListener() {
                            @Override
                            public void onPositive() { // メイン画面へ戻る
                                Intent intent = new Intent(activity, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(intent);
                                activity.finish();
                            }

                            @Override
                            public void onNegative() { }

                            @Override
                            public void onBack() { }
                        });

                        activity.showDialogWithTag(dialog, "MessageDialogFragment");
                    } else {
                        activity.startShopListLoad();
                    }
                }
            });
            // Hidden here because this branch's search runs through btnSearchShop.
            activity.findViewById(R.id.btnShopSelect).setVisibility(hiddenVisibility);
        }

        // 店舗選択ボタンを非表示
        activity.findViewById(R.id.btnShopSelectGeneral).setVisibility(hiddenVisibility);


        ((TextView)activity.findViewById(R.id.txtShopName)).setText(settings.getFormValue("deal_tenpo_name"));
        ((TextView)activity.findViewById(R.id.txtShopNum)).setText(settings.getFormValue("deal_tenpo_cd"));

        //次へボタン押下
        activity.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getErrors() both validates and restyles the branch area, so every tap refreshes
                // the highlight even when navigation then proceeds.
                List<String> errors = getErrors();
                // Navigation only happens with zero errors; otherwise the messages go to
                // activity.showErrors() and the screen stays.
                if(errors.size() <= 0){
                    // 現在選択中のカードタイプ
                    boolean jcbFlag = SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1");

                    // Runs before any branch below reads card-related session values such as
                    // card_sel_type.
                    ApplyFormHelper.updateCardSelectionState(activity);

                    // entry_work routes first on hasExistingApplication(), then on jcbFlag and the
                    // job code; every other apply type goes to the card and loan routing further
                    // down.
                    if("entry_work".equals(settings.getFormValue("conf_applyType"))){

                        // 以前の口座開設受付が存在するか
                        if(activity.hasExistingApplication()){

                            // 入力項目グループを追加
                            List<String> groups = new ArrayList<String>();
                            // The three group ids are handed to FormFieldGroups in a single
                            // addFieldsForIds call.
                            groups.add("id1-12");
                            groups.add("id1-17-1");
                            groups.add("id1-17-2");
                            FormFieldGroups.addFieldsForIds(settings, groups);

                            // カード種別を設定
                            DocumentCatalog.CatalogItem cardSec = null;
                            if (jcbFlag){
                                // Item "12011" comes from group j when jcbFlag is set and from
                                // group h otherwise; its value is written to card_sel_type.
                                cardSec = settings.getCatalog().getGroupj().get("12011");
                            } else {
                                cardSec = settings.getCatalog().getGrouph().get("12011");
                            }
                            settings.putFormValue("card_sel_type", cardSec.getValue());

                            // JCBデビット種別で遷移先を分岐
                            String credit = settings.getFormValue("jcbdebit_type");
                            // jcbdebit_type "3" goes to CardInfoFragment; any other value,
                            // including an empty one, goes to InputPassFragment.
                            if ("3".equals(credit)){
                                activity.showFragmentWithTag(CardInfoFragment.newInstance(), CardInfoFragment.class.getName(), true);
                            } else {
                                activity.showFragmentWithTag(InputPassFragment.newInstance(), InputPassFragment.class.getName(), true);
                            }
                        }
                        else{
                            if (jcbFlag) {
                                // 職業で遷移先を分岐
                                String sentakuJob = settings.getFormValue("job");

                                // Job "13" or "15" adds group id1-12, sets card_sel_type from
                                // group j item "12031" and opens JcbDebitInputFragment; any other
                                // job opens CardTypeFragment2.
                                if("13".equals(sentakuJob) || "15".equals(sentakuJob)){
                                    // カード券面指定データ設定
                                    FormFieldGroups.addFieldsForId(settings, "id1-12");
                                    DocumentCatalog.CatalogItem cardSec = settings.getCatalog().getGroupj().get("12031");
                                    settings.putFormValue("card_sel_type", cardSec.getValue());

                                    activity.showFragmentWithTag(JcbDebitInputFragment.newInstance(), JcbDebitInputFragment.class.getName(), true);
                                }
                                else {
                                    activity.showFragmentWithTag(CardTypeFragment2.newInstance(), CardTypeFragment2.class.getName(), true);
                                }
                            } else {
                                // The jcbCardType preference equal to "1" opens CardTypeFragment3;
                                // a missing preference defaults to "0" and opens CardTypeFragment.
                                boolean is3rdCard = SharedPrefs.getStringPref(activity, "jcbCardType", "0").equals("1");
                                if(is3rdCard){
                                    activity.showFragmentWithTag(CardTypeFragment3.newInstance(), CardTypeFragment3.class.getName(), true);
                                }
                                else {
                                    activity.showFragmentWithTag(CardTypeFragment.newInstance(), CardTypeFragment.class.getName(), true);
                                }
                            }
                        }
                    }
                    else{

                        String job = settings.getFormValue("job"); // 職業の選択状態
                        String type = settings.getFormValue("card_sel_type"); // カード種別
                        String jcbDebitType = settings.getFormValue("jcbdebit_type");
                        String cardLoanType = settings.getFormValue("cardloan_type");
                        // An empty cardloan_type is treated as "4", so an unset loan type follows
                        // the "4" branches below.
                        if("".equals(cardLoanType)){
                            cardLoanType = "4";
                        }

                        DocumentCatalog.CatalogItem cardSel12 = null;
                        DocumentCatalog.CatalogItem cardSel13 = null;

                        DocumentCatalog.CatalogItem cardSel11 = null;

                        // Item "12031" is always taken from group j, in both branches; only items
                        // "12011" and "12012" switch between groups j and h.
                        if(jcbFlag){
                            cardSel11 = settings.getCatalog().getGroupj().get("12011");
                            cardSel12 = settings.getCatalog().getGroupj().get("12012");
                            cardSel13 = settings.getCatalog().getGroupj().get("12031");
                        }
                        else {
                            cardSel11 = settings.getCatalog().getGrouph().get("12011");
                            cardSel12 = settings.getCatalog().getGrouph().get("12012");
                            cardSel13 = settings.getCatalog().getGroupj().get("12031");
                        }

                        // 選択中のカード種別がいずれかに一致する場合
                        if(cardSel11.getValue().equals(type)
                                || cardSel12.getValue().equals(type) || cardSel13.getValue().equals(type)){

                            // 入力項目グループを追加
                            List<String> groups = new ArrayList<String>();
                            // Reached when card_sel_type equals the value of any of the three
                            // catalog items. Groups id1-17-1 and id1-17-2 are added, and routing
                            // then depends on the loan type. For example, a match with loan type
                            // "4" and jcbFlag set opens CardInfoFragment.
                            groups.add("id1-17-1");
                            groups.add("id1-17-2");
                            FormFieldGroups.addFieldsForIds(settings, groups);

                            // With loan type "4" and jcbFlag not set, jcbdebit_type "3" opens
                            // InputPassFragment and other values open CardInfoFragment.
                            if("4".equals(cardLoanType)) {

                                if(jcbFlag) {
                                    activity.showFragmentWithTag(CardInfoFragment.newInstance(), CardInfoFragment.class.getName(), true);
                                } else {
                                    if("3".equals(jcbDebitType)) {
                                        activity.showFragmentWithTag(InputPassFragment.newInstance(), InputPassFragment.class.getName(), true);
                                    }
                                    else if ("3".equals(jcbDebitType)){
                                        return;
                                    }
                                    else{
                                        activity.showFragmentWithTag(CardInfoFragment.newInstance(), CardInfoFragment.class.getName(), true);
                                    }
                                }

                            }
                            else {
                                // With any loan type other than "4", jobs "11", "12" and "14" open
                                // FamilyInputFragment, and every other job opens JobInfoFragment2.
                                if("12".equals(job) || "14".equals(job)
                                        || "11".equals(job)) {

                                    activity.showFragmentWithTag(FamilyInputFragment.newInstance(), FamilyInputFragment.class.getName(), true);
                                } else {
                                    activity.showFragmentWithTag(JobInfoFragment2.newInstance(), JobInfoFragment2.class.getName(), true);
                                }
                            }
                        }
                        else {
                            // No card match: a loan type other than "4" uses the job set 11, 12
                            // and 14, while loan type "4" widens it to 11 through 15. For example,
                            // job "13" opens FamilyInputFragment with loan type "4" but
                            // JobInfoFragment2 with loan type "1".
                            if(!"4".equals(cardLoanType)) {

                                if("12".equals(job) || "14".equals(job) || "11".equals(job)) {
                                    activity.showFragmentWithTag(FamilyInputFragment.newInstance(), FamilyInputFragment.class.getName(), true);
                                } else {
                                    activity.showFragmentWithTag(JobInfoFragment2.newInstance(), JobInfoFragment2.class.getName(), true);
                                }
                            }
                            else {
                                if("11".equals(job) || "12".equals(job) || "13".equals(job)
                                        || "14".equals(job) || "15".equals(job)) {
                                    activity.showFragmentWithTag(FamilyInputFragment.newInstance(), FamilyInputFragment.class.getName(), true);
                                } else {
                                    activity.showFragmentWithTag(JobInfoFragment2.newInstance(), JobInfoFragment2.class.getName(), true);
                                }
                            }
                        }
                    }
                }
                else{
                    activity.showErrors(errors);
                }
            }
        });
        //クリアボタン押下
        activity.findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 確認メッセージダイアログ表示
                OptionDialogFragment dialog = OptionDialogFragment.newInstance("", getString(R.string.cmn_dlg_clear), 3);
                dialog.setListener(new OptionDialogFragment.OptionListener() {
                    @Override
                    public void onPositive() {
                        // 開設支店エリアのクリア
                        TextView shopName = (TextView)activity.findViewById(R.id.txtShopName);
                        TextView shopNum = (TextView)activity.findViewById(R.id.txtShopNum);
                        // Only the two text views are emptied here; getErrors() validates the
                        // session value deal_tenpo_cd, not these views.
                        shopName.setText("");
                        shopNum.setText("");

                        // エラーのクリア
                        activity.clearErrors();
                        // Restyles the branch area after clearErrors(), so the error highlight is
                        // reset together with the message list.
                        BackgroundStyler.setShopTopBackgrounds(activity);

                        // 画面IDの入力項目を追加
                        FormFieldGroups.addFieldsForId(settings, "id1-13");
                    }

                    @Override
                    public void onNegative() { }

                    @Override
                    public void onBack() { }
                });

                activity.showDialogWithTag(dialog, "MessageDialogFragment");
            }
        });
    }

    /**
     * Gives the link press feedback: the text turns s_blue on ACTION_DOWN and returns to blue on
     * ACTION_UP or ACTION_CANCEL. On ACTION_UP it also opens the address stored in the view's tag.
     * Returning true for every event consumes the whole gesture, so the view's own click handling
     * never runs.
     */
    public class LinkTouchListener implements  View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // The activity is looked up at event time and must be a BaseActivity for showLink().
            BaseActivity activity = (BaseActivity)getActivity();

            TextView txtLink = (TextView)v;

            switch(event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    txtLink.setTextColor(ContextCompat.getColor(activity, R.color.s_blue));
                    break;
                case MotionEvent.ACTION_UP:
                    txtLink.setTextColor(ContextCompat.getColor(activity, R.color.blue));

                    // リンクを開く
                    String strUrl = v.getTag().toString();

                    activity.showLink(strUrl);

                    break;
                case MotionEvent.ACTION_CANCEL:
                    // タッチが取り消された場合、色を戻す
                    txtLink.setTextColor(ContextCompat.getColor(activity, R.color.blue));
                    break;
                default:
                    break;
            }

            // true is returned for every action, including those the switch ignores.
            return true;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The session is read again here instead of using the settings field.
        DocumentSession session = BaseActivity.getSession();

        // ページビューの記録
        String applyType = session.getFormValue("conf_applyType");
        Bundle eventParam = new Bundle();
        // Screen type and id follow the apply type. entry_work with a special company gives "04"
        // and "4-2", other entry_work gives "02" and "2-2", and any other value, including an
        // empty one, gives "01" and "1-5". The screen name is the same in every case.
        if ("entry_work".equals(applyType) == true) {
            // screenTypeは、特別企業：04、職域：02、その他：01 の設定とする
            boolean isSpecialCompany = ((BaseActivity) getActivity()).isSpecialCompany(session);
            if (isSpecialCompany == true) {
                eventParam.putString("screen_type", "04");
                eventParam.putString("screen_id", "4-2");
            } else {
                eventParam.putString("screen_type", "02");
                eventParam.putString("screen_id", "2-2");
            }
        } else {
            eventParam.putString("screen_type", "01");
            eventParam.putString("screen_id", "1-5");
        }
        eventParam.putString("screen_name", "開設店舗選択画面");
        // Logged on every onResume(), so each return to this screen records another view.
        AnalyticsHelper.logScreenView(eventParam);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Checks one rule: deal_tenpo_cd must be non-empty. The message joins the shop label and the
     * select-prompt strings. The list ends up with zero or one entry.
     */
    private List<String> getErrors() {
        List<String> errors = new ArrayList<String>();
        String shop = settings.getFormValue("deal_tenpo_cd");
        String shopErr = getString(R.string.err_in_shop) + getString(R.string.err_select);

        // requireNonEmpty yields the message when the check fails; addIfNotEmpty treats a null or
        // empty result as a pass.
        String empty = Validators.requireNonEmpty(shop, shopErr);
        addIfNotEmpty(empty, errors);

        return errors;
    }

    /**
     * Adds the error when it is non-empty. It styles the branch area on every call, with hasError
     * true or false, so a passing check also clears an earlier highlight. getErrors() ignores the
     * returned flag.
     */
    private boolean addIfNotEmpty(String error, List<String> errors) {
        boolean hasError = !TextUtils.isEmpty(error);

        if (hasError) {
            errors.add(error);
        }

        BackgroundStyler.setShopTopBackground(getActivity(), hasError);

        return hasError;
    }
}
