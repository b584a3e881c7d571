/*
 * Extends the HTML page controller with prod.* commands. handleLink first maps the command name to
 * an action index, then a second switch runs the matching AppLinkUtils call with the inherited
 * activity. Any index without its own case falls through to the base handler, which covers base.*
 * commands and reloads the page for anything else.
 */
package app.html.controller;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import app.params.AppLink;
import app.web.AppLinkUtils;
import app.web.WebViewException;
import jp.co.dalsanor.page_3a.activity.BaseFragmentActivity;

public class HtmlReaderProdPageController extends HtmlReaderPageController {


    public HtmlReaderProdPageController(BaseFragmentActivity activity, int resId) {
        super(activity, resId);
    }


    @Override
    public boolean handleLink(AppLink linkData) {

        if (AppLinkUtils.isNull(linkData)) {
            throw new WebViewException("LinkData NullPointException : HTMLReaderProdPageController");
        }

        // map the command to an action index, then dispatch on the index
        String command = linkData.className;
        // This stays -1 for any command not listed, and no case of the second switch matches -1.
        int action = -1;
        switch (command) {

            case "prod.auth-info":
                action = 0;
                break;

            case "prod.search_add":
                action = 1;
                break;

            case "prod.exe-create":
                // These two commands take their index from constants of the imported class rather
                // than from a literal. They run whichever case below equals that value, or the
                // base handler if none does.
                action = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A;
                break;

            case "prod.exe-complete":
                action = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F;
                break;

            case "prod.input-data":
                action = 2;
                break;

            case "prod.take-doc":
                action = 3;
                break;

            case "prod.trans-check":
                action = 4;
                break;

            case "prod.trans":
                action = 5;
                break;

            // prod.go-top gets 7, which finishes the activity, while prod.go-home gets 6, which
            // opens the top activity.
            case "prod.go-top":
                action = 7;
                break;

            case "prod.go-home":
                action = 6;
                break;

            default:
                break;
        }

        switch (action) {
            case 0:
                AppLinkUtils.dispatchToSaActivity(linkData, activity);
                break;

            case 1:
                AppLinkUtils.forwardAuthRequest(linkData, activity);
                break;

            case 2:
                AppLinkUtils.forwardCustomerInfoRequest(linkData, activity);
                break;

            case 3:
                AppLinkUtils.forwardCameraGuide(linkData, activity);
                break;

            case 4:
                AppLinkUtils.forwardTransferRequest(linkData, activity);
                break;

            case 5:
                AppLinkUtils.forwardCompletion(linkData, activity);
                break;

            case 6:
                AppLinkUtils.openTopActivity(activity);
                break;

            case 7:
                AppLinkUtils.finishActivity(activity);
                break;

            case 8:
                AppLinkUtils.forwardMynumberCheck(linkData, activity);
                break;

            case 9:
                AppLinkUtils.dispatchSaBack(activity);
                break;

            default:
                // Unmatched indexes, including -1, defer to the base handler, so base.* links
                // still work here and its return value is passed on.
                return super.handleLink(linkData);
        }

        return true;
    }

    @Override
    public boolean onBackPressed(Object obj) {
        // Keeps the base behaviour: pop one back-stack fragment if there is one, always returning
        // true.
        return super.onBackPressed(obj);
    }

}
