/*
 * Abstract base that holds the shared state of web-page screens: a permission result listener, a
 * FragmentManager that stays null until a subclass assigns it, and a public page controller.
 */
package jp.co.dalsanor.page_3a.activity;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.html.controller.PageController;

public abstract class BaseWebActivity extends AppCompatActivity implements PageHost {

    protected BaseFragmentActivity.PermissionResultListener permissionListener;

    protected FragmentManager fragmentManager = null;

    public PageController webViewController;

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }
}
