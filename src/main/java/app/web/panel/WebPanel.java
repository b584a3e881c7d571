/*
 * Drives one WebView and optional header views of an activity through Step screens. showScreen
 * stores the step, resolves its title from a string resource chosen by step and type, loads the
 * step's URL, and sets the title text and the visibility of the action, notice and banner views.
 * Link navigations are cancelled and reported to PanelCallback.onLinkClick, and tapping the action
 * view reports the current URL to onBackClick. Scripts from queueScript wait for the next
 * onPageFinished, run in order and are cleared, and the task set through setProgressListener is
 * started there too.
 */
package app.web.panel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.core.open.account.web.FormDefinitions.Step;
import app.web.BackgroundTask;
import jp.co.solsanex.openaccount.R;

@SuppressLint("SetJavaScriptEnabled")
public class WebPanel {

	private Activity activity = null;

	private WebView webView = null;
	private ImageView iconView = null;
	private TextView titleView = null;
	private TextView actionView = null;
	private TextView noticeView = null;

	private RelativeLayout bannerLayout = null;
	private ImageView bannerIcon = null;

	private PanelCallback listener = null;
	private Step screen = null;

	/**
	 * Scripts waiting for the next page load; filled by queueScript and emptied after each
	 * onPageFinished.
	 */
	private List<String> pendingScripts = new ArrayList<String>();
	private BackgroundTask progressListener = null;

	static {
		WebPanel.class.toString();
	}


	public interface PanelCallback {
		void onBackClick(String result);
		void onLinkClick(String result);
	}


	/**
	 * Ids of 0 or less, other than webViewId, skip the lookup and leave that view null; showScreen
	 * checks each view for null before using it.
	 */
	public WebPanel(Activity activity, int webViewId, int iconViewId, int titleViewId, int actionViewId, int noticeViewId, int bannerLayoutId, int bannerIconId) {
		this.activity = activity;

		webView = (WebView) this.activity.findViewById(webViewId);

		// Fixes text zoom at 100 percent so page text does not scale with the system font size
		// setting.
		webView.getSettings().setTextZoom(100);

		if (webView!=null) {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebPageClient());
			webView.setWebChromeClient(new WebChromeClient());

			WebView.setWebContentsDebuggingEnabled(false);
		}

		if (iconViewId>0) {
			iconView = (ImageView) this.activity.findViewById(iconViewId);
		}

		if (titleViewId>0) {
			titleView = (TextView) this.activity.findViewById(titleViewId);
		}

		if (actionViewId>0) {
			actionView = (TextView) this.activity.findViewById(actionViewId);

			// Tapping the action view hands the currently loaded URL to onBackClick; nothing
			// happens without a listener.
			actionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener!=null && webView!=null) {
						listener.onBackClick(webView.getUrl());
					}
				}
			});
		}

		if (noticeViewId>0) {
			noticeView = (TextView) this.activity.findViewById(noticeViewId);
		}

		if (bannerLayoutId > 0) {
			bannerLayout = (RelativeLayout) this.activity.findViewById(bannerLayoutId);
		}
		if (bannerIconId > 0) {
			bannerIcon = (ImageView) this.activity.findViewById(bannerIconId);
		}
	}


	public Step getScreen() {
		return this.screen;
	}


	public void setProgressListener(BackgroundTask task) {
		this.progressListener = task;
	}


	public void setListener(PanelCallback listener) {
		this.listener = listener;
	}


	public void showScreen(Step screen, int type) {
		this.screen = screen;
		showScreen(screen, getTitle(screen, type));
	}


	protected class WebPageClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Runs queued scripts only once the page has loaded, then starts the progress task and
			// empties the queue, so each queued script runs on one page only.
			for (String script : pendingScripts) {
				webView.loadUrl("javascript:" + script);
			}

			if (progressListener!=null) {
				progressListener.execute("");
			}
			pendingScripts.clear();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			if (listener!=null) {
				listener.onLinkClick(request.getUrl().toString());
			}

			// Returning true cancels the WebView's own navigation and leaves the link to the
			// listener; this overload serves newer API levels, the String overload below older
			// ones.
			return true;
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (listener!=null) {
				listener.onLinkClick(url);
			}

			return true;
		}
	}









	private void showScreen(Step screen, String title) {
		if (webView!=null) {
			webView.loadUrl(screen.getUrl());
		}

		if (iconView!=null) {
			iconView.setVisibility(screen.isTitleHidden() ? View.VISIBLE : View.VISIBLE);
		}

		if (titleView !=null) {
			// A step with a hidden title shows empty title text rather than hiding the view.
			titleView.setText(screen.isTitleHidden() ? "" : title);
		}

		if (actionView !=null) {
			if (screen.isActionVisible()) {
				actionView.setVisibility(View.VISIBLE);
			} else {
				actionView.setVisibility(View.INVISIBLE);
			}
		}

		if (noticeView != null) {
			// The notice appears only on step ID_5_16.
			if (screen == Step.ID_5_16) {
				noticeView.setVisibility(View.VISIBLE);
			} else {
				noticeView.setVisibility(View.INVISIBLE);
			}
		}

		if (bannerLayout != null) {
			if (screen.isBannerVisible()) {
				bannerLayout.setVisibility(View.VISIBLE);
				if (bannerIcon != null) {
					bannerIcon.setImageResource(screen.getBannerIconRes());
				}
			} else {
				bannerLayout.setVisibility(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A);
			}
		}

	}



	/**
	 * Type 0 maps each listed step to its own title, while a non-zero type gives a title only for
	 * type 1 on ID_5_6, using the _2 variant. Otherwise resource stays 0 and the result is empty,
	 * as for type 2 on ID_5_6.
	 */
	private String getTitle(Step state, int type) {
		int resource = 0;

		if (type != 0) {
			if (type == 1 && Step.ID_5_6 == state) {
				resource = R.string.head_title_ID_5_6_2;
			}
		}
		else {
			if (Step.ID_0_6 == state) {
				resource = R.string.head_title_ID_0_6;
			}
			else if (Step.ID_5_1 == state) {
				resource = R.string.head_title_ID_5_1;
			}
			else if (Step.ID_5_2 == state) {
				resource = R.string.head_title_ID_5_2;
			}
			else if (Step.ID_5_3 == state) {
				resource = R.string.head_title_ID_5_3;
			}
			else if (Step.ID_5_4 == state) {
				resource = R.string.head_title_ID_5_4;
			}
			else if (Step.ID_5_5 == state) {
				resource = R.string.head_title_ID_5_5;
			}
			else if (Step.ID_5_6 == state) {
				resource = R.string.head_title_ID_5_6_1;
			}
			else if (Step.ID_5_7 == state) {
				resource = R.string.head_title_ID_5_7_1;
			}
			else if (Step.ID_5_8 == state) {
				resource = R.string.head_title_ID_5_8;
			}
			else if (Step.ID_5_11 == state) {
				resource = R.string.head_title_ID_5_11;
			}
			else if (Step.ID_5_14 == state) {
				resource = R.string.head_title_ID_5_14;
			}
			else if (Step.ID_5_15 == state) {
				resource = R.string.head_title_ID_5_15;
			}
			else if (Step.ID_5_16 == state) {
				resource = R.string.head_title_ID_5_16;
			}
			else if (Step.ID_5_17 == state) {
				resource = R.string.head_title_ID_5_17;
			}
			else if (Step.ID_5_20 == state) {
				resource = R.string.head_title_ID_5_20;
			}
		}

		return (resource!=0) ? activity.getString(resource) : "";
	}




	/**
	 * Defers the call to the next page load; loadScript runs it on the page already showing.
	 */
	public void queueScript(String function, String... params) {
		String script = buildScript(function, params, true);

		pendingScripts.add(script);
	}


	public void loadScript(String function, String... params) {
		String script = buildScript(function, params, true);
		webView.loadUrl(script);
	}


	/**
	 * Each parameter is URL-encoded as UTF-8, with + turned into %20, then single-quoted and
	 * comma-joined, so a quote in a value becomes %27 and cannot close the literal. For example,
	 * function f with a b and x'y gives javascript:f('a%20b','x%27y');. A parameter that fails to
	 * encode is left out.
	 */
	private String buildScript(String function, String[] params, Boolean encode) {
		String result = "";

		for (int i=0; i<params.length; i++) {
			try {
				String value = encode ? URLEncoder.encode(params[i], "UTF-8").replace("+", "%20") : params[i];
				result += (result.length() > 0 ? "," : "") + "'" + value + "'";
			}
			catch (UnsupportedEncodingException e) {
				continue;
			}
		}

		return "javascript:" + function + "(" + result + ");";
	}


}
