/*
 * Holds per-page WebView options as public fields that callers set directly. String options
 * default to empty, while url and allowedUrls start as null.
 */
package app.params;

import android.webkit.WebSettings;

import app.html.controller.PageData;

import java.util.List;

/**
 * Settings for a page shown through HtmlReaderPageController and SimpleWebViewReader.
 */
public class HtmlPageData extends PageData {
    public String url;
    public List<String> allowedUrls;
    public String startUrl = "";
    public String jsCheckScript = "";
    public String jsExpectedResult = "";
    public String finishUrl = "";
    public String authUser = "";
    public String authPassword = "";
    /**
     * With this default, pages load without the cache unless a caller picks another WebSettings
     * mode.
     */
    public int cacheMode = WebSettings.LOAD_NO_CACHE;
    public boolean clearCache = false;
    public boolean clearCacheOnRelease = false;
    public boolean debugEnabled = false;
    public boolean domStorageEnabled = false;
    public boolean mediaGestureRequired = true;
}
