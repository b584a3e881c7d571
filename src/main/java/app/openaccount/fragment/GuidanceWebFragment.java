/*
 * Shows one of two bundled HTML guidance pages in a WebView, chosen by the integer key that
 * newInstance stores in the fragment arguments. onResume logs a screen view for the chosen page,
 * and onStart fills the shared header and loads that page. Both read the same key, so key 1
 * selects the first page and any other value selects the second. Links tapped inside the page
 * never navigate the WebView: GuidanceWebViewClient hands each URL to the activity's showLink.
 */
package app.openaccount.fragment;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;

public class GuidanceWebFragment extends Fragment {

  // アクティビティ
  private BaseActivity activity = null;

  /**
   * @return インスタンス
   */
  public static Fragment newInstance(int screenGTransKey) {
    // The key is only ever read back from the arguments, so instances must come from here. One
    // built with the bare constructor has null arguments, and onResume and onStart would throw.
    Fragment fragment = new GuidanceWebFragment();
    Bundle args = new Bundle();
    args.putInt("screenGTransKey", screenGTransKey);
    fragment.setArguments(args);

    return fragment;
  }

  // 画面表示ログ送信
  @Override
  public void onResume() {
    super.onResume();

    // A missing key reads as 1. Any other value, for example 2, takes the else branch, so the
    // logged screen always matches the page onStart loads.
    int screenGTransKey = getArguments().getInt("screenGTransKey", 1);

    // A fresh bundle is built on every resume, so coming back to this screen logs another view.
    Bundle bundle = new Bundle();
    bundle.putString("screen_type", "00");
    if (1 == screenGTransKey) {
        bundle.putString("screen_id", "0-4_1");
        bundle.putString("screen_name", "\u30ac\u30a4\u30c0\u30f3\u30b9\u672c\u30b5\u30fc\u30d3\u30b9\u306b\u95a2\u3057\u3066");
    } else {
        bundle.putString("screen_id", "0-4_2");
        bundle.putString("screen_name", "\u30ac\u30a4\u30c0\u30f3\u30b9\u672c\u4eba\u78ba\u8a8d\u66f8\u985e\u64ae\u5f71\u6642\u306e\u6ce8\u610f\u70b9");
    }
    AnalyticsHelper.logScreenView(bundle);
  }

  // 画面初期化
  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public void onStart() {
    super.onStart();

    int screenGTransKey = getArguments().getInt("screenGTransKey", 1);

    // アクティビティ取得
    activity = (BaseActivity) getActivity();

    // 画面回転設定
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    // The header views and the WebView are all found through the activity. By onStart the
    // fragment's inflated layout is attached, so its views are reachable this way too.
    ImageView imgBasePicture = (ImageView) activity.findViewById(R.id.imgHeadBkg);
    imgBasePicture.setImageResource(R.drawable.head_bg);

    // 戻るボタン表示
    activity.findViewById(R.id.btnHeadBack).setVisibility(View.VISIBLE);

    // タイトル表示
    TextView txtHeadTitle = (TextView) activity.findViewById(R.id.txtHeadTitle);
    txtHeadTitle.setVisibility(View.VISIBLE);
    String filePath;
    if (1 == screenGTransKey) {
      txtHeadTitle.setText(R.string.head_title_ID_04_1);
      // ガイダンス（本サービスに関して）読み込み
      filePath = "file:///android_asset/guidance/0-4_1.html";
    } else {
      txtHeadTitle.setText(R.string.head_title_ID_04_2);
      // ガイダンス（本人確認）読み込み
      filePath = "file:///android_asset/guidance/0-4_2.html";
    }

    WebView webGuidance = (WebView) activity.findViewById(R.id.webGuidance);
    // JavaScript is enabled for the bundled page, and the cache is bypassed. All of this setup and
    // the page load run again on every onStart.
    webGuidance.getSettings().setJavaScriptEnabled(true);
    webGuidance.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    webGuidance.setWebChromeClient(new WebChromeClient());
    // Installing this client routes every link tap to the activity instead of loading it in the
    // guidance WebView.
    webGuidance.setWebViewClient(new GuidanceWebViewClient());
    webGuidance.loadUrl(filePath);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // レイアウト適用
    return inflater.inflate(R.layout.frg_home_guidance, container, false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * ガイダンス画面でのWebViewClient
   *
   */
  public class GuidanceWebViewClient extends WebViewClient {
    /*
     * (非 Javadoc)
     *
     * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView,
     * android.webkit.WebResourceRequest)
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      // activity is assigned in onStart() before loadUrl, so it is set by the time any link is followed.
      activity.showLink(request.getUrl().toString());
      // Returning true marks the load as handled, so the WebView keeps showing the guidance page
      // while the URL goes to showLink.
      return true;
    }

    /*
     * (非 Javadoc)
     *
     * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView,
     * java.lang.String)
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Older platform versions call this String overload, and newer ones call the
      // WebResourceRequest overload. Both hand the URL over the same way.
      activity.showLink(url);
      return true;
    }
  }
}
