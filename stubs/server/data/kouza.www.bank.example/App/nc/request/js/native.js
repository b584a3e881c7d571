/* Stand-in for the change web app's bridge script. The app (SimpleSAWebViewActivity, HtmlPageData.startUrl) adds it to the
   page once the page has loaded and polls checkNative() until it answers "OK"; until then the app keeps its progress view up. */
function checkNative() {
    return "OK";
}
