/*
 * Shows a web page whose URL comes with the launching intent, but only after a background task has
 * completed. onCreate stops early when the base class has already finished for lack of a session.
 * Otherwise it sets the layout and starts a ProgressTask with this activity as the result
 * listener. onResult then builds the page parameters, creates the controller on the nWebView view
 * and takes its permission callback. onDestroy cancels the task and releases the controller, and
 * the back key goes to the controller once it exists.
 */
package jp.co.dalsanor.page_3a.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.KeyEvent;

import app.html.controller.WebPageController;
import app.params.PageParams;
import app.api.ApiResponse;
import app.api.ProgressTask;
import app.api.SleepingApi;
import app.web.AppLinkUtils;

import jp.co.solsanex.openaccount.R;

public class SimpleNormalWebViewActivity extends BaseFragmentActivity implements ProgressTask.ResultListener {

    private ProgressTask presenter;

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    @Override
    public void onResult(ApiResponse response) {
        PageParams params = new PageParams();
        // The URL is read from the n_web_view_fp_url extra; getStringExtra returns null when that
        // extra is absent.
        params.url = getIntent().getStringExtra("n_web_view_fp_url");
        params.title = "YOUR_WEB_VIEW_ID";
        params.message = "YOUR_WEB_VIEW_PASSWORD";
        webViewController = new WebPageController(this, R.id.nWebView);
        webViewController.init(params);
        this.permissionListener = webViewController.getPermissionCallback();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session the base class has sent the user to the splash screen.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.act_simple_normal_web_view);

        String sampleXwaIdValue = "abc";

        presenter = new ProgressTask(new SleepingApi(), this, this, false);
        presenter.execute(sampleXwaIdValue);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!AppLinkUtils.isNull(presenter)) {
            presenter.cancel();
            presenter = null;
        }

        if (!AppLinkUtils.isNull(webViewController)) {
            webViewController.release();
            webViewController = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Until onResult has run there is no controller, so the back key falls through to the
        // default handling.
        if (AppLinkUtils.intEquals(keyCode, KeyEvent.KEYCODE_BACK) && !AppLinkUtils.isNull(webViewController)) {
            return webViewController.onBackPressed(null);
        }

        return super.onKeyDown(keyCode, event);
    }
}
