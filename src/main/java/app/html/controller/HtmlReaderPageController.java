package app.html.controller;

import android.content.Context;
import android.text.TextUtils;

import app.params.AppLink;
import app.params.HtmlPageData;
import app.web.AppLinkUtils;
import app.web.SimpleWebViewReader;
import app.web.WebViewException;

import jp.co.dalsanor.page_3a.activity.BaseFragmentActivity;
import jp.co.dalsanor.page_3a.activity.SimpleNormalWebViewActivity;
import jp.co.solsanex.common.OpenAccountApplication;

public class HtmlReaderPageController implements PageController, SimpleWebViewReader.Listener {
    private SimpleWebViewReader renderer;
    private HtmlPageData pageData;
    private long lastClickTime;

    protected BaseFragmentActivity activity;


    public HtmlReaderPageController(BaseFragmentActivity activity, int resId) {
        renderer = new SimpleWebViewReader(activity, this, resId);
        this.activity = activity;

    }

    private int getUrlType(String url) {

        if (TextUtils.isEmpty(url)) {
            return 0;
        } else if (url.startsWith("app://")) {
            return 2;
        } else if (url.startsWith("https://")) {
            return 1;
        } else return 0;
    }

    @Override
    public BaseFragmentActivity.PermissionResultListener getPermissionCallback() {
        return new BaseFragmentActivity.PermissionResultListener() {
            @Override
            public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
            }
        };
    }


    @Override
    public void init(PageData data) {
        // data must be an HtmlPageData or the cast throws. Settings and WebView setup come before
        // the cache clear and the first load.
        this.pageData = (HtmlPageData) data;
        renderer.applySettings(pageData);
        renderer.setUpWebView();
        renderer.clearWebCache(pageData.clearCache);
        renderer.loadUrlWithProgress(pageData.url, false);
    }

    /**
     * Throws WebViewException for a null link, and a null className throws from the string switch.
     * Every handled command returns true, and any unknown command reloads the page url from the
     * start.
     */
    public boolean handleLink(AppLink linkData) {
        if (AppLinkUtils.isNull(linkData)) {
            throw new WebViewException("LinkData NullPointException : HTMLReaderPageController");
        }


        switch (linkData.className) {

            //---------------外部遷移---------------
            case "base.lb": // 外部ブラウザ
                AppLinkUtils.openExternal(linkData, activity);
                break;

            case "base.lp":
                AppLinkUtils.showWebViewDialog(linkData, activity);
                break;

            case "base.nw":
                String url = AppLinkUtils.getParamValue(linkData.params, "url");
                AppLinkUtils.startActivityWithUrl(activity, SimpleNormalWebViewActivity.class, url);
                break;

            // Reloads the page with progress only when a network is available; otherwise it ends
            // the loading state.
            case "base.lr":
                if (AppLinkUtils.isNetworkAvailable((Context) activity)) {
                    renderer.loadUrlWithProgress(pageData.url, true);
                } else {
                    renderer.finishLoad();
                }
                break;


            //---------------内部処理---------------
            case "base.js_exe": //JavaのデータをJSで処理
                AppLinkUtils.callJsFunction(linkData, renderer);
                break;

            case "base.get":
                AppLinkUtils.callJsWithKeys(linkData, ((OpenAccountApplication) activity.getApplication()).attributes, renderer);
                break;

            case "base.post":
                AppLinkUtils.putParams(linkData, ((OpenAccountApplication) activity.getApplication()).attributes);

                break;

            case "base.lr.post_in": // POSTデータのアプリ側保存
                AppLinkUtils.storeParamsAndLoad(linkData, renderer, activity);
                break;

            case "base.get_in": // 内部保存から取り出してJS実行
                AppLinkUtils.callJsWithSavedKey(linkData, renderer, activity);
                break;


            default:

                renderer.loadFromStart(pageData.url);
                break;
        }


        return true;
    }


    @Override
    public boolean onBackPressed(Object obj) {
        // Pops one fragment if the back stack has any, and returns true in every case, even when
        // nothing was popped.
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {

            activity.getSupportFragmentManager().popBackStack();
        }
        return true;
    }


    @Override
    public boolean shouldOverrideUrl(String url) {
        int urlType;
        long currentTimeMillis;

        urlType = getUrlType(url);
        // An empty URL, or one that is neither https nor app, is blocked outright.
        if (AppLinkUtils.intEquals(urlType, 0)) {
            return true;
        }
        currentTimeMillis = System.currentTimeMillis();
        if (Math.abs(currentTimeMillis - this.lastClickTime) < 1000 && AppLinkUtils.intEquals(urlType, 2)) {
            return true;
        }
        boolean cond = AppLinkUtils.intEquals(urlType, 1);
        // An https link with no network stops the load indicator and is blocked.
        if (cond && !AppLinkUtils.isNetworkAvailable((Context) activity)) {
            renderer.finishLoad();
            return true;
        }
        // Both https and app links reach this line, so an app link within a second after an https
        // navigation is also dropped.
        this.lastClickTime = currentTimeMillis;
        if (AppLinkUtils.intEquals(urlType, 2)) {
            // Only a page of the allowed list sends commands.
            if (!renderer.isPageAllowed()) {
                return true;
            }
            return handleLink(AppLinkUtils.parseAppLink(url));
        }
        return false;
    }

    @Override
    public boolean onPageDone() {
        return false;
    }

    @Override
    public void release() {
        // After this the renderer is null, so no other method here may run, and pageData must
        // already be set by init.
        renderer.clearWebCache(pageData.clearCacheOnRelease);
        renderer = null;

    }

    @Override
    public void onJsMatched() {
        activity.getWindow().clearFlags(1024);
    }


}
