/*
 * Runs a WebView page flow for identity checks and change-of-details submission, and reports each
 * step's result back into the page with evaluateJavascript. Each public entry method takes an
 * AppLink, keeps its first method name in jsCallbackName, builds a request, and starts a task
 * whose ResultListener later calls that page function. The steps share data through the AppReset
 * returned by BaseActivity.getState(): the link, header, tracker, session, page, tag and footer
 * maps and the title. buildRequestForm reads all of them, so authentication, login, customer info
 * and transaction check must have stored their parts before a submission. One chain is
 * requestCardCheck, maintenance check, startAuthentication, cardCallback, sendEncryptedRequest,
 * loginCallback; customerCallback then builds the form and sends it with EntryTask.
 */
package jp.co.dalsanor.page_3a.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;

import androidx.fragment.app.DialogFragment;

import com.seldevex.idverification.domain.value.common.CardType;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import app.account.util.CryptoUtil;
import app.document.model.DocumentSession;
import app.account.form.ApplyFormHelper;
import app.account.form.EncryptedImageStore;
import app.account.form.SharedPrefs;
import app.address.AddressParser;
import app.address.AddressResult;
import app.address.AddressTask;
import e.a.b.a.a.auth.AuthResponseParser;
import e.a.b.a.a.auth.AuthResult;
import app.account.procedure.api.auth.AuthTask;
import e.a.b.a.a.customer.CustomerResponseParser;
import e.a.b.a.a.customer.CustomerResult;
import e.a.b.a.a.customer.CustomerTask;
import app.account.procedure.api.customerinfo.CustomerInfoParser;
import app.account.procedure.api.customerinfo.CustomerInfoResult;
import app.account.procedure.api.customerinfo.CustomerInfoTask;
import app.deposit.entry.EntryParser;
import app.deposit.entry.EntryResult;
import app.deposit.entry.EntryTask;
import app.maintenance.MaintenanceParser;
import app.maintenance.MaintenanceResult;
import app.maintenance.MaintenanceTask;
import trans.check.api.ResponseParser;
import trans.check.api.TransCheckTask;
import app.camera.guide.MessageDialogFragment;
import app.account.procedure.form.FormKey;
import app.state.AppReset;
import app.util.ImageProcessor;
import app.util.ResponseDecoder;
import app.api.ApiResponse;
import app.api.ProgressTask;
import app.web.page.core.config.AppSettings;
import app.html.controller.HtmlReaderProdPageController;
import app.params.AppLink;
import app.params.HtmlPageData;
import app.web.AppLinkUtils;

import app.net.model.MultipartBody;
import app.storage.NamedAlias;

import jp.co.solsanex.common.dialog.ConfirmDialogFragment;
import jp.co.solsanex.common.dialog.OkDialogFragment;
import jp.co.solsanex.common.storage.FileStorage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import jp.co.dalsanor.page_3a.view.SimpleWebView;
import jp.co.solsanex.changeprocedure.activity.BaseActivity;
import jp.co.solsanex.changeprocedure.activity.CameraGuideActivity;
import jp.co.solsanex.common.OpenAccountApplication;
import jp.co.solsanex.common.activity.TopActivity;
import jp.co.solsanex.openaccount.R;

import org.json.JSONObject;

/**
 * WebView表示アクティビティ.
 *
 */
public class SimpleSAWebViewActivity extends BaseFragmentActivity {
	/**
	 * Task handle that onDestroy cancels and clears when it is non-null.
	 */
	private ProgressTask loader;
	/**
	 * View that every page callback is evaluated on, including the app_confirm call after the
	 * camera guide.
	 */
	private SimpleWebView webView;

	/**
	 * Name of the page function that receives results. Every entry method overwrites it, so a late
	 * result from an earlier request goes to whichever name was stored last. It is used only after
	 * it passes isFunctionName.
	 */
	private String jsCallbackName;
	/**
	 * Rebuilt by each buildRequestForm call. A null value means the form could not be built, so
	 * every caller checks for null before it starts an EntryTask.
	 */
	private MultipartBody formData;
	/**
	 * Each request gets a new parser, and the matching callback reads the parsed body from this
	 * field to forward it to the page.
	 */
	private EntryParser mynumRequest;
	/**
	 * Read by customerCallback when the customer info result is NG.
	 */
	private CustomerInfoParser customerRequest;
	/**
	 * Read by cardCallback when the authentication response carries an error code and message.
	 */
	private AuthResponseParser cardRequest;
	/**
	 * Read by loginCallback, which forwards its parsed body whatever the result value is.
	 */
	private CustomerResponseParser loginRequest;
	/**
	 * Read by initCallback for every non-null response.
	 */
	private AddressParser authRequest;
	/**
	 * Read by transferCallback for every non-null response.
	 */
	private ResponseParser transferRequest;

	/**
	 * Counts login calls in a row that got no response; any response resets it. showTimeoutDialog
	 * runs before the increment, so failures 1 to 3 see 0, 1 and 2 and offer a retry, and the
	 * fourth sees 3 and shows the go-home dialog, which resets the count.
	 */
	private int loginFailCount = 0;
	/**
	 * Counts submission results in a row that came back with an empty result string; a non-empty
	 * result resets it. showRetryDialog reads it before the increment, so the first four empty
	 * results offer a retry and the fifth (count 4) shows the dialog that finishes the activity.
	 */
	private int retryCount = 0;
	/**
	 * Link kept by requestCardCheck while the maintenance check runs; startAuthentication reads
	 * its methods and params once the check returns "0".
	 */
	private AppLink pendingLink = null;

	static {
		// Runs once when the class is loaded, before any instance or lifecycle method.
		MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a session the base class has sent the user to the splash screen.
		if (isFinishing()) {
			return;
		}
		// The layout must be set before findViewById, and before the maskView lookups that the
		// dialogs make later.
		setContentView(R.layout.act_simple_sa_web_view);

		webView = (SimpleWebView)findViewById(R.id.simpleSAWebView);
		// The page starts loading before the maintenance result arrives, so a maintenance or
		// network dialog can later appear over a page that has already loaded.
		loadInitialPage();

		// startupCallback handles this startup check. It differs from requestCardCheck's check
		// only in the last constructor flag and in the callback.
		new MaintenanceTask(this, new MaintenanceParser(), startupCallback, true, false).execute(null);
	}

	/**
	 * WebViewの初期表示情報を設定して表示する。
	 */
	private void loadInitialPage() {
		// The loaded settings are also stored on the application object as stringValues, so other
		// components can read the same map.
		Map map = AppSettings.load(this);
		((OpenAccountApplication) getApplication()).stringValues = map;
		// Each field of HtmlPageData is read by the controller in initWebView; which ones it uses
		// depends on that controller.
		HtmlPageData data = new HtmlPageData();
		data.url = (String)map.get(AppSettings.urlKeys[0]) + (String)map.get(AppSettings.urlKeys[4]);
		data.allowedUrls = new ArrayList<String>();
		data.authUser = (String)map.get(AppSettings.clientIdKey);
		data.authPassword = (String)map.get(AppSettings.clientKeyKey);
		// Both the settings base URL and the fixed host added below end up in allowedUrls.
		data.allowedUrls.add((String)map.get(AppSettings.urlKeys[0]));

		// A javascript: URL that appends a script element loading js/native.js, relative to the
		// current page. The check script checkNative() and its expected result "OK" are passed to
		// the controller as a pair.
		data.startUrl = "javascript:var script=document.createElement('script');script.src='js/native.js';document.body.appendChild(script);";
		data.jsExpectedResult = "OK";
		data.jsCheckScript = "checkNative();";

		// Local asset page given to the controller as the finish URL.
		data.finishUrl = "file:///android_asset/convert.html";
		// DOM storage is switched on for the page.
		data.domStorageEnabled = true;
		data.url = "https://kouza.www.bank.example/App/nc/request/?platformkb=3";
		data.authUser = "YOUR_CLIENT_ID";
		data.authPassword = "YOUR_CLIENT_KEY";

		data.allowedUrls.add("https://kouza.www.bank.example");
		initWebView(data);
	}

	private void initWebView(HtmlPageData pageData) {
		// The controller is bound to the same view id as the webView field, so both act on one
		// WebView.
		webViewController = new HtmlReaderProdPageController(this, R.id.simpleSAWebView);
		webViewController.init(pageData);
		// Must run before onRequestPermissionsResult or a back key press, since both use what this
		// method assigns.
		permissionListener = webViewController.getPermissionCallback();
	}

	/**
	 * 保持しているAppLinkのパラメーターで本人認証リクエストを送信する。
	 */
	private void startAuthentication() {
		// Javascriptのコールバック先を保持.
		jsCallbackName = pendingLink.methods.get(0);

		// GETパラメーターから本人認証に必要な情報を取り出す.
		HashMap<String, String> params = new HashMap<String, String>();
		// Values are URL-decoded as UTF-8 here. sendAuthRequest, startMynumberCheck,
		// sendTransferRequest and startCameraGuide store raw values instead.
		for (AppLink.Param param : pendingLink.params) {
			try {
				params.put(param.key, URLDecoder.decode(param.value, StandardCharsets.UTF_8.name()));
			} catch(UnsupportedEncodingException e) {
				// 発生することはない
			}
		}

		// パラメーターを退避する.
		AppReset state = BaseActivity.getState();
		// The decoded link params are stored for later steps. sendCustomerInfoRequest and
		// sendTransferRequest read customerid from them, and buildRequestForm reads authkind,
		// branchnumber and accountnumber, so this call must come first.
		state.setLinkMap(params);

		// 静的ログインID解読用キーの作成.
		String idDeriveKey = null;
		// Only "D" and "C" derive a key. For any other authkind, idDeriveKey stays null and is
		// still passed to buildCheckedDate and buildRequest.
		String authKey = params.get("authkind");
		String pin;
		if ("D".equals(authKey)) {
			// 静的ログインID方式.
			pin = params.get("customerid");
			// With the static ID method, the key comes from the customer id alone.
			idDeriveKey = ResponseDecoder.saltedSha1(pin);
		} else if ("C".equals(authKey)) {
			// 口座暗証番号方式.
			pin = params.get("branchnumber") + params.get("accounttype")
					+ params.get("accountnumber");
			// The account number method hashes the plain concatenation, e.g. branch "123", type
			// "1", number "4567890" gives "12314567890". A missing param adds the text "null".
			idDeriveKey = ResponseDecoder.saltedSha1(pin);
		}

		// One timestamp feeds both the token and its 14-digit string, so the two always agree.
		Date tokenDate = new Date(System.currentTimeMillis());
		String token = ResponseDecoder.buildCheckedDate(idDeriveKey, tokenDate);
		String tokenDateStr = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN).format(tokenDate);
		HashMap<String, String> request = AuthTask.buildRequest(params.get("authkind"), params, token, idDeriveKey, tokenDateStr);
		JSONObject requestJson = AuthTask.toJson(request);

		// AESで暗号化.
		String aesKeyStr = ResponseDecoder.hashWithPrefix(tokenDateStr);
		// Key and IV are the first and last 32 characters of one hash string. A 64-character
		// result splits into two separate halves, and a result shorter than 32 characters makes
		// substring throw.
		String aesKey = aesKeyStr.substring(0, 32);
		String aesIV = aesKeyStr.substring(aesKeyStr.length() - 32);
		// Only the JSON fields named in AuthTask.requestKeys are encrypted; other fields stay as
		// built.
		requestJson = ResponseDecoder.encryptJsonStrings(requestJson, AuthTask.requestKeys, aesKey, aesIV);
		HashMap<String, String> requestForm = new HashMap<String, String>();
		// The whole JSON object is sent as the one form field json_val.
		requestForm.put("json_val", requestJson.toString());

		// リクエストパラメーターを保持.
		state.setHeaderMap(request);

		cardRequest = new AuthResponseParser();
		new AuthTask(this, cardRequest, cardCallback, requestForm, true).execute("");
	}
	

	/**
	 * Javascript側に処理結果のコールバック値を通知する.
	 * @param code 処理結果コード
	 * @param msg 種別
	 * @param value 処理結果文字列
	 */
	private void callJsResult(String code, String msg, Object value) {
		// Shared guard: with a null or non-identifier name, nothing is sent to the page.
		if (!isFunctionName(jsCallbackName)) {
			return;
		}
		// Only app_trans_result gets the msg argument. For example code "1", msg "2" and value "x"
		// give app_trans_result("1", "2", "x"), while other names get f("1", "x").
		if (jsCallbackName.equals("app_trans_result")) {
			webView.evaluateJavascript(buildJsCall(jsCallbackName, code, msg, value), 
					new ValueCallback<String>() {

						@Override
						public void onReceiveValue(String value) {
						}
					});
		}else {
			webView.evaluateJavascript(buildJsCall(jsCallbackName, code, value),
					new ValueCallback<String>() {

						@Override
						public void onReceiveValue(String value) {
						}
					});
		}
	}
	

	/**
	 * JS側のコールバックメソッドを呼び出す
	 * @param code	結果コード
	 * @param value	値
	 */
	private void callJsFunction(String code, Object value) {
		if (!isFunctionName(jsCallbackName)) {
			return;
		}
		webView.evaluateJavascript(buildJsCall(jsCallbackName, code, value), 
				new ValueCallback<String>() {

					@Override
					public void onReceiveValue(String value) {
					}
				});
	}
	

	private void callJsFunctionWithArgs(String markerNum, String payMethod, Object value) {
		if (!isFunctionName(jsCallbackName)) {
			return;
		}
		webView.evaluateJavascript(buildJsCall(jsCallbackName, markerNum, payMethod, value), 
				new ValueCallback<String>() {

					@Override
					public void onReceiveValue(String value) {
					}
				});
	}

	private static boolean isFunctionName(String name) {
		// Accepts one or more identifiers joined by dots, such as "app.cb_1", and rejects
		// "alert(1)", so the name is always emitted as a bare function path.
		return name != null && name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
	}

	private static String buildJsCall(String function, Object... args) {
		// The result is a javascript: URL of one call; each argument goes through String.valueOf
		// and then JSONObject.quote.
		StringBuilder script = new StringBuilder("javascript:").append(function).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				script.append(", ");
			}
			// Quoting escapes quotes and backslashes, so every argument arrives as a JS string. A
			// null argument becomes the string "null", e.g. buildJsCall("f", "1", null) gives
			// javascript:f("1", "null");
			script.append(JSONObject.quote(String.valueOf(args[i])));
		}
		return script.append(");").toString();
	}

	/**
	 * OKボタンのみのメッセージダイアログを表示する.
	 */
	private void showMessageDialog(String title, String message) {
		// This dialog keeps the default cancelable setting and only dismisses itself on OK, so the
		// activity stays open.
		final OkDialogFragment dialog = OkDialogFragment.newInstance(title, message);
		dialog.setListener(new OkDialogFragment.OkListener() {
			@Override
			public void onOk() {
				dialog.dismiss();
			}
		});
		showFragment(dialog, "SingleDialogFragment");
	}
	

	private ProgressTask.ResultListener cardCallback = new ProgressTask.ResultListener(){
		@Override
		public void onResult(ApiResponse response) {
			// A null response means the call failed. The page gets code "2" with "1" as the second
			// argument and an empty value.
			if (response == null) {
				// 通信エラー
				showMessageDialog(getString(R.string.cmn_dlg_network_err_title), getString(R.string.cmn_dlg_network_err_msg));
				callJsFunctionWithArgs("2", "1", "");
				return;
			}

			AuthResult authResult = (AuthResult) response;

			// An error is reported only when both code and message are set. The raw parsed body is
			// then forwarded with code "1".
			if (authResult.errorCode != null && authResult.errorMessage != null) {
				callJsFunctionWithArgs("1", "1", cardRequest.getParsed());
				return;
			}
			
			// Only an "OK" result continues. Any other result without both error fields makes no
			// page call at all.
			if (authResult.authResult.equals("OK")) {
				// The stored result is read again by the timeout retry (cifNumber) and by
				// buildRequestForm (branch, type and account number for authkind D).
				BaseActivity.getState().setTracker(authResult);
				sendEncryptedRequest(authResult.cifNumber);
			}
		}
	};



	/**
	 * メンテナンス状況を確認してから本人認証を行う.
	 * @param link
	 */
	public void requestCardCheck(AppLink link) {
		if(pendingLink != null) pendingLink = null;
		// The link is stored before the check starts because startAuthentication reads it only in
		// authResultCallback.
		pendingLink = link;
		jsCallbackName = pendingLink.methods.get(0);
		// Authentication waits for the maintenance result; authResultCallback decides whether it
		// runs.
		new MaintenanceTask(this, new MaintenanceParser(), authResultCallback, true, true).execute(null);
	}
	

	public void startMynumberCheck(AppLink link) {
		Map<String, String> requestForm = new HashMap<String, String>();
		// JS側のコールバック先を保持する
		jsCallbackName = link.methods.get(0);

		for (AppLink.Param param : link.params) {
			requestForm.put(param.key, param.value);
		}

		// The form is built only from data that earlier steps stored in AppReset, not from this
		// link's params.
		buildRequestForm();

		// A null form shows the network error dialog, whose OK finishes the activity; the page
		// function is not called.
		if (formData == null) {
			showNetworkErrorDialog();
			return;
		}

		mynumRequest = new EntryParser();
		// Uses the same task and callback as the submissions from customerCallback and the retry
		// dialog.
		new EntryTask(this, mynumRequest, mynumCallback, formData, true).execute("");
	}
	

	/**
	 * JS側から受け取ったパラメーターでリクエストを送信する.
	 * @param link
	 */
	public void sendAuthRequest(AppLink link) {
		Map<String, String> request = new HashMap<String, String>();
		// JS側のコールバック先を保持する
		jsCallbackName = link.methods.get(0);

		for (AppLink.Param param : link.params) {
			// Params are passed as received, without URL decoding.
			request.put(param.key, param.value);
		}

		authRequest = new AddressParser();
		new AddressTask(this, authRequest, initCallback, request, true).execute("");
	}
	

	private ProgressTask.ResultListener initCallback = new ProgressTask.ResultListener(){
		@Override
		public void onResult(ApiResponse response) {
			// Failure gets code "2" and an empty value.
			if (response == null) {
				// 通信エラー
				showMessageDialog(getString(R.string.cmn_dlg_network_err_title), getString(R.string.cmn_dlg_network_err_msg));
				callJsFunction("2", "");
				return;
			}

			((AddressResult) response).result.equals("0");
			// Any non-null response is forwarded with code "1" and the parser's raw response,
			// whatever its result value is.
			callJsFunction("1", authRequest.getResponse());
		}
	};

	private ProgressTask.ResultListener transferCallback = new ProgressTask.ResultListener(){
		@Override
		public void onResult(ApiResponse response) {
			if (response == null) {
				// 通信エラー
				showMessageDialog(getString(R.string.cmn_dlg_network_err_title), getString(R.string.cmn_dlg_network_err_msg));
				callJsFunction("2", "");
				return;
			}

			// Like initCallback: any non-null response goes to the page with code "1" and the
			// parsed body.
			callJsFunction("1", transferRequest.getParsedResponse());
		}
	};

	/**
	 * Unlike the other listeners this field is package-private, not private.
	 */
	ProgressTask.ResultListener customerCallback = new ProgressTask.ResultListener(){
		@Override
		public void onResult(ApiResponse response) {
			if (response == null) {
				// 通信エラー
				showMessageDialog(getString(R.string.cmn_dlg_network_err_title), getString(R.string.cmn_dlg_network_err_msg));
				callJsResult("2", "1", "");
				return;
			}

			CustomerInfoResult result = (CustomerInfoResult) response;

			// "OK" goes straight on to the form submission, and the page only hears from
			// mynumCallback. "NG" returns the parsed body with code "1". Any other value calls
			// nothing.
			if (result.result.equals("OK")) {
				buildRequestForm();
				if (formData == null) {
					showNetworkErrorDialog();
					return;
				}

				mynumRequest = new EntryParser();
				new EntryTask(SimpleSAWebViewActivity.this, mynumRequest, mynumCallback, formData, true).execute("");
			} else if (result.result.equals("NG")) {
				callJsResult("1", "1", customerRequest.getResponse());
			}
		}
	};
	
	private ProgressTask.ResultListener authResultCallback = new ProgressTask.ResultListener(){

		@Override
		public void onResult(ApiResponse response) {
			if (response == null) {
				showMessageDialog(getString(R.string.cmn_dlg_network_err_title), getString(R.string.cmn_dlg_network_err_msg));
				callJsFunctionWithArgs("2", "3", "");				
				return;
			}

			MaintenanceResult result = (MaintenanceResult)response;

			// "0" starts authentication. "1" and "9" first tell the page "2","3" and then show a
			// dialog that ends the activity. Any other code does nothing.
			if (result.result.equals("0")) {
				startAuthentication();
			} else if (result.result.equals("1")) {
				callJsFunctionWithArgs("2", "3", "");				
				showCustomDialog(result.title, result.message);				
			} else if (result.result.equals("9")) {
				callJsFunctionWithArgs("2", "3", "");				
				showNetworkErrorDialog();
			}
		}
		
	};
	
	private ProgressTask.ResultListener mynumCallback = new ProgressTask.ResultListener(){

		@Override
		public void onResult(ApiResponse response) {
			// Both a null response and an empty result reach the final code "2" callback; only a
			// non-empty result returns early.
			if (response == null) {
				showMessageDialog(getString(R.string.cmn_dlg_network_err_title), getString(R.string.cmn_dlg_network_err_msg));				
			} else {
				EntryResult result = (EntryResult)response;

				// An empty result string is treated as a retryable timeout. The dialog reads
				// retryCount before it is increased.
				if (result.result.equals("")) {
					showRetryDialog();
					retryCount++;
				} else {
					retryCount = 0;
					// Both branches send the body with code "1"; only "0" also clears the AppReset
					// instance, after the page has been told.
					if (result.result.equals("0")) {
						callJsResult("1", "2", mynumRequest.getResponse());
						// Appのリセット処理を行う.
						if (BaseActivity.getState() != null) {
							AppReset.clearInstance();
						}
					} else {
						callJsResult("1", "2", mynumRequest.getResponse());
					}
					return;
				}
			}
			// Failure with message type "2" and an empty value.
			callJsResult("2", "2", ""); 
		}
	};

	private void showRetryDialog() {
		OkDialogFragment dialog = null;
		OkDialogFragment.OkListener listener;
		// Four or more earlier empty results lead to the finishing dialog. Its OK ends the
		// activity, and the dialog cannot be cancelled, so the user must choose OK.
		if (retryCount >= 4) {
			loginFailCount = 0;
			
			dialog = OkDialogFragment.newInstance(getString(R.string.cmn_dlg_timeout_err_title),
					getString(R.string.my_cmn_dlg_timeout_err_to_home_message), 3);
			dialog.setCancelable(false);
			listener = new OkDialogFragment.OkListener() {				
				@Override
				public void onOk() {
					AppLinkUtils.finishActivity(SimpleSAWebViewActivity.this);
				}
			};
				
		} else {
			// With fewer retries, OK rebuilds the form from current state and sends it again, so
			// changes to the stored maps since the last attempt are picked up.
			dialog = OkDialogFragment.newInstance(getString(R.string.cmn_dlg_timeout_err_title),
					getString(R.string.cmn_dlg_timeout_syotodoke), 1);
			dialog.setCancelable(false);

			listener = new OkDialogFragment.OkListener() {				
				@Override
				public void onOk() {
					buildRequestForm();
					if (formData == null) {
						showNetworkErrorDialog();
						return;
					}

					mynumRequest = new EntryParser();
					new EntryTask(SimpleSAWebViewActivity.this, mynumRequest, mynumCallback, formData, true).execute("");
				}
			};
		}
		dialog.setListener(listener);
		showFragment(dialog, "SingleDialogFragment");

	}

	/**
	 * 登録フォームのデータを構築します。
	 */
	
	private void buildRequestForm(){
		// formData is the output: it ends as a complete body, or null for an unknown card kind, an
		// unknown authkind or an UnsupportedEncodingException. Other exceptions, such as a missing
		// map, reach the caller.
		try{
			// A new body each time, so a retry never adds parts to an earlier attempt.
			formData = new MultipartBody();

			AppReset state = BaseActivity.getState();
			// This session comes from a different BaseActivity and is used only for the imagematch
			// fields.
			DocumentSession session = jp.co.solsanex.openaccount.activity.BaseActivity.getSession();
			// Filled by startAuthentication (link and header maps, via setLinkMap and
			// setHeaderMap), sendCustomerInfoRequest (page map), sendTransferRequest (tag map),
			// notifyCompletion (footer map), loginCallback on OK (session) and cardCallback on OK
			// (tracker).
			HashMap<String, String> authParams = state.getLinkMap();
			HashMap<String, String> formFields = state.getPageMap();
			HashMap<String, String> tranCheckParams = state.getTagMap();
			HashMap<String, String> tranAuthParams = state.getFooterMap();
			HashMap<String, String> authRequest = state.getHeaderMap();
			CustomerResult loginResult = state.getSession();
			AuthResult authResult = state.getTracker();

			// One key string does three jobs: it is the text-encryption key for encryptToHex, the
			// source bytes of the AES key for images, and the aes_key part near the end.
			String key = ResponseDecoder.createDeviceToken(this).substring(0, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E);
			// The AES key uses the first bytes of the string's default-charset encoding.
			SecretKeySpec aesKey = new SecretKeySpec(key.getBytes(), 0, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E, "AES");

			// transaction_id comes from the login result that loginCallback stored.
			formData.addStringPart("transaction_id", new NamedAlias(loginResult.transactionId));

			String str = (String)formFields.get(FormKey.EMAIL.getKey());
			String encrypted = CryptoUtil.encryptToHex(str, key);
			formData.addStringPart("email", new NamedAlias(encrypted));

			// A missing address flag defaults to "0", and only "1" adds the address block.
			str = (String)formFields.get(FormKey.ADDR_CHG_FLG.getKey());
			if(str == null) {
				str = "0";
			}
			formData.addStringPart("addr_chg_flg", new NamedAlias(str));

			if(str.equals("1")) {
				encrypted = CryptoUtil.encryptToHex((String)formFields.get(FormKey.ZIP1.getKey()), key);
				formData.addStringPart("zip1", new NamedAlias(encrypted));

				encrypted = CryptoUtil.encryptToHex((String)formFields.get(FormKey.ZIP2.getKey()), key);
				formData.addStringPart("zip2", new NamedAlias(encrypted));

				str = (String)formFields.get(FormKey.ADDR_CODE.getKey());
				// A missing address code is sent as "0000000".
				if(str == null) {
					formData.addStringPart("addr_code", new NamedAlias("0000000"));
				} else {
					formData.addStringPart("addr_code", new NamedAlias(str));
				}

				// addr1 is sent as is; the other address lines and the zip parts are encrypted.
				formData.addStringPart("addr1", new NamedAlias((String)formFields.get(FormKey.ADDR1.getKey())));

				encrypted = CryptoUtil.encryptToHex((String)formFields.get(FormKey.ADDR2.getKey()), key);
				formData.addStringPart("addr2", new NamedAlias(encrypted));

				encrypted = CryptoUtil.encryptToHex((String)formFields.get(FormKey.ADDR3.getKey()), key);
				formData.addStringPart("addr3", new NamedAlias(encrypted));

				encrypted = CryptoUtil.encryptToHex((String)formFields.get(FormKey.ADDR4.getKey()), key);
				formData.addStringPart("addr4", new NamedAlias(encrypted));

				encrypted = CryptoUtil.encryptToHex((String)formFields.get(FormKey.ADDR_K1.getKey()), key);
				formData.addStringPart("addr_k1", new NamedAlias(encrypted));

				encrypted = CryptoUtil.encryptToHex((String)formFields.get(FormKey.ADDR_K2.getKey()), key);
				formData.addStringPart("addr_k2", new NamedAlias(encrypted));

				encrypted = CryptoUtil.encryptToHex((String)formFields.get(FormKey.ADDR_K3.getKey()), key);
				formData.addStringPart("addr_k3", new NamedAlias(encrypted));

				encrypted = CryptoUtil.encryptToHex((String)formFields.get(FormKey.ADDR_K4.getKey()), key);
				formData.addStringPart("addr_k4", new NamedAlias(encrypted));

				// getOrDefault is used only at or above the SDK threshold. Below it, plain get is
				// used, and the null check that follows gives the same empty default.
				String companyName = Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.L
						? formFields.getOrDefault(FormKey.WORK_NAME.getKey(), "")
						: formFields.get(FormKey.WORK_NAME.getKey());
				if (companyName == null) {
					companyName = "";
				}

				String companyKana = Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.L
						? formFields.getOrDefault(FormKey.WORK_KANA.getKey(), "")
						: formFields.get(FormKey.WORK_KANA.getKey());
				if (companyKana == null) {
					companyKana = "";
				}

				// Each work field is added only when it is non-empty, so two empty values add
				// neither.
				if (!(companyName.equals("") && companyKana.equals(""))) {
					if (!companyName.equals("")) {
						formData.addStringPart("work_name", new NamedAlias(companyName));
					}
					if (!companyKana.equals("")) {
						formData.addStringPart("work_kana", new NamedAlias(companyKana));
					}
				}

				str = (String)formFields.get(FormKey.WORK_DEL_FLG.getKey());
				// The delete flag is added only when present, whatever the change flag is.
				if(str != null) {
					formData.addStringPart("work_del_flg", new NamedAlias(str));
				}
			}

			str = (String)formFields.get(FormKey.TEL_1_CHG_FLG.getKey());
			formData.addField("tel_1_chg_flg", str);

			// With flag "1", the area code is sent as is and the number encrypted.
			if(str.equals("1")) {
				formData.addStringPart("tel_1_code", new NamedAlias((String)formFields.get(FormKey.TEL_1_CODE.getKey())));

				encrypted = CryptoUtil.encryptToHex((String)formFields.get(FormKey.TEL_1.getKey()), key);
				formData.addStringPart("tel_1", new NamedAlias(encrypted));
			}

			str = (String)formFields.get(FormKey.TEL_2_CHG_FLG.getKey());
			formData.addStringPart("tel_2_chg_flg", new NamedAlias(str));

			// For the second and third numbers, code and number are each added only when present.
			// Their delete flags are read on their own, outside the change-flag check.
			if(str.equals("1")) {
				str = (String)formFields.get(FormKey.TEL_2_CODE.getKey());
				if(str != null) {
					formData.addStringPart("tel_2_code", new NamedAlias(str));
				}

				str = (String)formFields.get(FormKey.TEL_2.getKey());
				if(str != null) {
					encrypted = CryptoUtil.encryptToHex(str, key);
					formData.addStringPart("tel_2", new NamedAlias(encrypted));
				}
			}

			str = (String)formFields.get(FormKey.TEL_2_DEL_FLG.getKey());
			if(str != null) {
				formData.addStringPart("tel_2_del_flg", new NamedAlias(str));
			}

			str = (String)formFields.get(FormKey.TEL_3_CHG_FLG.getKey());
			formData.addStringPart("tel_3_chg_flg", new NamedAlias(str));

			if(str.equals("1")) {
				str = (String)formFields.get(FormKey.TEL_3_CODE.getKey());
				if(str != null) {
					formData.addStringPart("tel_3_code", new NamedAlias(str));
				}

				str = (String)formFields.get(FormKey.TEL_3.getKey());
				if(str != null) {
					encrypted = CryptoUtil.encryptToHex(str, key);
					formData.addStringPart("tel_3", new NamedAlias(encrypted));
				}
			}

			str = (String)formFields.get(FormKey.TEL_3_DEL_FLG.getKey());
			if(str != null) {
				formData.addStringPart("tel_3_del_flg", new NamedAlias(str));
			}

			// 本人確認書類の種別から撮影種別を決める
			String cardKind = state.getTitle();
			// Both photo types start at "0", and the card kind below sets them. For example M02
			// with a resident image 2 gives 3/0, ME02 without one gives 2/1, E01 gives 0/2, and
			// NN01 gives 0/0.
			String mynumberCheckType = "0";
			String licenseCheckType = "0";

			if(cardKind.equals("M01")) {
				mynumberCheckType = "1";

			} else if(cardKind.equals("M02")) {
				if(state.getIconImage() != null) {
					mynumberCheckType = "3";
				} else {
					mynumberCheckType = "2";
				}
			} else if(cardKind.equals("E01")) {
				licenseCheckType = "2";

			} else if(cardKind.equals("E02")) {
				licenseCheckType = "1";

			} else if(cardKind.equals("ME01")) {
				mynumberCheckType = "1";
				licenseCheckType = "2";

			} else if(cardKind.equals("ME02")) {
				licenseCheckType = "1";

				if(state.getIconImage() != null) {
					mynumberCheckType = "3";
				} else {
					mynumberCheckType = "2";
				}

			} else if(state.getTitle().equals("NN01")) {
				mynumberCheckType = "0";
				licenseCheckType = "0";

			} else {
				// Any card kind not listed here stops the build with a null form.
				formData = null;
				return;
			}

			formData.addStringPart("mynum_photo_type", new NamedAlias(mynumberCheckType));
			formData.addStringPart("ekyc_photo_type", new NamedAlias(licenseCheckType));

			// NN01 sends no images. Every image is scaled, AES-encrypted with aesKey and
			// Base64-encoded before it is added.
			if(!state.getTitle().equals("NN01")) {
				// eKYC撮影なし
				if(!licenseCheckType.equals("1") && !licenseCheckType.equals("2")) {
					if(mynumberCheckType.equals("1")) {
						formData.addField("image_front_mynum", CryptoUtil.encodeBase64(CryptoUtil.encryptBitmap(
								ImageProcessor.scaleBitmap(state.getCoverImage(), 640), aesKey)));
						formData.addField("image_back_mynum", CryptoUtil.encodeBase64(CryptoUtil.encryptBitmap(
								ImageProcessor.scaleBitmap(state.getLogoImage(), 640), aesKey)));
					} else if(mynumberCheckType.equals("2") || mynumberCheckType.equals("3")) {
						formData.addField("image_front_license", CryptoUtil.encodeBase64(CryptoUtil.encryptBitmap(
								ImageProcessor.scaleBitmap(state.getBackground(), 640), aesKey)));
						formData.addField("image_back_license", CryptoUtil.encodeBase64(CryptoUtil.encryptBitmap(
								ImageProcessor.scaleBitmap(state.getBanner(), 640), aesKey)));
						formData.addField("image_residents1", CryptoUtil.encodeBase64(CryptoUtil.encryptBitmap(
								ImageProcessor.scaleBitmap(state.getPhoto(), 1280), aesKey)));
						if(mynumberCheckType.equals("3")) {
							formData.addField("image_residents2", CryptoUtil.encodeBase64(CryptoUtil.encryptBitmap(
									ImageProcessor.scaleBitmap(state.getIconImage(), 1280), aesKey)));
						}
					}
					// eKYC撮影あり
				} else {
					// Types 1 and 2 (E and ME kinds) read the selfie and card shots from encrypted
					// files in FileStorage instead of from AppReset.
					formData.addField("image_selfie", CryptoUtil.encodeBase64(CryptoUtil.encryptBitmap(
							ImageProcessor.scaleBitmap(
									EncryptedImageStore.loadEncryptedBitmap(FileStorage.getFile(this, "face.jpg"), this)
									, 640), aesKey)));

					// License type 1 (E02, ME02) sends the front, thickness and back shots. For
					// ME02 it also sends the resident images from AppReset.
					if(licenseCheckType.equals("1")) {
						formData.addField("image_front_license", CryptoUtil.encodeBase64(CryptoUtil.encryptBitmap(
								ImageProcessor.scaleBitmap(
										EncryptedImageStore.loadEncryptedBitmap(FileStorage.getFile(this, "front.jpg"), this)
										, 640), aesKey)));

						formData.addField("image_thickness_license", CryptoUtil.encodeBase64(CryptoUtil.encryptBitmap(
								ImageProcessor.scaleBitmap(
										EncryptedImageStore.loadEncryptedBitmap(FileStorage.getFile(this, "thickness.jpg"), this)
										, 640), aesKey)));

						formData.addField("image_back_license", CryptoUtil.encodeBase64(CryptoUtil.encryptBitmap(
								ImageProcessor.scaleBitmap(
										EncryptedImageStore.loadEncryptedBitmap(FileStorage.getFile(this, "back.jpg"), this)
										, 640), aesKey)));

						if(mynumberCheckType.equals("2") || mynumberCheckType.equals("3")) {
							formData.addField("image_residents1", CryptoUtil.encodeBase64(CryptoUtil.encryptBitmap(
									ImageProcessor.scaleBitmap(state.getPhoto(), 1280), aesKey)));
							if(mynumberCheckType.equals("3")) {
								formData.addField("image_residents2", CryptoUtil.encodeBase64(CryptoUtil.encryptBitmap(
										ImageProcessor.scaleBitmap(state.getIconImage(), 1280), aesKey)));
							}
						}
					} else {
						// License type 2 (E01, ME01) sends the front and thickness shots as card
						// images. The back image, taken from AppReset, is added only for ME01,
						// where the other type is "1".
						formData.addField("image_front_mynum", CryptoUtil.encodeBase64(CryptoUtil.encryptBitmap(
								ImageProcessor.scaleBitmap(
									EncryptedImageStore.loadEncryptedBitmap(FileStorage.getFile(this, "front.jpg"), this)
									, 640), aesKey)));

						formData.addField("image_thickness_mynum", CryptoUtil.encodeBase64(CryptoUtil.encryptBitmap(
								ImageProcessor.scaleBitmap(
									EncryptedImageStore.loadEncryptedBitmap(FileStorage.getFile(this, "thickness.jpg"), this)
									, 640), aesKey)));

						if(mynumberCheckType.equals("1")) {
							formData.addField("image_back_mynum", CryptoUtil.encodeBase64(CryptoUtil.encryptBitmap(
									ImageProcessor.scaleBitmap(state.getLogoImage(), 640), aesKey)));
						}
					}
				}
			}

			// 認証方式
			String authkey = authParams.get(FormKey.AUTHKIND.getKey());
			String authType = "";
			// "C" maps to auth_type "1" and "D" to "2". Any other authkind gives a null form.
			if(authkey.equals("C")) {
				authType = "1";
			} else if(authkey.equals("D")) {
				authType = "2";
			} else {
				formData = null;
				return;
			}
			formData.addStringPart("auth_type", new NamedAlias(authType));
			// Request id and UUID come from the authentication request map stored in
			// startAuthentication.
			formData.addStringPart("auth_request_id", new NamedAlias(authRequest.get("cipher")));
			formData.addStringPart("auth_uuid", new NamedAlias(authRequest.get("uniquekey")));

			String authAccountNumber = "";
			String authBranchNumber = "";
			String authAccountType = "";

			// 口座暗証番号ログイン時
			if(authType.equals("1")) {
				// Account number method: branch from the link params, account number encrypted,
				// account type fixed to "1".
				authBranchNumber = authParams.get(FormKey.BRANCHNUMBER.getKey());
				authAccountNumber = CryptoUtil.encryptToHex(authParams.get(FormKey.ACCOUNTNUMBER.getKey()), key);
				authAccountType = "1";

				// 静的ID/パスワードログイン時 
			} else if(authType.equals("2")) {
				// Static ID method: branch and type come from the authentication result, and the
				// account number drops its first three characters before it is encrypted.
				authBranchNumber = authResult.branchNumber;
				authAccountType = authResult.accountType;
				authAccountNumber = CryptoUtil.encryptToHex(
						authResult.accountNumber.substring(3, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C), key);
			}

			formData.addStringPart("auth_account_number", new NamedAlias(authAccountNumber));
			formData.addField("auth_branch_number", authBranchNumber);
			formData.addField("auth_account_type", authAccountType);

			// Transaction check and completion ids are added only when those earlier steps have
			// stored their maps.
			if (tranCheckParams != null) {
				formData.addField("trans_check_request_id", tranCheckParams.get("cipher"));
				formData.addField("trans_check_uuid", tranCheckParams.get("uniquekey"));
			}
			if (tranAuthParams != null) {
				formData.addField("trans_auth_request_id", tranAuthParams.get("cipher"));
				formData.addField("trans_auth_uuid", tranAuthParams.get("uniquekey"));
			}

			String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN).format(new Date());
			// token_key is the SHA-256 hex of a fixed prefix, the 14-digit time and "openaccount".
			// token_date carries the same time, so both can be matched.
			str = ResponseDecoder.sha256Hex("YOUR_TOKEN_SALT" + date + "openaccount");
			formData.addStringPart("token_key", new NamedAlias(str));
			formData.addStringPart("token_date", new NamedAlias(date));

			formData.addStringPart("aes_key", new NamedAlias(key));

			formData.addStringPart("device_os_version", new NamedAlias(ApplyFormHelper.getOsVersion()));

			// Commas in the device model are replaced with the ideographic comma "、".
			formData.addStringPart("device_name", new NamedAlias(ApplyFormHelper.getDeviceModel().replace(",", "、")));

			// Image match id and score are sent only for kinds that include a license-type photo
			// (E01, E02, ME01, ME02).
			if(state.getTitle().equals("ME01") || state.getTitle().equals("ME02") || 
					state.getTitle().equals("E01") || state.getTitle().equals("E02")) {
				formData.addStringPart("imagematch_transid", new NamedAlias(session.getLastValue()));
				formData.addStringPart("imagematch_score", new NamedAlias(String.valueOf(session.getStep())));
			}

		}catch(UnsupportedEncodingException e){
			formData = null;
		}

	}
	
	public void notifyCompletion(AppLink link) {
		// JS側のコールバック先を保持する
		HashMap<String, String> request = new HashMap<String, String>();
		// The footer map is stored even when the callback name fails the check below;
		// buildRequestForm reads its cipher and uniquekey.
		jsCallbackName = link.methods.get(0);

		for (AppLink.Param param : link.params) {
			try {
				request.put(param.key, URLDecoder.decode(param.value, StandardCharsets.UTF_8.name()));
			} catch(UnsupportedEncodingException e) {
				// 発生することはない
			}
		}
		BaseActivity.getState().setFooterMap(request);

		// JS側に完了を通知する
		if (!isFunctionName(jsCallbackName)) {
			return;
		}
		// Only code "1" is sent; no value argument is passed.
		webView.evaluateJavascript(buildJsCall(jsCallbackName, "1"),
				new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String value) {
					}
				});
	}	

	public boolean handleBackKey(Object event) {
		// Back handling is delegated to the controller, and its boolean is returned to onKeyDown.
		return webViewController.onBackPressed(event);
	}

	public void sendEncryptedRequest(String AuthId) {
		// Offline is detected before any request is built. The page gets "2","2" and no task
		// starts.
		if (!AppLinkUtils.isNetworkAvailable(this)) {
			showMessageDialog(getString(R.string.cmn_dlg_network_err_title), getString(R.string.cmn_dlg_startup_network_err_msg));	
			callJsFunctionWithArgs("2", "2", "");				
			return;
		}
		Map<String, String> request = new HashMap<String, String>();

		// The id derivation key comes from the CIF number that the authentication result returned.
		String idDeriveKey = ResponseDecoder.saltedSha1(AuthId);

		Date tokenDate = new Date(System.currentTimeMillis());
		String token = ResponseDecoder.buildCheckedDate(idDeriveKey, tokenDate);
		String tokenDateStr = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN).format(tokenDate);
		// The first 32 characters of the device token serve as the AES key here, and also go into
		// the request and to the parser via setAesKey.
		String aesKeyStr = ResponseDecoder.createDeviceToken(this).substring(0, 32);

		HashMap<String, String> req = CustomerTask.buildRequest(token, idDeriveKey, AuthId, tokenDateStr, aesKeyStr);
		JSONObject requestJson = CustomerTask.toJson(req);

		// Building the key throws if the string gives fewer than 32 bytes.
		SecretKeySpec aesKey = new SecretKeySpec(aesKeyStr.getBytes(), 0, 32, "AES");
		// Unlike the authentication path, which uses a key and an IV, this call encrypts the
		// listed fields with a single SecretKeySpec.
		requestJson = ResponseDecoder.encryptJsonFieldsEcb(requestJson, CustomerTask.requestKeys, aesKey);
		request.put("json_val", requestJson.toString());

		loginRequest = new CustomerResponseParser();
		loginRequest.setAesKey(aesKeyStr);
		new CustomerTask(this, loginRequest, loginCallback, request, true).execute("");
		
	}
	
	/**
	 * ログインリクエストの結果を受け取る
	 */
	private ProgressTask.ResultListener loginCallback = new ProgressTask.ResultListener(){
		@Override
		public void onResult(ApiResponse response) {
			if (response == null) {
				showTimeoutDialog();
				callJsFunctionWithArgs("2", "2", "");
				// The counter is raised after showTimeoutDialog has read it (see loginFailCount).
				loginFailCount++;
				return;
			}
			loginFailCount = 0;
			CustomerResult result = (CustomerResult)response;

			// Only "OK" stores the login result that buildRequestForm needs for transaction_id.
			// Any response still reaches the page with code "1".
			if (result.result.equals("OK")) {
				BaseActivity.getState().setSession(result);
			}
			callJsFunctionWithArgs("1", "2", loginRequest.getParsed());
		}
	};
	
	/**
	 * タイムアウトダイアログを表示する.
	 */
	private void showTimeoutDialog() {
		DialogFragment dialog = null;
		// Three earlier failures lead to a non-cancelable dialog whose OK ends the activity, and
		// the count is reset.
		if (loginFailCount >= 3) {
			loginFailCount = 0;
			
			dialog = OkDialogFragment.newInstance(getString(R.string.cmn_dlg_timeout_err_title),
					getString(R.string.my_cmn_dlg_timeout_err_to_home_message), 3);
			((OkDialogFragment)dialog).setListener(new OkDialogFragment.OkListener() {				
				@Override
				public void onOk() {
					AppLinkUtils.finishActivity(SimpleSAWebViewActivity.this);
				}
			});
			dialog.setCancelable(false);
			
			showFragment(dialog, "SingleDialogFragment");
			return;
		}

		// Below the limit, a confirm dialog offers a retry or a return to the top screen.
		dialog = ConfirmDialogFragment.newInstance(getString(R.string.cmn_dlg_timeout_err_title),
				getString(R.string.cmn_dlg_timeout_syotodoke),
				12);
		
		dialog.setCancelable(false);
		
		((ConfirmDialogFragment)dialog).setListener(new ConfirmDialogFragment.ChoiceListener() {
			
			@Override
			public void onOk() {
				// A retry uses the CIF number stored by cardCallback.
				AuthResult authResult = BaseActivity.getState().getTracker();
				
				sendEncryptedRequest(authResult.cifNumber);
			}
			
			@Override
			public void onCancel() {
				Intent intent = new Intent(SimpleSAWebViewActivity.this, TopActivity.class);
				// NEW_TASK together with CLEAR_TASK starts the top screen in a fresh task with
				// nothing under it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);

				finish();
			}

			@Override
			public void onBack() {
			}
		});
		
		showFragment(dialog, "MessageDialogFragment");
	}
	

	/**
	 * エラーダイアログを表示する
	 */
	private void showNetworkErrorDialog() {
		// The mask view is shown before the dialog, covering the page.
		findViewById(R.id.maskView).setVisibility(View.VISIBLE);

		final OkDialogFragment dialog = OkDialogFragment.newInstance("", getString(R.string.high_err_rq),
				3);

		dialog.setListener(new OkDialogFragment.OkListener() {
			@Override
			public void onOk() {
				// OK ends the activity and only then dismisses the dialog.
				AppLinkUtils.finishActivity(SimpleSAWebViewActivity.this);
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		showFragment(dialog, "SingleDialogFragment");
	}
	
	
	private ProgressTask.ResultListener startupCallback = new ProgressTask.ResultListener(){
		@Override
		public void onResult(ApiResponse response) {
			// With no startup response, the page is covered and a non-cancelable dialog ends the
			// activity on OK.
			if (response == null) {
				final View maskView = findViewById(R.id.maskView);
				maskView.setVisibility(View.VISIBLE);

				final OkDialogFragment dialog = OkDialogFragment.newInstance(getString(R.string.cmn_dlg_network_err_title),
																		getString(R.string.cmn_dlg_network_err_msg),
																		3);
				dialog.setCancelable(false);

				dialog.setListener(new OkDialogFragment.OkListener() {
					@Override
					public void onOk() {
						dialog.dismiss();
						AppLinkUtils.finishActivity(SimpleSAWebViewActivity.this);
					}
				});
				showFragment(dialog, "SingleDialogFragment");
			} else {
				MaintenanceResult result = (MaintenanceResult)response;
				// "0" lets the page stay usable. "1" shows the server's title and message, and "9"
				// the generic error; other codes do nothing.
				if (result.result.equals("0")) {

				} else if (result.result.equals("1")) {

					showCustomDialog(result.title, result.message);

				} else if (result.result.equals("9")) {

					showNetworkErrorDialog();
				}
			}
		}
	};

	/**
	 * カスタムダイアログを表示する.
	 */
	private void showCustomDialog(String title, String message) {
		// 背景を非表示にする
		findViewById(R.id.maskView).setVisibility(View.VISIBLE);

		// Non-cancelable. Only the positive button ends the activity, and the negative one does
		// nothing.
		MessageDialogFragment dialog = MessageDialogFragment.newInstance(title, message, 
				1, true);
		dialog.setCancelable(false);
		dialog.setListener(new MessageDialogFragment.DialogListener() {
			
			@Override
			public void onPositive() {
				// 確定時 AP終了
				AppLinkUtils.finishActivity(SimpleSAWebViewActivity.this);				
			}
			
			@Override
			public void onNegative() {
			}
		});
		showFragment(dialog, "CustomDialogFragment");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key never reaches super.onKeyDown; the controller's answer is returned instead,
		// with a null event.
		if (AppLinkUtils.intEquals(keyCode, KeyEvent.KEYCODE_BACK)) {
			return handleBackKey(null);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 利用者情報のリクエストを送信する
	 */
	public void sendCustomerInfoRequest(AppLink link) {
		HashMap<String, String> request = new HashMap<String, String>();

		// JS側のコールバック先を保持
		jsCallbackName = link.methods.get(0);

		// Values are URL-decoded here, and customerid below replaces any value of that key from
		// the link.
		for (AppLink.Param param : link.params) {
			try {
				request.put(param.key, URLDecoder.decode(param.value, StandardCharsets.UTF_8.name()));
			} catch(UnsupportedEncodingException e) {
				// 発生することはない
			}
		}

		AppReset appReset = BaseActivity.getState();

		// customerid comes from the link map that startAuthentication stored, so authentication
		// must have run first.
		String customerId = appReset.getLinkMap().get(FormKey.CUSTOMERID.getKey());
		// 静的ログインID解読用キーの作成.
		String idDeriveKey = ResponseDecoder.saltedSha1(customerId);
		// 利用者IDの桁合わせ
		request.put("customerid", String.format("%10s", customerId).replace(" ", "0"));

		Date tokenDate = new Date(System.currentTimeMillis());
		String token = ResponseDecoder.buildCheckedDate(idDeriveKey, tokenDate);
		String tokenDateStr = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN).format(tokenDate);
		LinkedHashMap<String, String> requestParams = CustomerInfoTask.buildParams(request, token, idDeriveKey, tokenDateStr);
		JSONObject json = CustomerInfoTask.toJson(requestParams);
		// Key and IV come from the same split of one hash as in startAuthentication.
		String aesKeyStr = ResponseDecoder.hashWithPrefix(tokenDateStr);
		String aesKey = aesKeyStr.substring(0, 32);
		String aesIV = aesKeyStr.substring(aesKeyStr.length() - 32);
		json = ResponseDecoder.encryptJsonStrings(json, CustomerInfoTask.requestKeys, aesKey, aesIV);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("json_val", json.toString());

		// APP状態管理
		appReset.setPageMap(requestParams);

		customerRequest = new CustomerInfoParser();
		new CustomerInfoTask(this, customerRequest, customerCallback, param, true).execute("");
	}
	

	/**
	 * 取引確認リクエスト送信処理
	 */
	public void sendTransferRequest(AppLink link) {
		HashMap<String, String> request = new HashMap<String, String>();

		// JS側のコールバック先を保持する
		jsCallbackName = link.methods.get(0);

		// GETパラメータを取得
		for (AppLink.Param param : link.params) {
			request.put(param.key, param.value);
		}

		// 本人確認種別をAP状態管理に設定する
		AppReset appReset = BaseActivity.getState();
		// The card kind from "type" decides which photo types and images buildRequestForm sends;
		// startCameraGuide can overwrite it.
		appReset.setTitle(request.get("type"));
		String customerId = appReset.getLinkMap().get(FormKey.CUSTOMERID.getKey());

		// 静的ログインID解読用キーの作成.
		String idDeriveKey = ResponseDecoder.saltedSha1(customerId);

		// 利用者IDの桁合わせ
		customerId = String.format("%10s", customerId).replace(" ", "0");

		Date tokenDate = new Date(System.currentTimeMillis());
		String token = ResponseDecoder.buildCheckedDate(idDeriveKey, tokenDate);
		String tokenDateStr = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN).format(tokenDate);
		LinkedHashMap<String, String> params = TransCheckTask.buildRequestParams(token, tokenDateStr, idDeriveKey, customerId);
		JSONObject json = TransCheckTask.toJson(params);
		String aesKeyStr = ResponseDecoder.hashWithPrefix(tokenDateStr);
		String aesKey = aesKeyStr.substring(0, 32);
		String aesIV = aesKeyStr.substring(aesKeyStr.length() - 32);
		json = ResponseDecoder.encryptJsonStrings(json, TransCheckTask.requestKeys, aesKey, aesIV);
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("json_val", json.toString());

		// リクエストパラメータを退避
		appReset.setTagMap(params);

		transferRequest = new ResponseParser();
		new TransCheckTask(this, transferRequest, transferCallback, postParams, true).execute("");

	}

	
	/**
	 * カメラガイド画面へ遷移する
	 * @param link
	 */
	public void startCameraGuide(AppLink link) {
		HashMap<String, String> request = new HashMap<String, String>();

		for (AppLink.Param param : link.params) {
			request.put(param.key, param.value);
		}

		DocumentSession session = DocumentSession.getInstance();

		AppReset appReset = BaseActivity.getState();

		String cardKind = request.get("type");
		// The card kind and c_mode are stored; c_mode is handed back to the page in
		// onActivityResult.
		appReset.setTitle(cardKind);
		appReset.setSessionKey(request.get("c_mode"));

		CardType cardType;
		// Kinds starting "M", "E" or "ME" with 01 select the card type MY_NUMBER_CARD, and those
		// with 02 select DRIVER_LICENSE. Any other kind leaves the session's card type as it was,
		// and a null kind makes the switch throw.
		switch (cardKind) {
		case "M01":
		case "E01":
		case "ME01":
			cardType = CardType.MY_NUMBER_CARD;
			session.setCardType(cardType);
			break;
		case "M02":
		case "E02":
		case "ME02":
			cardType = CardType.DRIVER_LICENSE;
			session.setCardType(cardType);
			break;
		default:
			break;
		}

		// The session time is refreshed before the camera guide opens, so onResume's expiry check
		// starts from now.
		AppLinkUtils.touchSessionTime();

		Intent intent = new Intent(this, CameraGuideActivity.class);
		startActivityForResult(intent, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.t);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for this request code calls the fixed app_confirm function with
		// the stored c_mode; other results do nothing.
		if (resultCode == RESULT_OK && requestCode == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.t) {
			AppReset appReset = BaseActivity.getState();
			webView.evaluateJavascript(buildJsCall("app_confirm", appReset.getSessionKey()), new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String value) {

				}
			});
		}
	}
	

	/**
	 * レビュー促進フラグがONの場合、ストアレビューを表示する
	 */
	public void requestStoreReview() {
		// The review flow is shown only when the stored flag is exactly "1", and a missing
		// preference counts as "0".
		String storeRatingRIFlag = SharedPrefs.getStringPref(this, "storeRatingRIFlag", "0");

		if (storeRatingRIFlag.equals("1")) {
			// The flow is posted on the main looper and runs 1000 ms later.
			int delay = 1000;
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					final ReviewManager reviewManager = ReviewManagerFactory.create(SimpleSAWebViewActivity.this);
					Task<ReviewInfo> request = reviewManager.requestReviewFlow();
					request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
						@Override
						public void onComplete(Task<ReviewInfo> task) {
							// A failed review-info request is ignored, and so is the launch
							// outcome; neither is reported to the page.
							if (task.isSuccessful()) {
								ReviewInfo reviewInfo = task.getResult();
								Task<Void> flow = reviewManager.launchReviewFlow(SimpleSAWebViewActivity.this, reviewInfo);
								flow.addOnCompleteListener(new OnCompleteListener<Void>() {
									@Override
									public void onComplete(Task<Void> task) {
									}
								});
							}
						}
					});
				}
			},  delay);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwards to the callback taken from the controller in initWebView.
		permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onPause() {
		// Records the time on leaving so that onResume can test for expiry.
		AppLinkUtils.touchSessionTime();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// An expired session ends the activity on return.
		if (AppLinkUtils.isSessionExpired()) {
			// セッションタイムアウトしている場合はAP終了
			AppLinkUtils.finishActivity(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// タスクがまだ残っていれば解除する.
		if (!AppLinkUtils.isNull(loader)) {
			loader.cancel();
			loader = null;
		}

		if (!AppLinkUtils.isNull(webViewController)) {
			// The controller is released after super.onDestroy and set to null, so later null
			// checks skip it.
			webViewController.release();
			webViewController = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Does no work of its own beyond the superclass; the page and its state stay in the same
		// activity.
		super.onConfigurationChanged(newConfig);
	}
}
