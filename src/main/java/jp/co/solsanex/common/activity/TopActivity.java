/*
 * Builds the app's top menu screen. It sends the user back to the splash screen when no
 * application session exists, wires three buttons that each start a separate flow, and runs
 * SettingsTask to fetch a settings XML document and an optional notice XML document. onPostExecute
 * turns the task's result code into error dialogs, stored preferences, an optional notice dialog,
 * a version check that leads either to the terms screen or to an update prompt, and the button
 * layout. Every dialog goes through fragmentManager, so onCreate assigns it before anything that
 * can show one. A progress dialog covers the work while the task runs.
 */
package jp.co.solsanex.common.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.web.BackgroundTask;

import app.state.AppReset;

import app.account.form.SharedPrefs;
import app.document.model.DocumentSession;
import app.web.model.Session;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.solsanex.changeprocedure.activity.MainActivity;
import jp.co.solsanex.common.OpenAccountApplication;
import jp.co.solsanex.common.dialog.ConfirmDialogFragment;
import jp.co.solsanex.common.dialog.MessageDialogFragment;
import jp.co.solsanex.common.dialog.OkDialogFragment;
import jp.co.solsanex.common.era.ContactInfo;
import jp.co.solsanex.common.era.RequestParams;
import jp.co.solsanex.common.net.HttpFetcher;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.common.storage.FileStorage;
import jp.co.solsanex.common.xml.ConfigXmlParser;
import jp.co.solsanex.common.xml.MessageXmlParser;
import jp.co.solsanex.mynumber.activity.BaseActivity2;
import jp.co.solsanex.mynumber.activity.MainMyNumberActivity;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;

import org.xmlpull.v1.XmlPullParserException;

public class TopActivity extends FragmentActivity {

    //
    // Public Methods
    //

    public void deleteCachedImage(String fileName) {
        // Only a regular file is deleted, so a missing image is skipped silently. If the delete
        // fails, an error dialog is shown whose OK handler does nothing. Because this uses
        // fragmentManager, it must not run before onCreate assigns that field.
        File cachedImage = FileStorage.getFile(this, fileName);
        if (cachedImage.isFile()) {
            if (!cachedImage.delete()) {
                OkDialogFragment okDialog = OkDialogFragment.newInstance("", getString(R.string.high_err_rq));
                okDialog.setListener(new OkDialogFragment.OkListener() {
                    @Override
                    public void onOk() {
                    }
                });
                showFragmentWithTag(okDialog, "SingleDialogFragment");
            }
        }
    }

    /**
     * Returns false and starts the splash screen when the application-wide session field is null.
     * Callers must stop their own setup at once when it returns false.
     */
    protected boolean isAppLoaded() {
        OpenAccountApplication application = (OpenAccountApplication)getApplication();
        if (application.session == null) {
            returnToSplash();
            return false;
        }
        return true;
    }

    /**
     * Clears the document form values and resets the other session before leaving, so the next
     * flow starts empty. The flags replace the whole task with the splash screen, and finish()
     * removes this activity as well.
     */
    public void returnToSplash() {
        DocumentSession documentSession = BaseActivity.getSession();
        if (documentSession != null) {
            documentSession.clearFormValues();
        }
        Session session2 = BaseActivity2.getSession();
        if (session2 != null){
            session2.reset();
        }
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("flag_intent_go_splash", true);
        startActivity(intent);
        finish();
    }

    //
    // Lifecycle Methods
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stop here if returnToSplash has already started; setting the layout would be wasted work
        // on an activity that is finishing.
        if (!isAppLoaded()){
            return;
        }

        // A non-null saved state means this activity is being recreated, and that case is always
        // sent back to the splash screen instead of being restored.
        if (savedInstanceState != null) {
            returnToSplash();
            return;
        }

        // Must be assigned before the deleteCachedImage calls below, which may show a dialog
        // through showFragmentWithTag.
        fragmentManager = getSupportFragmentManager();

        setContentView(R.layout.act_top);

        // ボタンの初期化
        final View btnOpenAccount = findViewById(R.id.btnOpenAccount);
        final View btnChange = findViewById(R.id.btnChange);
        final View btnApply = findViewById(R.id.btnApply);
        btnOpenAccount.setOnClickListener(new OpenAccountClickListener());
        btnChange.setOnClickListener(new ChangeClickListener());
        btnApply.setOnClickListener(new MyNumberClickListener());

        // Background動作
        settingsTask = new SettingsTask();
        settingsTask.execute("");

        // The stored value is empty when it has never been saved. With the constant "3.0.1", a
        // first launch compares "" with "3.0.1", deletes the three cached images and stores
        // "3.0.1". Later launches match and skip the deletion.
        String appVer = SharedPrefs.getStringOrEmpty(TopActivity.this, "appVer");
        String pattern = getAppVersion();
        if (!appVer.equals(pattern)) {
            deleteCachedImage("front.jpg");
            deleteCachedImage("back.jpg");
            deleteCachedImage("consent.jpg");

            SharedPrefs.putStringPref(TopActivity.this, "appVer", pattern);
        }
        // Session singletons are cleared on each fresh entry to this screen, after the
        // early-return paths above.
        clearSessions();
    }

    /**
     * Back is consumed and replaced by an exit confirmation. Every other key keeps the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends a screen-view event on every resume, not just on creation, using the fixed screen
     * type, id and name below.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 画面遷移ログ送信 開始
        Bundle bundle = new Bundle();
        bundle.putString("screen_type", "00");
        bundle.putString("screen_id", "0-0");
        bundle.putString("screen_name", "TOP画面");
        AnalyticsHelper.logScreenView(bundle);
    }

    /**
     * Dismisses the progress dialog so its window is not left attached to an activity that is
     * being destroyed.
     */
    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        super.onDestroy();
    }

    //
    // Private Methods
    //

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    /**
     * Set in onCreate and started there, once per created activity.
     */
    private SettingsTask settingsTask = null;

    /**
     * Created lazily by SettingsTask.onPreExecute and set back to null by dismissLoadingDialog, so
     * a later run builds a new one.
     */
    private ProgressDialog progressDialog = null;

    private FragmentManager fragmentManager = null;

    /**
     * Despite its name, this removes the given dialog in a new transaction. The notice dialog
     * listeners use it to take the dialog down before continuing.
     */
    private void showFragment(androidx.fragment.app.DialogFragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
    }

    /**
     * commitAllowingStateLoss lets this run from asynchronous callbacks such as onPostExecute even
     * after the activity state has been saved, at the cost of the dialog not being restored if the
     * activity is recreated.
     */
    private void showFragmentWithTag(androidx.fragment.app.DialogFragment fragment, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Title and body come from the notice's getGender and getNote values. The OK handler is empty,
     * and the dialog cannot be cancelled with back or by touching outside it.
     */
    private void showNoticeDialog(final ContactInfo contactInfoObj) {
        final MessageDialogFragment msgDialog = MessageDialogFragment.newInstance(contactInfoObj.getGender(), contactInfoObj.getNote(),
                0, true);
        msgDialog.setOkListener(new MessageDialogFragment.OkListener() {
            @Override
            public void onOk() {
            }
        });
        msgDialog.setCancelable(false);
        showFragmentWithTag(msgDialog, "CustomDialogFragment");
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out: it opens the URI from
     * params.getUserId() in a viewer, dismisses the dialog and finishes this activity.
     */
    private void showUpdateDialog(final RequestParams params) {
        final MessageDialogFragment dialog = MessageDialogFragment.newInstance("", getString(R.string.cmn_dlg_ver_msg));
        dialog.setOkListener(new MessageDialogFragment.OkListener() {
            @Override
            public void onOk() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(params.getUserId()));
                startActivity(intent);
                dialog.dismiss();
                TopActivity.this.finish();
            }
        });
        dialog.setCancelable(false);
        showFragmentWithTag(dialog, "CustomDialogFragment");
    }

    /**
     * Returns true only when both strings parse in the pattern below and now lies between them,
     * inclusive. For example, "2000/01/01 00:00:00" to "2999/12/31 23:59:59" is true today. An
     * unparsable value leaves its date null, so the result is false instead of an exception.
     */
    private boolean isWithinPeriod(String startDateAsString, String endDateAsString) {
        Date now = new Date();
        Date startDate = null;
        Date endDate = null;
        boolean result = false;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
        try {
            startDate = sdf.parse(startDateAsString);
            endDate = sdf.parse(endDateAsString);
        } catch (ParseException e) {
            // 未処理
        }

        if (startDate != null && endDate != null) {
            if (now.compareTo(startDate) >= 0 && now.compareTo(endDate) <= 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * "1" shows the apply button. Otherwise, when the second argument is "3.0.1", the button's
     * current visibility is left as it is. In every other case the visibility value from field A
     * is applied.
     */
    private void setApplyButtonVisibility(String buttonVisibility, String existAppVersion) {
        int visibility;
        // ボタンの表示状態を設定
        if (buttonVisibility.equals("1")) {
            visibility = View.VISIBLE;
        } else if ("3.0.1".equals(existAppVersion)) {
            return;
        } else {
            visibility = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A;
        }
        View button = findViewById(R.id.btnApply);
        button.setVisibility(visibility);
    }

    /**
     * Compares dot-separated integer components of the local version against the server's, from
     * left to right, stopping at the first difference. For example, local "3.0.1" against "3.1.0":
     * 3 equals 3, then 0 is less than 1, so the result is true.
     */
    private boolean isVersionOlder(String newVersion) {

        String localVersionStr = getAppVersion();
        String[] local = localVersionStr.split("\\.", -1);
        String[] server = newVersion.split("\\.", -1);

        // Any exception gives false, meaning the local version counts as current. A shorter server
        // string such as "3.0" runs past its array at the third component, and a non-numeric part
        // such as "3.x" fails to parse.
        try {
            for (int i = 0; i < local.length; i++) {
                int l = Integer.parseInt(local[i]);
                int s = Integer.parseInt(server[i]);
                if (l < s) {
                    return true;
                }

                if (l > s) {
                    return false;
                }
            }

            return false;
        }catch (Exception e) {
            return false;
        }
    }

    /**
     * The result is truncated, not rounded. For example, 15 dp at density 1.5 gives 22.5, which
     * becomes 22 px.
     */
    private int dpToPx(int dp){
        float density = this.getApplicationContext().getResources().getDisplayMetrics().density;
        return (int)((float) dp * density);
    }

    /**
     * Same rule as setApplyButtonVisibility, applied to the open-account button: "1" shows it,
     * "3.0.1" as the second argument leaves it unchanged, and anything else applies field A.
     */
    private void setOpenAccountButtonVisibility(String buttonVisibility, String existAppVersion) {
        int visibility;
        // ボタンの表示状態を設定
        if (buttonVisibility.equals("1")) {
            visibility = View.VISIBLE;
        } else if ("3.0.1".equals(existAppVersion)) {
            return;
        } else {
            visibility = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A;
        }
        View button = findViewById(R.id.btnOpenAccount);
        button.setVisibility(visibility);
    }

    /**
     * Rebuilds the apply button's layout params from scratch, so any earlier BELOW rule is
     * discarded.
     */
    private void layoutApplyButton(String existChangeButton, String existCreditCard) {
        // マイナンバー申込書作成ボタンの配置を行う
        //
        // * 変更ボタンを表示する場合は変更ボタンの下に配置する
        // * 変更ボタンを表示しない場合は口座開設ボタンの下に配置する

        RelativeLayout.LayoutParams layoutLP;
        View button = findViewById(R.id.btnApply);
        layoutLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int i = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M;
        layoutLP.setMargins(dpToPx(i), dpToPx(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.n), dpToPx(i), 0);


        // ボタンの表示状態を設定
        if (existChangeButton.equals("1")) {
            findViewById(R.id.btnChange).setVisibility(View.VISIBLE);
            layoutLP.addRule(RelativeLayout.BELOW, R.id.btnChange);
        } else if ("3.0.1".equals(existCreditCard)) {
            return;
        } else {
            findViewById(R.id.btnChange).setVisibility(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A);
            layoutLP.addRule(RelativeLayout.BELOW, R.id.btnOpenAccount);
        }
        button.setLayoutParams(layoutLP);
    }

    /**
     * Each singleton is cleared only when its getter currently returns an instance. Called at the
     * end of onCreate and before finishing from the exit dialog.
     */
    private static void clearSessions() {
        if (BaseActivity.getSession() != null) {
            DocumentSession.clearInstance();
        }
        if (BaseActivity2.getSession() != null) {
            Session.clearInstance();
        }
        if (jp.co.solsanex.changeprocedure.activity.BaseActivity.getState() != null) {
            AppReset.clearInstance();
        }
    }

    /**
     * A fixed string, used both for the stored-version comparison in onCreate and for
     * isVersionOlder.
     */
    private String getAppVersion() {
        return "3.0.1";
    }

    /**
     * Safe to call repeatedly. After the first call the field is null and later calls return at
     * once.
     */
    private void dismissLoadingDialog() {
        if (this.progressDialog == null) {
            return;
        }
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        this.progressDialog = null;
    }

    /**
     * Only OK acts: it clears the sessions and finishes. Back and cancel leave the user on this
     * screen.
     */
    private void showExitDialog() {
        ConfirmDialogFragment msgDialog = ConfirmDialogFragment.newInstance("", getString(R.string.cmn_app_end),
                3);
        msgDialog.setListener(new ConfirmDialogFragment.ChoiceListener() {
            @Override
            public void onOk() {
                // セッションを破棄して終了
                clearSessions();
                finish();
            }

            @Override
            public void onBack() {
            }

            @Override
            public void onCancel() {
            }
        });
        showFragmentWithTag(msgDialog, "MessageDialogFragment");
    }

    private void openTermsScreen() {
        // The flag defaults to true when it was never stored, so the terms screen opens unless a
        // false value has been saved.
        if (SharedPrefs.getBooleanDefaultTrue(this, "termAndPrivacyFlg")) {
            startActivity(new Intent(this, TermActivity.class));
        }
    }

    //
    // Private Classes
    //

    private class ChangeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(TopActivity.this, MainActivity.class);
            startActivity(intent);
        }
    }
    private class OpenAccountClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(TopActivity.this, jp.co.solsanex.openaccount.activity.MainActivity.class);
            startActivity(intent);
        }
    }
    private class MyNumberClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(TopActivity.this, MainMyNumberActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Settings and notice are kept in fields because they are filled in doInBackground and read in
     * onPostExecute. Result codes: 98 means a fetch returned null, 97 means a parse error or an
     * empty or unparsed document, 1 means settings only, and 2 means settings plus a notice.
     */
    private class SettingsTask extends BackgroundTask {

        private RequestParams settings = null;

        private ContactInfo notice = null;

        @Override
        protected Integer doInBackground(Object params) {
            // 設定ファイル読込
            String xmlString = HttpFetcher.httpGetText("https://app.bank.example/App/setting/setting.xml", true);
            // A null response returns 98 at once. An empty string skips parsing, leaves settings
            // null, and so ends as 97 below.
            if (xmlString == null) {
                return Integer.valueOf(98);
            } else if (!"".equals(xmlString)) {
                try {
                    settings = ConfigXmlParser.parseConfig(xmlString);
                } catch (XmlPullParserException e) {
                    return Integer.valueOf(97);
                } catch (IOException e) {
                    return Integer.valueOf(97);
                }
            }

            if (settings == null) {
                return Integer.valueOf(97);
            } else {
                // お知らせ先URL設定
                String serverUrl = "https://app.bank.example" + settings.getSessionId();

                // Without a session id, code 1 is returned and the notice fetch is skipped.
                if (serverUrl != null && !"".equals(serverUrl) && settings.getSessionId() != null
                        && !"".equals(settings.getSessionId())) {
                    String xmlString2 = HttpFetcher.httpGetText(serverUrl, true);

                    // The same null and empty handling as the settings fetch: null gives 98, and
                    // empty leaves notice null and gives 97.
                    if (xmlString2 == null) {
                        return Integer.valueOf(98);
                    } else if (!"".equals(xmlString2)) {
                        try {
                            notice = MessageXmlParser.parseMessage(xmlString2);
                        } catch (XmlPullParserException e) {
                            return Integer.valueOf(97);
                        } catch (IOException e) {
                            return Integer.valueOf(97);
                        }
                    }

                    if (notice == null) {
                        return Integer.valueOf(97);
                    } else {
                        return Integer.valueOf(2);
                    }
                } else {
                    return Integer.valueOf(1);
                }
            }
        }

        /**
         * When the activity is already destroyed, only the progress dialog is dismissed, and no
         * dialog or view is touched.
         */
        @Override
        protected void onPostExecute(Object value) {
            if (TopActivity.this.isDestroyed()) {
                dismissLoadingDialog();
                return;
            }
            Integer result = (Integer) value;
            String dialogTag = "MessageDialogFragment";
            androidx.fragment.app.DialogFragment dialogFragment;
            // 97 and 98 show a non-cancellable error dialog whose handlers do nothing. Any other
            // code only dismisses the progress dialog at the end.
            switch (result) {
	            case 97:
	                dialogFragment = ConfirmDialogFragment.newInstance("", getString(R.string.high_err_rq), 0);
	                ((ConfirmDialogFragment) dialogFragment).setListener(new ConfirmDialogFragment.ChoiceListener() {
	                    public void onOk() {
	                    }
	
	                    public void onBack() {
	                    }
	
	                    public void onCancel() {
	                    }
	                });
	                dialogFragment.setCancelable(false);
	                showFragmentWithTag(dialogFragment, dialogTag);
	                break;
	            case 98:
                    dialogFragment = ConfirmDialogFragment.newInstance(getString(R.string.cmn_dlg_startup_network_err_title),
                getString(R.string.cmn_dlg_startup_network_err_msg), 0);
                    ((ConfirmDialogFragment) dialogFragment).setListener(new ConfirmDialogFragment.ChoiceListener() {
                        public void onOk() {
                        }
	
                        public void onBack() {
                        }
	
	                    public void onCancel() {
	                    }
	                });
	                dialogFragment.setCancelable(false);
	                showFragmentWithTag(dialogFragment, dialogTag);
	                break;
	            // Copies the settings values into preferences under the keys below, then takes the
	            // update dialog when the version is older and the terms screen otherwise, and
	            // finally applies the button layout.
	            case 1:
	                if (this.settings != null) {
	                    // Settings fields are stored under preference keys whose names differ from
	                    // their getters, and the keys are kept exactly as they are.
	                    SharedPrefs.putStringPref(TopActivity.this, "annualFeet", this.settings.getDeviceId());
	                    SharedPrefs.putStringPref(TopActivity.this, "oricoCard", this.settings.getOtpCode());
	                    SharedPrefs.putStringPref(TopActivity.this, "JCBDebitPrice", this.settings.getChannelCode());
	                    SharedPrefs.putStringPref(TopActivity.this, "JCBDebitDate", this.settings.getLocale());
	                    SharedPrefs.putIntPref(TopActivity.this, "imageMatchScoreLimit", this.settings.getRetryCount());
	                    SharedPrefs.putStringPref(TopActivity.this, "id06Btn", this.settings.getRequestId());
	                    SharedPrefs.putStringPref(TopActivity.this, "id06GuideUrl", this.settings.getTimestamp());
	                    SharedPrefs.putStringPref(TopActivity.this, "id61SpaUrl", this.settings.getSignature());
	                    SharedPrefs.putStringPref(TopActivity.this, "jcbFlag", this.settings.getNonce());
	                    SharedPrefs.putStringPref(TopActivity.this, "jcbNotifyEvent", this.settings.getClientId());
	                    SharedPrefs.putStringPref(TopActivity.this, "jcbCardType", this.settings.getServiceCode());
	                    SharedPrefs.putStringPref(TopActivity.this, "ocrFailCount", this.settings.getMemo());
	                    SharedPrefs.putStringPref(TopActivity.this, "storeRatingOAFlag", this.settings.getStoreRatingOaFlag());
	                    SharedPrefs.putStringPref(TopActivity.this, "storeRatingRIFlag", this.settings.getDeviceModel());
	                }
	
	                if (!"".equals(getAppVersion()) && !isVersionOlder(this.settings.getToken())) {
	                    openTermsScreen();
	                }
	                else {
	                    showUpdateDialog(this.settings);
	                }
	
	                layoutApplyButton(this.settings.getChangeButtonFlag(), this.settings.getTransactionId());
	                setOpenAccountButtonVisibility(this.settings.getBranchCode(), this.settings.getAmountText());
	                setApplyButtonVisibility(this.settings.getAccountNumber(), this.settings.getPayeeName());
	                break;
	            // The same preference copy as code 1, followed by the notice logic.
	            case 2:
	                if (this.settings != null) {
		                SharedPrefs.putStringPref(TopActivity.this, "annualFeet", this.settings.getDeviceId());
		                SharedPrefs.putStringPref(TopActivity.this, "oricoCard", this.settings.getOtpCode());
		                SharedPrefs.putStringPref(TopActivity.this, "JCBDebitPrice", this.settings.getChannelCode());
		                SharedPrefs.putStringPref(TopActivity.this, "JCBDebitDate", this.settings.getLocale());
		                SharedPrefs.putIntPref(TopActivity.this, "imageMatchScoreLimit", this.settings.getRetryCount());
		                SharedPrefs.putStringPref(TopActivity.this, "id06Btn", this.settings.getRequestId());
		                SharedPrefs.putStringPref(TopActivity.this, "id06GuideUrl", this.settings.getTimestamp());
		                SharedPrefs.putStringPref(TopActivity.this, "id61SpaUrl", this.settings.getSignature());
		                SharedPrefs.putStringPref(TopActivity.this, "jcbFlag", this.settings.getNonce());
		                SharedPrefs.putStringPref(TopActivity.this, "jcbNotifyEvent", this.settings.getClientId());
		                SharedPrefs.putStringPref(TopActivity.this, "jcbCardType", this.settings.getServiceCode());
		                SharedPrefs.putStringPref(TopActivity.this, "ocrFailCount", this.settings.getMemo());
		                SharedPrefs.putStringPref(TopActivity.this, "storeRatingOAFlag", this.settings.getStoreRatingOaFlag());
		                SharedPrefs.putStringPref(TopActivity.this, "storeRatingRIFlag", this.settings.getDeviceModel());
	                }
	
	                // The notice dialog is skipped when both its title and body are empty, or when
	                // now is outside the period from getEmail to getBirthday.
	                boolean flagNotice = ("".equals(this.notice.getGender()) && "".equals(this.notice.getNote()));
	
	                // When the notice dialog is shown, this branch does no version check and no
	                // button layout; only the second dialog's handlers and the final else branch
	                // do those.
	                if (!flagNotice && isWithinPeriod(notice.getEmail(), notice.getBirthday())) {
	                    showNoticeDialog(notice);
	                } else {
	                    boolean flagAddress = ("".equals(notice.getAddress()) && "".equals(notice.getPostalCode()));
	                    // A second message built from getAddress and getPostalCode, shown only if
	                    // not both are empty and now is inside the getLastName to getPhone period.
	                    if (!flagAddress && isWithinPeriod(notice.getLastName(), notice.getPhone())) {
	                        final MessageDialogFragment msgDialog = MessageDialogFragment.newInstance(notice.getAddress(),
	                                notice.getPostalCode());
	                        msgDialog.setOkListener(new MessageDialogFragment.OkListener() {
	                            public void onOk() {
                                    showFragment(msgDialog);
                                    // The same decision as the direct path, written negated: an
                                    // empty version or an older version shows the update dialog,
                                    // and otherwise the terms screen opens.
                                    if ("".equals(getAppVersion()) || isVersionOlder(SettingsTask.this.settings.getToken())) {
                                        showUpdateDialog(SettingsTask.this.settings);
                                    } else {
                                        openTermsScreen();
                                    }
                                    layoutApplyButton(SettingsTask.this.settings.getChangeButtonFlag(), SettingsTask.this.settings.getTransactionId());
                                    setOpenAccountButtonVisibility(SettingsTask.this.settings.getBranchCode(), SettingsTask.this.settings.getAmountText());
                                    setApplyButtonVisibility(SettingsTask.this.settings.getAccountNumber(), SettingsTask.this.settings.getPayeeName());
                                }
                            });
	                        
	                        // Back behaves exactly like OK: it removes the dialog, runs the
	                        // version decision, and applies the button layout.
	                        msgDialog.setBackListener(new MessageDialogFragment.BackListener() {
		                            @Override
		                            public void onBack() {
	                                    showFragment(msgDialog);
	                                    if ("".equals(getAppVersion()) || isVersionOlder(SettingsTask.this.settings.getToken())) {
	                                        showUpdateDialog(SettingsTask.this.settings);
	                                    } else {
	                                        openTermsScreen();
	                                    }
	                                    layoutApplyButton(SettingsTask.this.settings.getChangeButtonFlag(), SettingsTask.this.settings.getTransactionId());
	                                    setOpenAccountButtonVisibility(SettingsTask.this.settings.getBranchCode(), SettingsTask.this.settings.getAmountText());
	                                    setApplyButtonVisibility(SettingsTask.this.settings.getAccountNumber(), SettingsTask.this.settings.getPayeeName());
		                            }
		                        });
	                        
	                        dialogFragment = msgDialog;
	                        dialogTag = "CustomDialogFragment";
	                        showFragmentWithTag(dialogFragment, dialogTag);
	                    } else {
	                        // With no dialog to show, the version decision and the layout run at
	                        // once, as in code 1.
	                        if (!"".equals(getAppVersion()) && !isVersionOlder(this.settings.getToken())) {
	                            openTermsScreen();
	                        } else {
	                            showUpdateDialog(this.settings);
	                        }
	                        layoutApplyButton(this.settings.getChangeButtonFlag(), this.settings.getTransactionId());
	                        setOpenAccountButtonVisibility(this.settings.getBranchCode(), this.settings.getAmountText());
	                        setApplyButtonVisibility(this.settings.getAccountNumber(), this.settings.getPayeeName());
	                    }
	                }
	                break;
                default:
                    break;
            }

            // Runs after every branch, including the unknown-code default, so the progress dialog
            // never stays up after a normal finish.
            dismissLoadingDialog();
        }

        /**
         * A cancelled task dismisses the progress dialog instead of running onPostExecute.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            dismissLoadingDialog();
        }

        /**
         * Reuses an existing dialog and shows it only if it is not already visible. It cannot be
         * cancelled or dismissed by an outside touch, which blocks input until the task ends.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (TopActivity.this.progressDialog == null) {
                TopActivity.this.progressDialog = new ProgressDialog(TopActivity.this);
                TopActivity.this.progressDialog.setMessage(TopActivity.this.getString(R.string.cmn_load));
                TopActivity.this.progressDialog.setCancelable(false);
                TopActivity.this.progressDialog.setCanceledOnTouchOutside(false);
            }

            if (!TopActivity.this.progressDialog.isShowing()) {
                TopActivity.this.progressDialog.show();
            }

        }
    }

}
