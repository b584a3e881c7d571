/*
 * Runs the shop search screen: it picks the first fragment, runs one of three remote shop searches
 * on request, and hands the parsed shop list to a result fragment. Each search task joins code
 * lists into comma-separated parameters and posts them with a fixed parameter set to the same
 * lookup endpoint. It maps the outcome to a status: 1 for parsed, 99 for a null response, 98 for
 * an empty one, and 96 for one that cannot be parsed. On status 1 the task's list replaces the
 * activity's shops, the result fragment is shown and a persisted error counter is reset. Any other
 * status shows an error dialog and raises the counter. onDestroy cancels live tasks and clears the
 * session's items, screens and document ids.
 */
package jp.co.solsanex.openaccount.activity;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.openaccount.dialog.OptionDialogFragment;
import app.openaccount.dialog.SimpleDialogFragment;
import app.openaccount.fragment.ShopSearchMenuFragment;
import app.openaccount.fragment.ShopSearchResultFragment;
import app.document.model.DocumentSession;
import app.document.model.FormField;
import app.document.model.ScreenConfig;
import app.masterdata.ShopListParser;
import app.account.form.SharedPrefs;
import app.web.BackgroundTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.solsanex.common.net.HttpFetcher;
import jp.co.solsanex.openaccount.R;

public class SearchShopActivity extends BaseActivity {

    /**
     * One field per search kind holds the latest task; onDestroy cancels each one that is still
     * live and sets it to null.
     */
    private HeadCharSearchTask headCharTask = null;
    private KenSearchTask kenTask = null;
    private AreaSearchTask areaTask = null;
    /**
     * Set only through setSelection and read only through getSelection; nothing in this class uses
     * it itself.
     */
    private ScreenConfig selection = null;
    /**
     * Current result list read through getShops. It is filled either in onCreate from the session
     * items or by a task's successful onPostExecute, and it stays null until one of them runs.
     */
    private List<FormField> shops = null;

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (!checkSession()) {
            return;
        }

        // check savedInstanceState
        if (savedInstanceState != null) {
            restartToSplash();
            return;
        }

        // layout
        setContentView(R.layout.act_search_shop);

        DocumentSession shopSession = BaseActivity.getSession();

        Fragment initialFragment = null;
        /* entry_work から支店検索を開始し、支店リストがある場合は、支店リストの表示から始まる */
        String applyType = shopSession.getFormValue("conf_applyType");

        // For example, apply type "entry_work" with three session items shows the result fragment
        // over those three. An empty item list, or any other apply type, starts from the menu with
        // shops still null.
        if("entry_work".equals(applyType)){
            List<FormField> lstField = shopSession.getItems();
            if (lstField.size() > 0) {
                this.shops = lstField;
                initialFragment = ShopSearchResultFragment.newInstance();
            } else {
                initialFragment = ShopSearchMenuFragment.newInstance();
            }
        } else {
            initialFragment = ShopSearchMenuFragment.newInstance();
        }

        showFragment(initialFragment, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(headCharTask != null && ! headCharTask.isCancelled() ) {
            headCharTask.cancel();
            headCharTask = null;
        }
        if(kenTask != null && ! kenTask.isCancelled() ) {
            kenTask.cancel();
            kenTask = null;
        }
        if(areaTask != null && ! areaTask.isCancelled() ) {
            areaTask.cancel();
            areaTask = null;
        }
        DocumentSession shopSession = BaseActivity.getSession();
        // Because the session items are cleared here, a later launch in entry_work mode starts
        // from the menu unless something refills them.
        shopSession.clearItems();
        shopSession.clearScreens();
        shopSession.clearDocumentIds();
    }

    public ScreenConfig getSelection() {
        return this.selection;
    }

    public List<FormField> getShops() {
        return this.shops;
    }

    /**
     * The head character becomes the task's single argument and is sent as the head_char filter.
     */
    public void searchByHeadChar(String headchar) {
        // Each search call cancels the earlier task of its kind before replacing this field, so
        // onDestroy only needs to cancel the latest one.
        if(headCharTask != null && ! headCharTask.isCancelled() ) {
            headCharTask.cancel();
        }
        headCharTask = new HeadCharSearchTask();
        headCharTask.execute(headchar);
    }

    public void setSelection(ScreenConfig selection) {
        this.selection = selection;
    }

    /**
     * The section's fields become the poi_code filter and its title becomes the kencode filter.
     */
    public void searchByKen(ScreenConfig kenSection) {
        if(kenTask != null && ! kenTask.isCancelled() ) {
            kenTask.cancel();
        }
        kenTask = new KenSearchTask();
        kenTask.execute(kenSection);
    }

    /**
     * The execute call carries only the section, so the kenCode is passed through the task's
     * constructor instead.
     */
    public void searchByArea(ScreenConfig.Section section, String kenCode) {
        if(areaTask != null && ! areaTask.isCancelled() ) {
            areaTask.cancel();
        }
        areaTask = new AreaSearchTask(kenCode);
        areaTask.execute(section);
    }

    /**
     * Searches by head character, limited to the shop codes held in the session's document ids.
     */
    public class HeadCharSearchTask extends BackgroundTask {

        /**
         * The task keeps its own list and copies it to the activity only on status 1, so a failed
         * search leaves the earlier results in place.
         */
        private List<FormField> shops = null;

        @Override
        protected Integer doInBackground(Object arg0) {
            DocumentSession shopSession = BaseActivity.getSession();
            List<String> lstShopCode = shopSession.getDocumentIds();
            StringBuffer poiCode = new StringBuffer();
            // A null id list gives an empty poi_code, so the request is filtered only by head
            // character.
            if(lstShopCode != null) {
                for (String shopCodeName : lstShopCode) {
                    if ("".equals(poiCode.toString()) == false) {
                        poiCode.append(",");
                    }
                    // Each id is split on commas, and only its leading shop number is kept. For
                    // example, ids "101,Main" and "205,East" give poi_code "101,205". An id with
                    // no comma adds no number.
                    String[] shopCodeNameArray = shopCodeName.split(",");
                    if (shopCodeNameArray.length > 1) {
                        // 店番のみ
                        poiCode.append(shopCodeNameArray[0]);
                    }
                }
            }
            // The same fixed parameters are used by all three tasks. Only the filters differ:
            // head_char here, kencode in KenSearchTask, and kencode plus citycode in
            // AreaSearchTask.
            Map<String, String> params = new HashMap<String, String>();
            params.put("grp", "YOUR_GROUP_ID");
            params.put("vo", "mbml");
            params.put("xml", "1");
            params.put("dtm", "tky");
            params.put("pm", "100");
            params.put("srt", "poi_name_yomi");
            params.put("kind", "支店,出張所,代理店"); // 支店, 出張所, 代理店
            params.put("poi_code", poiCode.toString());
            params.put("head_char", (String) arg0);
            String result = HttpFetcher.fetchResponse("http://lbs.mapion.co.jp/map/uc/PoiAttr", params, false,
                    SearchShopActivity.this);

            // The status values are read by onPostExecute: 99 for no response and 98 for an empty
            // body, both treated as communication errors.
            if (result == null) {
                return 99;
            } else if ("".equals(result)) {
                return 98;
            } else {
                try {
                    // A parse exception is caught and leaves shops null, which turns into status
                    // 96 below. This task passes true to the parser, while the other two pass
                    // false.
                    shops = ShopListParser.parse(result, true);
                } catch (Exception e) {
                }
                if(shops == null) {
                    // 電文取得は成功だが、レスポンスのデータを解析できない
                    return 96;
                }else{
                    return 1;
                }
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // doInBackground returns a non-null status on every path, so unboxing here does not
            // meet a null.
            Integer res = (Integer) result;

            // Only status 1 replaces the activity's list and moves to the result fragment.
            if (1 == res.intValue()) {
                SearchShopActivity.this.shops = this.shops;
                showFragment(ShopSearchResultFragment.newInstance(), true);
                // reset mapion error count
                SharedPrefs.putIntPref(SearchShopActivity.this, "mapionErrorCount", 0);
            } else {
                DialogFragment dialog;
                String dialogTag;

                // Statuses 99 and 98 share the timeout dialog. Its listener methods are empty, so
                // the dialog's buttons trigger no further action from here.
                if(99 == res.intValue()
                        || 98 == res.intValue()){

                    // 通信エラー
                    dialog = OptionDialogFragment.newInstance(
                            getString(R.string.cmn_dlg_timeout_err_title),
                            getString(R.string.cmn_dlg_timeout_err_msg_1));
                    ((OptionDialogFragment)dialog).setListener(new OptionDialogFragment.OptionListener() {
                        @Override
                        public void onPositive() {
                        }

                        @Override
                        public void onNegative() {
                        }

                        @Override
                        public void onBack() {

                        }
                    });
                    dialogTag = "MessageDialogFragment";

                }else{
                    // その他のエラー
                    dialog = SimpleDialogFragment.newInstance(
                            "",
                            getString(R.string.high_err_rq));
                    ((SimpleDialogFragment)dialog).setListener(new SimpleDialogFragment.OkListener() {
                        @Override
                        public void onOk() {
                        }
                    });

                    dialogTag = "SingleDialogFragment";
                }
                // The tag differs by dialog kind: "MessageDialogFragment" for the option dialog
                // and "SingleDialogFragment" for the simple one.
                showDialogWithTag(dialog, dialogTag);

                // UP mapion error count
                SharedPrefs.addToIntPref(SearchShopActivity.this, "mapionErrorCount", 1);
            }
            // The progress display is dismissed on both the success and failure paths, matching
            // showLoading in onPreExecute.
            dismissProgress();
        }

        @Override
        protected void onPreExecute() {
            // Runs before the background work, so the loading indicator is visible for the whole
            // request.
            showLoading();
        }

    }

    /**
     * Searches within the section passed to searchByKen, using the section's field list as shop
     * codes and its title as the kencode.
     */
    public class KenSearchTask extends BackgroundTask {

        private List<FormField> shops = null;

        @Override
        protected Integer doInBackground(Object arg0) {
            // The argument must be a ScreenConfig, as passed by searchByKen; any other type fails
            // at this cast.
            ScreenConfig kenSection = (ScreenConfig) arg0;

            List<String> shopCodes = kenSection.getFields();
            // Codes are joined with commas and no leading separator. For example, "A", "B", "C"
            // give "A,B,C", and an empty list gives an empty poi_code.
            StringBuffer sbShopCodes = new StringBuffer("");
            for (String shopCode : shopCodes) {
                if ("".equals(sbShopCodes.toString()) == false) {
                    sbShopCodes.append(",");
                }
                sbShopCodes.append(shopCode);
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("grp", "YOUR_GROUP_ID");
            params.put("vo", "mbml");
            params.put("xml", "1");
            params.put("dtm", "tky");
            params.put("pm", "100");
            params.put("srt", "poi_name_yomi");
            params.put("kind", "支店,出張所,代理店"); // 支店, 出張所, 代理店
            params.put("poi_code", sbShopCodes.toString());
            params.put("kencode", kenSection.getTitle());
            String result = HttpFetcher.fetchResponse("http://lbs.mapion.co.jp/map/uc/PoiAttr", params, false,
                    SearchShopActivity.this);

            if (result == null) {
                return 99;
            } else if ("".equals(result)) {
                return 98;
            } else {
                try {
                    // Parses with the false flag. As in HeadCharSearchTask, a parse exception
                    // leaves shops null and gives status 96.
                    shops = ShopListParser.parse(result, false);
                } catch (Exception e) {
                }
                if(shops == null) {
                    // 電文取得は成功だが、レスポンスのデータを解析できない
                    return 96;
                }else{
                    return 1;
                }
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            Integer res = (Integer) result;

            // The success and failure handling below match HeadCharSearchTask, including the error
            // counter updates and the dialog tags.
            if (1 == res.intValue()) {
                SearchShopActivity.this.shops = this.shops;
                showFragment(ShopSearchResultFragment.newInstance(), true);
                // reset mapion error count
                SharedPrefs.putIntPref(SearchShopActivity.this, "mapionErrorCount", 0);
            } else {
                DialogFragment dialog;
                String dialogTag;

                if(99 == res.intValue()
                        || 98 == res.intValue()){

                    // 通信エラー
                    dialog = OptionDialogFragment.newInstance(
                            getString(R.string.cmn_dlg_timeout_err_title),
                            getString(R.string.cmn_dlg_timeout_err_msg_1));
                    ((OptionDialogFragment)dialog).setListener(new OptionDialogFragment.OptionListener() {
                        @Override
                        public void onPositive() {
                        }

                        @Override
                        public void onNegative() {
                        }

                        @Override
                        public void onBack() {

                        }
                    });
                    dialogTag = "MessageDialogFragment";

                }else{
                    // その他のエラー
                    dialog = SimpleDialogFragment.newInstance(
                            "",
                            getString(R.string.high_err_rq));
                    ((SimpleDialogFragment)dialog).setListener(new SimpleDialogFragment.OkListener() {
                        @Override
                        public void onOk() {
                        }
                    });

                    dialogTag = "SingleDialogFragment";
                }
                showDialogWithTag(dialog, dialogTag);

                // Up mapion error count
                SharedPrefs.addToIntPref(SearchShopActivity.this, "mapionErrorCount", 1);
            }
            dismissProgress();
        }

        @Override
        protected void onPreExecute() {
            showLoading();
        }
    }

    /**
     * Searches a single area: the section's optional list supplies the shop codes, its required
     * list supplies the city codes, and the constructor supplies the kencode.
     */
    public class AreaSearchTask extends BackgroundTask {

        private List<FormField> shops = null;
        /**
         * Held because execute carries only the section.
         */
        private String kenCode;

        public AreaSearchTask(String kenCode) {
            this.kenCode = kenCode;
        }

        @Override
        protected Integer doInBackground(Object arg0) {
            ScreenConfig.Section areaSection = (ScreenConfig.Section) arg0;

            // Optional entries are joined into poi_code in the same way KenSearchTask joins its
            // fields.
            List<String> shopCodes = areaSection.getOptional();
            StringBuffer sbShopCodes = new StringBuffer("");
            for (String shopCode : shopCodes) {
                if ("".equals(sbShopCodes.toString()) == false) {
                    sbShopCodes.append(",");
                }
                sbShopCodes.append(shopCode);
            }

            // Required entries are joined with commas into citycode. For example, "13101" and
            // "13102" give "13101,13102".
            List<String> ctCodes = areaSection.getRequired();
            StringBuffer sbCtCodes = new StringBuffer("");
            for (String ctCode : ctCodes) {
                if ("".equals(sbCtCodes.toString()) == false) {
                    sbCtCodes.append(",");
                }
                sbCtCodes.append(ctCode);
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("grp", "YOUR_GROUP_ID");
            params.put("vo", "mbml");
            params.put("xml", "1");
            params.put("dtm", "tky");
            params.put("pm", "100");
            params.put("srt", "poi_name_yomi");
            params.put("kind", "支店,出張所,代理店"); // 支店, 出張所, 代理店
            params.put("poi_code", sbShopCodes.toString());
            params.put("kencode", kenCode);
            params.put("citycode", sbCtCodes.toString());

            String result = HttpFetcher.fetchResponse("http://lbs.mapion.co.jp/map/uc/PoiAttr", params, false,
                    SearchShopActivity.this);

            if (result == null) {
                return 99;
            } else if ("".equals(result)) {
                return 98;
            } else {
                try {
                    // A parse exception is swallowed here as well, so an unparsable body gives
                    // status 96.
                    shops = ShopListParser.parse(result, false);
                } catch (Exception e) {
                }
                if(shops == null) {
                    // 電文取得は成功だが、レスポンスのデータを解析できない
                    return 96;
                }else{
                    return 1;
                }
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            Integer res = (Integer) result;

            // On status 1 the activity's shops and the displayed fragment are replaced, as in the
            // other two tasks.
            if (1 == res.intValue()) {
                SearchShopActivity.this.shops = this.shops;
                showFragment(ShopSearchResultFragment.newInstance(), true);
                // reset mapion error count
                SharedPrefs.putIntPref(SearchShopActivity.this, "mapionErrorCount", 0);
            } else {
                DialogFragment dialog;
                String dialogTag;

                if(99 == res.intValue()
                        || 98 == res.intValue()){

                    // 通信エラー
                    dialog = OptionDialogFragment.newInstance(
                            getString(R.string.cmn_dlg_timeout_err_title),
                            getString(R.string.cmn_dlg_timeout_err_msg_1));
                    ((OptionDialogFragment)dialog).setListener(new OptionDialogFragment.OptionListener() {
                        @Override
                        public void onPositive() {
                        }

                        @Override
                        public void onNegative() {
                        }

                        @Override
                        public void onBack() {

                        }
                    });
                    dialogTag = "MessageDialogFragment";

                }else{
                    // その他のエラー
                    dialog = SimpleDialogFragment.newInstance(
                            "",
                            getString(R.string.high_err_rq));
                    ((SimpleDialogFragment)dialog).setListener(new SimpleDialogFragment.OkListener() {
                        @Override
                        public void onOk() {
                        }
                    });

                    dialogTag = "SingleDialogFragment";
                }
                showDialogWithTag(dialog, dialogTag);

                // UP mapion error count
                SharedPrefs.addToIntPref(SearchShopActivity.this, "mapionErrorCount", 1);
            }
            // As in the other tasks, this closes the loading display opened by onPreExecute.
            dismissProgress();
        }

        @Override
        protected void onPreExecute() {
            showLoading();
        }
    }
}
