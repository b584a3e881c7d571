package jp.co.dalsanor.page_3a.activity;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import androidx.appcompat.app.d_2;
import androidx.fragment.app.i;

import app.html.controller.PageController;

/**
 * Shared fields for web-hosting activities; fragmentManager and webViewController stay null until
 * a subclass assigns them.
 */
public abstract class BaseWebActivity extends d_2 implements PageHost {

    protected BaseFragmentActivity.PermissionResultListener permissionListener;

    protected i fragmentManager = null;

    public PageController webViewController;

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }
}
