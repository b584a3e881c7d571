/*
 * Contract for a page controller: init with page data, handle back presses and permissions, then
 * release.
 */
package app.html.controller;

import jp.co.dalsanor.page_3a.activity.BaseFragmentActivity;

public interface PageController {

    void init(PageData data);

    BaseFragmentActivity.PermissionResultListener getPermissionCallback();

    boolean onBackPressed(Object obj);

    void release();
}
