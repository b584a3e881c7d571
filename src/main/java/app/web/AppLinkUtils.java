package app.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.ReservedNames;
import app.dialog2.AlertDialogFragment;
import app.dialog2.WebDialogFragment;
import app.params.AppLink;
import jp.co.dalsanor.page_3a.activity.BaseFragmentActivity;
import jp.co.dalsanor.page_3a.activity.SimpleSAWebViewActivity;
import jp.co.solsanex.common.activity.TopActivity;
import jp.co.solsanex.openaccount.R;

/**
 * app:// リンクの解析と、リンクに応じた処理を行うユーティリティです。
 */
public class AppLinkUtils {
    private static Date lastActiveTime;
    public static AppLink parseAppLink(String link) {

        if (!TextUtils.isEmpty(link) && link.startsWith("app://")) {
            return parseLinkWithScheme(link, "app://", true);

        } else {
            return null;
        }
    }

    private static AppLink parseLinkWithScheme(String link, String scheme, boolean requireClass) {

        String trimmed = link.replaceFirst(scheme, "");
        String[] schemeParts = trimmed.split("\\?",2);

        if (!containsInt(new int[]{1,2}, schemeParts.length)) return null;

        if (TextUtils.isEmpty(schemeParts[0])) return null;

        if (requireClass && !startsWithAny(schemeParts[0],ReservedNames.CLASS_NAMES)) return null;

        AppLink resLink = new AppLink();
        resLink.scheme = scheme;
        ArrayList<String> resMethods = new ArrayList<>();
        resLink.methods = resMethods;
        ArrayList<AppLink.Param> resParams = new ArrayList<>();
        resLink.params = resParams;

        String[] urlParts = schemeParts[0].split("/");

        if (urlParts.length == 1) {

            resLink.className = urlParts[0];

        } else {

            for (String part : urlParts) {

                // 予約名で始まる部分はクラス名、それ以外はメソッド名
                if (startsWithAny(part, ReservedNames.CLASS_NAMES)) {
                    resLink.className = part;

                } else {
                    resMethods.add(part);
                }
            }
        }

        // クエリが無ければ解析終了
        if (AppLinkUtils.intEquals(schemeParts.length, 1)) return resLink;

        for (String paramStr : schemeParts[1].split("&")) {

            AppLink.Param param = new AppLink.Param();
            String[] keyVal = paramStr.split("=");

            if (!TextUtils.isEmpty(paramStr)) {

                if (AppLinkUtils.intEquals(keyVal.length,1)) {
                    param.key = keyVal[0];
                    param.value = "";
                } else {
                    param.key = keyVal[0];
                    param.value = keyVal[1];
                }
                resParams.add(param);
            }
        }
        return resLink;
    }
    public static String getParamValue(List<AppLink.Param> params, String key) {
        if (!isNull(params))
            for (AppLink.Param p : params) {
                if (p.key.equals(key))
                    return p.value;
            }
        return "";
    }

    public static void callJsFunction(AppLink link, SimpleWebViewReader webView) {
        int methodSize = link.methods.size();

        // メソッドが1つのときだけ呼び出す
        if (methodSize == 1)
            webView.loadUrl("javascript:" + link.methods.get(0)+"();");
    }

    public static void callJsWithSavedKey(AppLink link, SimpleWebViewReader webView, Context appCtx) {
        String jsArg   = getParamValue(link.params, "key");
        StringBuilder scriptBase = new StringBuilder("javascript:");
        scriptBase.append(link.methods.get(0)).append("(");
        StringBuilder json = new StringBuilder("{");
        json.append(JSONObject.quote(jsArg)).append(":");

        // Storage key
        String keyResult = PrefsHelper.readPref(appCtx, appCtx.getString(R.string.shared_key_name), jsArg);
        if (!TextUtils.isEmpty(keyResult)) {
            json.append(JSONObject.quote(keyResult));
        }else {
            json.append("\"\"");
        }
        json.append("}");
        webView.loadUrl(scriptBase.append(toJsStringLiteral(json.toString())).append(");").toString());
    }

    private static String toJsStringLiteral(String text) {
        return JSONObject.quote(text).replace("'", "\\u0027").replace("%", "\\u0025");
    }
    public static void putParams(AppLink link, HashMap paramMap) {
        for (AppLink.Param p : link.params) {

            // Clear value for existing same key
            if (paramMap.containsKey(p.key)) {
                paramMap.remove(p.key);
                paramMap.put(p.key,p.value);
            }else {
                paramMap.put(p.key,p.value);
            }
        }
    }
    public static void callJsWithKeys(AppLink link, HashMap params, SimpleWebViewReader webView) {
        String jsArg = getParamValue(link.params,"keys");
        StringBuilder scriptBase = new StringBuilder("javascript:");
        String[] keys = jsArg.split(",");
        scriptBase.append(link.methods.get(0)).append("(");
        StringBuilder json = new StringBuilder("{");

        int i = 0;
        for (String key : keys) {
            if (!intEquals(0,i)) {
                json.append(", ");
            }
            json.append(JSONObject.quote(key)).append(":");
            String value = (String)params.get(key);
            if (!TextUtils.isEmpty(value)) {
                json.append(JSONObject.quote(value));
            }else {
                json.append("\"\"");
            }
            i++;
        }

        json.append("}");
        scriptBase.append(toJsStringLiteral(json.toString())).append(");");
        webView.loadUrl(scriptBase.toString());
    }

    public static void dispatchToSaActivity(AppLink link, BaseFragmentActivity activity) {
        if (activity instanceof SimpleSAWebViewActivity) {
            SimpleSAWebViewActivity act = ((SimpleSAWebViewActivity)activity);
            act.requestCardCheck(link);
        }
    }
  public static void dispatchSaBack(BaseFragmentActivity activity) {
        if (activity instanceof SimpleSAWebViewActivity) {
            SimpleSAWebViewActivity act = ((SimpleSAWebViewActivity)activity);
            act.requestStoreReview();
        }
    }

    public static void startActivityWithUrl(BaseFragmentActivity from, Class to, String url) {
        Intent intent = new Intent(from, to);
        intent.putExtra("n_web_view_fp_url", url);
        from.startActivity(intent);
        from.overridePendingTransition(0, 0);
    }

    public static boolean isSessionExpired() {
        if (lastActiveTime != null) {
            long diff = (new Date()).getTime() - lastActiveTime.getTime();
            if (1000 * 60 * 30 <= diff) { // 30 minutes
                lastActiveTime = null;
                return true;
            }else {
                lastActiveTime = null;
                return diff < 0;
            }
        }
        return false;
    }

    public static boolean intEquals(int l,int r) {
        return l == r;
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network server = cm.getActiveNetwork();
        NetworkCapabilities caps = cm.getNetworkCapabilities(server);
        return caps != null
                && caps.hasCapability(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D);
    }

    public static boolean isNull(Object obj) {
        return obj == null;
    }

    public static boolean startsWithAny(String baseStr, String[] condition) {
        for (String cnf : condition) {
            if (baseStr.startsWith(cnf)) return true;
        }
        return false;
    }

    public static boolean containsInt(int[] targets,int base) {
            for (int tgt : targets) {
                if (tgt == base) return true;
            }
        return false;
    }

    public static Map buildBasicAuthHeaders(String user, String pswd, boolean isEnabled) {
        if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(pswd) && isEnabled) {
            String base64 = new String(Base64.encode((user + ":" + pswd).getBytes(),Base64.NO_WRAP));
            Map resMap = new HashMap<String, String>();
            resMap.put("Authorization", "Basic " + base64);
            return resMap;
        }else {
            return null;
        }
    }

    public static void touchSessionTime() {
        lastActiveTime = new Date();
    }

    public static void storeParamsAndLoad(AppLink link, SimpleWebViewReader webView, Context appCtx) {
        // 最後尾の遷移URLを優先
        Collections.reverse(link.params);

        String loadUrl = null;
        for (AppLink.Param p : link.params) {
            if (p.key.equals("url")) {
                if (loadUrl == null) loadUrl = p.value;
                continue;
            }
            PrefsHelper.writePref(appCtx, appCtx.getString(R.string.shared_key_name), p.key, p.value);
        }
        if (loadUrl != null) webView.loadFromStart(loadUrl);
    }

    public static void openExternal(AppLink link, BaseFragmentActivity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getParamValue(link.params,"url"))));

        }catch(ActivityNotFoundException e) {
            final AlertDialogFragment dialog = AlertDialogFragment.createAlert(
                    "", activity.getString(R.string.lb_err_msg),activity.getString(R.string.lb_p_btn)
            );
            dialog.setOkListener(new AlertDialogFragment.OkListener() {
                @Override
                public void onOk() {
                    dialog.dismiss();
                }
            });
            activity.showFragment(dialog, "SimpleDialogFragment");
        }
    }

    public static void finishActivity(BaseFragmentActivity activity) {
        activity.finish();
    }

    public static void forwardMynumberCheck(AppLink link, BaseFragmentActivity activity) {
        if (activity instanceof SimpleSAWebViewActivity) {
            SimpleSAWebViewActivity act = ((SimpleSAWebViewActivity)activity);
            act.startMynumberCheck(link);
        }
    }

    public static void openTopActivity(BaseFragmentActivity activity) {
        Intent startIntent = new Intent(activity, TopActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(startIntent);
    }

    public static void showWebViewDialog(AppLink link, BaseFragmentActivity activity) {
        activity.showFragment(WebDialogFragment.createWithUrl(getParamValue(link.params, "url")), "WebViewDialogFragment");
    }

    public static void forwardAuthRequest(AppLink link, BaseFragmentActivity activity) {
        if (activity instanceof SimpleSAWebViewActivity) {
            SimpleSAWebViewActivity act = ((SimpleSAWebViewActivity)activity);
            act.sendAuthRequest(link);
        }
    }

    public static void forwardCustomerInfoRequest(AppLink link, BaseFragmentActivity activity) {
        if (activity instanceof SimpleSAWebViewActivity) {
            SimpleSAWebViewActivity act = ((SimpleSAWebViewActivity)activity);
            act.sendCustomerInfoRequest(link);
        }
    }

    public static void forwardTransferRequest(AppLink link, BaseFragmentActivity activity) {
        if (activity instanceof SimpleSAWebViewActivity) {
            SimpleSAWebViewActivity act = ((SimpleSAWebViewActivity)activity);
            act.sendTransferRequest(link);
        }
    }

    public static void forwardCompletion(AppLink link, BaseFragmentActivity activity) {
        if (activity instanceof SimpleSAWebViewActivity) {
            SimpleSAWebViewActivity act = ((SimpleSAWebViewActivity)activity);
            act.notifyCompletion(link);
        }
    }

    public static void forwardCameraGuide(AppLink link, BaseFragmentActivity activity) {
        if (activity instanceof SimpleSAWebViewActivity) {
            SimpleSAWebViewActivity act = ((SimpleSAWebViewActivity)activity);
            act.startCameraGuide(link);
        }
    }
}
