/*
 * Page data holding a URL, title, message and WebView cache options, defaulting to LOAD_NO_CACHE
 * with no clearing.
 */
package app.params;

import android.webkit.WebSettings;

import app.html.controller.PageData;

public class PageParams extends PageData {
    public String url;
    public String title;
    public String message;
    public int cacheMode = WebSettings.LOAD_NO_CACHE;
    public boolean clearCache = false;
    public boolean clearHistory = false;
}
