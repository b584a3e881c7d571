package app.openaccount.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.account.form.FormFieldGroups;
import app.document.model.DocumentSession;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

public class CardTypeFragment3 extends Fragment {

    /**
     * Base page that buildUrl extends with a credit_card query; its host also decides which HTTP
     * auth challenges receive credentials.
     */
    private static final String HOST_URL = "https://kouza.openaccount.example/test/index.html";

    /**
     * Set from BaseActivity.getSession() in onCreateView, before the WebView starts loading, so
     * the client callbacks and buildUrl can rely on it.
     */
    private DocumentSession applyConfig = null;

    private OpenAccountActivity activity = null;

    // 種別選択画面用Webビュー
    private WebView webView = null;

    private RelativeLayout networkErrorLayout = null;
    private RelativeLayout responseErrorLayout = null;

    // 08,09,10のカード種別を選択可能な場合true
    private boolean isEligible = false;

    // 11,12以外のカード種別を選択可能な場合true
    private boolean creditCardMode = false;

    // WebViewのロード失敗有無
    private boolean loadFailed = false;

    // ダブルタップで二重遷移しないためのロック状態
    private boolean clickLocked = false;

    // 最終画面遷移時刻
    private long lastNavigationTime = 0L;

    public static Fragment newInstance() {
        // フラグメント作成
        CardTypeFragment3 frag = new CardTypeFragment3();
        // 引数を作成
        Bundle args = new Bundle();
        // 引数をフラグメントにセット
        frag.setArguments(args);
        return frag;
    }

    /**
     * 選択された種別が選択可能なカード種別かをチェック
     *
     * @param cardType カード種別
     * @return 選択可能かどうか
     */
    private boolean isCardTypeSelectable(String cardType) {
        // The checks use String.contains on comma-joined text, so a type passes when its text
        // occurs within the list.
        if(!"01,02,03,04,06,07,08,09,10,11,12,13,14,15,16,17,18".contains(cardType)) {
            return false;
        }
        if("08,09,10".contains(cardType) && !isEligible) {
            return false;
        }
        // For example, with job "13" buildUrl leaves creditCardMode false, so "11" returns true
        // but "01" returns false; in every other case creditCardMode is true and any type that
        // passes the first two checks is accepted.
        return "11,12".contains(cardType) || creditCardMode;
    }

    /**
     * 二重タップ判定
     *
     * @return 連打ではない
     */
    private boolean tryAcquireClick() {
        // ロック中の場合
        if (clickLocked) {
            return false;
        }
        // ロック
        clickLocked = true;
        // アンロックを予約
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        }, 500L);
        return true;
    }

    /**
     * WebClientカスタム
     */
    private class CardTypeWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // The progress shown by onCreateView or the reload listener is dismissed here whether
            // or not the load succeeded.
            activity.dismissProgress();
            if (loadFailed) {
                // ロード失敗時
                webView.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.VISIBLE);
            } else {
                webView.setVisibility(View.VISIBLE);
                networkErrorLayout.setVisibility(View.GONE);
            }
            responseErrorLayout.setVisibility(View.GONE);
            // Reset so that the next load, for example after a reload, does not inherit the
            // previous failure.
            loadFailed = false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // サブリソースのエラーは無視
            if (request.isForMainFrame()) {
                // Only main-frame errors mark the load as failed, so a missing image or script
                // still lets the page be shown.
                loadFailed = true;
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Credentials are supplied only when the challenge comes from HOST_URL's host; a
            // challenge from any other host, or with a null host, is cancelled.
            if (host != null && host.equals(Uri.parse(HOST_URL).getHost())) {
                handler.proceed("YOUR_AUTH_USER", "YOUR_AUTH_PASSWORD");
            } else {
                handler.cancel();
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // サブリソースのエラーは無視
            if (request.isForMainFrame()) {
                loadFailed = true;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // 画面遷移の二重タップ防止
            long now = System.currentTimeMillis();
            // The timestamp is refreshed even for ignored requests, so requests arriving less than
            // 100 ms apart keep being dropped. Returning true here and on every other path means
            // the WebView never loads a URL itself.
            if (Math.abs(lastNavigationTime - now) < 100L) {
                // 100ms以内の連続遷移は無視
                lastNavigationTime = System.currentTimeMillis();
                return true;
            }
            lastNavigationTime = System.currentTimeMillis();

            if (request.getUrl().toString().startsWith("app://card-type?")) {
                // カード種別選択

                String cardType = request.getUrl().getQueryParameter("cctype"); // 選択されたカード種別
                // Apply type and job decide below whether the extra id1-14 field group is added to
                // the session.
                String applyType = applyConfig.getFormValue("conf_applyType"); // 申込種別
                String job = applyConfig.getFormValue("job"); // 職業

                if(isCardTypeSelectable(cardType)) {
                    // 画面遷移
                    applyConfig.putFormValue("card_sel_type", cardType);
                    if("entry_work".equals(applyType) && ("11".equals(job) || "14".equals(job))){
                        // 職業が11または14の場合、id1-14の項目を追加
                        FormFieldGroups.addFieldsForId(applyConfig, "id1-14");
                    }

                    // The form value is stored before the fragment change so that the next screen
                    // can read it from the session.
                    activity.showFragmentWithTag(NextScreenFragment.newInstance(), NextScreenFragment.class.getName(), true);
                    return true;
                }
            } else if (request.getUrl().toString().startsWith("app://base.lb?")) {
                // リンク表示リクエスト
                String url = request.getUrl().getQueryParameter("url");
                if ((url != null) && (!url.isEmpty())) {
                    // The link is handed to the activity; a missing or empty url falls through to
                    // the response error layout below.
                    activity.showLink(url);
                    return true;
                }
            } else {
                // その他のURLは無視
                return true;
            }
            // Reached when a card type fails isCardTypeSelectable or a link request carries no
            // url. The page is hidden and the response error layout is shown instead.
            webView.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.GONE);
            responseErrorLayout.setVisibility(View.VISIBLE);
            return true;
        }
    }

    /**
     * Shared by the header reload button and the reload text inside the network error layout.
     */
    private View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!tryAcquireClick()) {
                // ダブルタップ扱い
                return;
            }

            activity.showLoading();

            // Rebuilding the URL also recomputes isEligible and creditCardMode from the current
            // session values.
            String appDir = buildUrl();

            webView.loadUrl(appDir);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the session directly. The entry_work branches give screen 4-3 for a special
        // company and 2-3 otherwise; any other apply type, including null, gives 1-2.
        DocumentSession applyConfig = BaseActivity.getSession();

        String applyType = applyConfig.getFormValue("conf_applyType");
        Bundle params = new Bundle();

        String screenId;
        if ("entry_work".equals(applyType)) {
            if (((BaseActivity) getActivity()).isSpecialCompany(applyConfig)) {
                params.putString("screen_type", "04");
                screenId = "4-3";
            } else {
                params.putString("screen_type", "02");
                screenId = "2-3";
            }
        } else {
            params.putString("screen_type", "01");
            screenId = "1-2";
        }

        params.putString("screen_id", screenId);
        params.putString("screen_name", "カードタイプ選択画面");
        AnalyticsHelper.logScreenView(params);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        applyConfig = BaseActivity.getSession();
        activity = (OpenAccountActivity) getActivity();

        // UI構築
        View rt = inflater.inflate(R.layout.frg_input_share_card_type_web_view, container, false);
        webView = rt.findViewById(R.id.webView);
        networkErrorLayout = rt.findViewById(R.id.lytNetworkError);
        responseErrorLayout = rt.findViewById(R.id.lytResponseError);

        // キャッシュクリア
        webView.clearCache(true);
        // With no cache mode set, every load, including reloads, is fetched from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearHistory();

        // 各種設定
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(100);
        // The long press is consumed, which suppresses the WebView's default long-press handling.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);

        webView.setWebViewClient(new CardTypeWebViewClient());

        String appDir = buildUrl();

        // The load starts before showLoading; onPageFinished dismisses the progress when the page
        // ends.
        webView.loadUrl(appDir);

        // ローディング表示
        activity.showLoading();

        return rt;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ヘッダータイトル
        ((TextView) activity.findViewById(R.id.txtHeadTitle)).setText(R.string.head_title_ID_112_2);
        // 再読み込みボタン
        ((Button) activity.findViewById(R.id.btnHeadReload)).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.btnHeadReload).setOnClickListener(reloadClickListener);
        networkErrorLayout.findViewById(R.id.txtReload).setOnClickListener(reloadClickListener);
        // Records this screen's class name in the activity's history.
        activity.pushHistory(CardTypeFragment3.class.getName());
    }

    /**
     * Webで使うパラメータ設定
     * @return URL
     */
    private String buildUrl() {
        // Both flags are reset on every call, so the defaults allow every type except 08, 09 and
        // 10.
        isEligible = false;
        creditCardMode = true;

        String job = applyConfig.getFormValue("job"); // 職業
        boolean over25 = ((BaseActivity) getActivity()).isAgeBelow(25);

        //クレジットカード申し込み考慮
        String CreditCard = "?credit_card=1";

        // Jobs 13 and 15 give credit_card=0 and turn creditCardMode off, which limits the
        // selection to 11 and 12.
        if("13".equals(job) || "15".equals(job)) {
            creditCardMode = false;

            CreditCard = "?credit_card=0";
        } else if(over25 || "11".equals(job) || "12".equals(job)) {
            CreditCard = "?credit_card=2";
        } else if("10".equals(job)) {
            // 職業詳細取得
            String jobDetail = applyConfig.getFormValue("job_detail");
            if("K".equals(jobDetail) || "L".equals(jobDetail) || "M".equals(jobDetail) || "N".equals(jobDetail) || "D".equals(jobDetail)) {
                // 年収取得
                String annualIncome = applyConfig.getFormValue("annual_income");
                // annual_income must be a numeric string here, because Integer.valueOf throws
                // NumberFormatException otherwise.
                int income = Integer.valueOf(annualIncome).intValue();
                // For example, income "499" gives credit_card=2 and leaves isEligible false, while
                // "500" keeps credit_card=1 and sets isEligible.
                if(income <= 499) {
                    CreditCard = "?credit_card=2";
                } else {
                    isEligible = true;
                }
            } else {
                isEligible = true;
            }
        } else {
            isEligible = true;
        }

        String hostURL = HOST_URL;
        // For example, job "13" yields HOST_URL followed by "?credit_card=0".
        String appDir = hostURL + CreditCard;

        return appDir;
    }

}
