/*
 * Drives the account-application flow. It shows the input screens as fragments and keeps a list of
 * visited screen names for back and edit navigation. Four background tasks log in, search stores,
 * load a store CSV and submit the application. Each task fills the shared DocumentSession in
 * doInBackground, then picks the next screen or dialog in onPostExecute from an integer status: 1
 * is success, 99 a null response, 98 an empty response, 97 a failed request build, and 96 a
 * missing image or an unparsable reply. Camera and store-list results come back through
 * onActivityResult with request codes 2, 3 and 4. On a successful submission the captures are
 * deleted, the session is cleared and the completion screen opens.
 */
package jp.co.solsanex.openaccount.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.seldevex.idverification.domain.value.common.CardType;

import app.openaccount.dialog.OptionDialogFragment;
import app.openaccount.dialog.SimpleDialogFragment;
import app.openaccount.fragment.AccountTypeFragment;
import app.openaccount.fragment.CardInfoFragment;
import app.openaccount.fragment.CardLoanInfoFragment;
import app.openaccount.fragment.CardReadResultFragment;
import app.openaccount.fragment.CardTypeFragment;
import app.openaccount.fragment.CardTypeFragment2;
import app.openaccount.fragment.CardTypeFragment3;
import app.openaccount.fragment.CertConsentFragment;
import app.openaccount.fragment.ConsentFragment2;
import app.openaccount.fragment.EmailInputFragment;
import app.openaccount.fragment.ExistAccountFragment;
import app.openaccount.fragment.FamilyInputFragment;
import app.openaccount.fragment.InputPassFragment;
import app.openaccount.fragment.InputShopFragment;
import app.openaccount.fragment.NextScreenFragment;
import app.openaccount.fragment.JcbDebitInputFragment;
import app.openaccount.fragment.JobInfoFragment2;
import app.openaccount.fragment.PersonInfoFragment;
import app.openaccount.fragment.ShareContactFragment;
import app.openaccount.fragment.ShareTransactConfirmFragment;
import app.openaccount.fragment.TransactInfoFragment;
import app.document.model.DocumentCatalog;
import app.document.model.DocumentOption;
import app.document.model.DocumentRecord;
import app.document.model.DocumentSession;
import app.document.model.FormField;
import app.document.model.ScreenConfig;
import app.masterdata.ApplyResponseParser;
import app.masterdata.LoginResponseParser;
import app.masterdata.ShopListParser;
import app.account.form.ApplyFormHelper;
import app.account.form.EncryptedImageStore;
import app.account.form.SharedPrefs;
import app.net.model.MultipartBody;
import app.storage.FileLabel;
import app.storage.NamedAlias;
import app.web.BackgroundTask;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.spec.SecretKeySpec;

import jp.co.solsanex.common.net.HttpFetcher;
import jp.co.solsanex.common.storage.FileStorage;
import jp.co.solsanex.openaccount.R;

import org.xmlpull.v1.XmlPullParserException;

/**
 * history is created only in the fresh-start branch of onCreate, so goBack and pushHistory, which
 * use it without a null check, need that branch to have run; clearHistory and truncateHistoryTo
 * check for null themselves.
 */
public class OpenAccountActivity extends BaseActivity{

    /** ログインタスク */
    private LoginTask loginTask = null;
    /** 店舗検索タスク */
    private ShopSearchTask shopSearchTask = null;
    /** 送信タスク */
    private ApplicationSendTask sendTask = null;
    /** 店舗リストロードタスク */
    private ShopListTask shopListTask = null;

    /** 遷移履歴 */
    private List<String> history = null;

    static {
        // A static initializer runs once, when the class is first initialized, before any instance
        // reaches onCreate.
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    /** 戻る処理 */
    @Override
    public void goBack(){
        // 遷移履歴の削除
        int histSize = history.size();
        // The newest screen name is dropped before the superclass back handling runs, keeping the
        // list in step with the screen being left; with an empty list only the superclass handling
        // runs.
        if (histSize > 0) {
            history.remove(histSize - 1);
        }

        super.goBack();
    }

    /**
     * Only RESULT_OK results are acted on; a cancelled or failed result of any request code falls
     * through with no navigation and no dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 正常に結果の取得が出来た場合
        if( resultCode == RESULT_OK ) {

            // Code 2 routes on the session's load state, 4 follows the consent camera started
            // below, and 3 follows the store list that ShopListTask opens; other codes are
            // ignored.
            switch (requestCode) {
                case 2:
                    DocumentSession session = getSession();
                    // An unloaded session goes to the read-result screen instead of any input
                    // screen, whatever the apply type.
                    if (!session.isLoaded()) { // 確認結果が無効の場合
                        // 証明結果確認画面に遷移
                        showFragment(CardReadResultFragment.newInstance(), true);
                    } else {
                        String conf_applyType = session.getFormValue("conf_applyType");
                        // Only work applications can need a consent photo, and only when both
                        // isSpecialCompany and hasConsentFlag hold for the session; every other
                        // type goes straight to personal-info input.
                        if("entry_work".equals(conf_applyType)) { // 就労申込
                            if (isSpecialCompany(session) && hasConsentFlag(session)){
                                // 特定企業と同意取得フラグONの場合、同意書カメラを起動する
                                if (session.isConsentCaptured()) {
                                    // 同意書再撮影ダイヤログ
                                    OptionDialogFragment dialog = OptionDialogFragment.newInstance(
                                            "",
                                            getString(R.string.ID_17_consent_reshot_msg),
                                            12
                                    );
                                    // リスナー設定
                                    dialog.setListener(new OptionDialogFragment.OptionListener() {
                                        // Confirming a reshoot opens the consent camera again with
                                        // request code 4, so its result marks consent as captured
                                        // and routes on exactly as a first capture does.
                                        @Override
                                        public void onPositive() {
                                            // 同意書取得カメラを起動する
                                            Intent intent = new Intent(
                                                    OpenAccountActivity.this,
                                                    ConsentCameraActivity.class
                                            );
                                            startActivityForResult(intent, 4);
                                        }

                                        @Override
                                        public void onBack() {}

                                        // Declining keeps the earlier consent photo and makes the
                                        // same existing-customer or personal-info choice that case
                                        // 4 makes, without opening the camera.
                                        @Override
                                        public void onNegative() {
                                            // 既存のお客様の場合、既存お客様画面
                                            if (hasAccountFlag(session)) {
                                                showFragmentWithTag(
                                                    ExistAccountFragment.newInstance(),
                                                    ExistAccountFragment.class.getName(),
                                                    true
                                                );
                                            } else {
                                                // 新規のお客様の場合、個人情報入力
                                                showFragmentWithTag(
                                                    PersonInfoFragment.newInstance(),
                                                    PersonInfoFragment.class.getName(),
                                                    true
                                                );
                                            }
                                        }
                                    });
                                    showDialogWithTag(dialog, "SingleDialogFragment");
                                } else {
                                    // 同意書取得カメラを起動する
                                    Intent intent = new Intent(
                                        OpenAccountActivity.this,
                                        ConsentCameraActivity.class
                                    );
                                    // On a first capture there is no prompt: the camera opens
                                    // directly, with the same request code 4 as the reshoot path.
                                    startActivityForResult(intent, 4);
                                }
                            } else {
                                // Work applications without the consent requirement choose the
                                // next screen by hasAccountFlag alone.
                                if (this.hasAccountFlag(session)){
                                    // 既存のお客様の場合、既存お客様画面
                                    showFragmentWithTag(
                                        ExistAccountFragment.newInstance(),
                                        ExistAccountFragment.class.getName(),
                                        true
                                    );
                                } else {
                                    // 個人情報入力画面に遷移
                                    showFragmentWithTag(
                                        PersonInfoFragment.newInstance(),
                                        PersonInfoFragment.class.getName(),
                                        true
                                    );
                                }
                            }
                        } else {
                            // 個人情報入力画面に遷移
                            showFragmentWithTag(
                                PersonInfoFragment.newInstance(),
                                PersonInfoFragment.class.getName(),
                                true
                            );
                        }
                    }
                    break;
                case 4:
                    DocumentSession session1 = getSession();
                    // Marked before routing, so a later return through case 2 finds consent
                    // captured and asks about a reshoot instead of silently reopening the camera.
                    session1.setConsentCaptured(true);
                    // Without the account flag this shows the personal-info screen and with it the
                    // existing-customer screen, the same outcome as case 2; both calls here pass
                    // the existing-customer class name as the tag.
                    if (!this.hasAccountFlag(session1)) {
                        // 個人情報入力画面へ（タグは既存お客様画面のもの）
                        showFragmentWithTag(
                            PersonInfoFragment.newInstance(),
                            ExistAccountFragment.class.getName(),
                            true
                        );
                    } else {
                        // 既存お客様画面へ
                        showFragmentWithTag(
                            ExistAccountFragment.newInstance(),
                            ExistAccountFragment.class.getName(),
                            true
                        );
                    }
                    break;
                case 3:
                    // A RESULT_OK from the activity started with code 3 is answered with the
                    // time-limit dialog; only its positive button does anything.
                    OptionDialogFragment dialog = OptionDialogFragment.newInstance(
                        this.getString(R.string.cmn_dlg_timeout_err_title_limit),
                        this.getString(R.string.cmn_dlg_timeout_err_msg_2)
                    );
                    dialog.setListener(new OptionDialogFragment.OptionListener() {
                        @Override
                        public void onPositive() {

                            // メインアクティビティを起動させる
                            Intent intent = new Intent(
                                OpenAccountActivity.this,
                                MainActivity.class
                            );
                            // CLEAR_TOP brings an existing main activity to the front and drops
                            // the activities above it; finish then closes this one, abandoning the
                            // application flow.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                            finish();
                        }

                        @Override
                        public void onBack() {
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
                    showDialogWithTag(dialog, "MessageDialogFragment");
                    break;
            }
        }
    }

    /**
     * 編集ボタンが押されたときの処理
     * @param v ビュー
     */
    public void onClickEdit(View v) {

        // Each button trims history to its target screen's name and then pops the back stack to
        // that same name, so history and the fragment stack end on one screen; fragmentName stays
        // null only on the default path, which returns first.
        String fragmentName = null;

        // JCBデビットカードのカード選択フラグ
        String cfg_jcb_sel_type = SharedPrefs.getStringPref(
            this, "jcbFlag", "0"
        );

        // JCBデビットカードの種別フラグ
        String cfg_jcb_card_type = SharedPrefs.getStringPref(
            this, "jcbCardType", "0"
        );

        // Both preference flags default to "0" when unset, so with nothing stored the card-type
        // button lands on CardTypeFragment and the JCB debit buttons on NextScreenFragment.
        switch (v.getId()) {
            case R.id.btnCardInfo:
                truncateHistoryTo(InputShopFragment.class.getName());
                fragmentName = InputShopFragment.class.getName();
                break;
            case R.id.btnPass:
                truncateHistoryTo(InputPassFragment.class.getName());
                fragmentName = InputPassFragment.class.getName();
                break;
            case R.id.btnMail:
                truncateHistoryTo(EmailInputFragment.class.getName());
                fragmentName = EmailInputFragment.class.getName();
                break;
            case R.id.btnJobPlace:
                truncateHistoryTo(JobInfoFragment2.class.getName());
                fragmentName = JobInfoFragment2.class.getName();
                break;
            case R.id.btnContact:
                truncateHistoryTo(ShareContactFragment.class.getName());
                fragmentName = ShareContactFragment.class.getName();
                break;
            case R.id.btnFamily:
                truncateHistoryTo(FamilyInputFragment.class.getName());
                fragmentName = FamilyInputFragment.class.getName();
                break;
            case R.id.btnCustomer:
                truncateHistoryTo(PersonInfoFragment.class.getName());
                fragmentName = PersonInfoFragment.class.getName();
                break;
            case R.id.btnTransactInfo:
                truncateHistoryTo(TransactInfoFragment.class.getName());
                fragmentName = TransactInfoFragment.class.getName();
                break;
            case R.id.btnJob:
                // This target has no fragment class name to use, so the literal screen name serves
                // as both the history entry and the back-stack name.
                fragmentName = "inputShareJob";
                truncateHistoryTo(fragmentName);
                break;
            case R.id.btnTransactConfirm:
                truncateHistoryTo(ShareTransactConfirmFragment.class.getName());
                fragmentName = ShareTransactConfirmFragment.class.getName();
                break;
            // Two buttons share one target; a stored selection flag of "1" picks the debit input
            // screen, and any other value picks NextScreenFragment.
            case R.id.btnConfJcbDebitCardType:
            case R.id.btnConfJcbDebitInput:
                // JCBカード選択フラグが"1"の場合
                if (cfg_jcb_sel_type.equals("1")) {
                    truncateHistoryTo(JcbDebitInputFragment.class.getName());
                    fragmentName = JcbDebitInputFragment.class.getName();
                } else {
                    truncateHistoryTo(NextScreenFragment.class.getName());
                    fragmentName = NextScreenFragment.class.getName();
                }
                break;

            case R.id.btnCreditCard:
                truncateHistoryTo(CardInfoFragment.class.getName());
                fragmentName = CardInfoFragment.class.getName();
                break;
            // jcbFlag is tested first: with both flags "1" the result is CardTypeFragment2, and
            // CardTypeFragment3 is chosen only when jcbFlag is not "1" but jcbCardType is.
            case R.id.btnConfCardType:

                // JCBカード選択フラグが"1"の場合
                if (cfg_jcb_sel_type.equals("1")) {
                    truncateHistoryTo(CardTypeFragment2.class.getName());
                    fragmentName = CardTypeFragment2.class.getName();
                }
                // JCBカード種別フラグが"1"の場合
                else if (cfg_jcb_card_type.equals("1")) {
                    truncateHistoryTo(CardTypeFragment3.class.getName());
                    fragmentName = CardTypeFragment3.class.getName();
                } else {
                    truncateHistoryTo(CardTypeFragment.class.getName());
                    fragmentName = CardTypeFragment.class.getName();
                }
                break;

            case R.id.btnCardloan:
                truncateHistoryTo(CardLoanInfoFragment.class.getName());
                fragmentName = CardLoanInfoFragment.class.getName();
                break;
            case R.id.btnExistOpenaccount:
                truncateHistoryTo(ExistAccountFragment.class.getName());
                fragmentName = ExistAccountFragment.class.getName();
                break;
            default:
                // Unknown view ids return here, before either history or the back stack is
                // touched.
                return;
        }

        // Runs only after history has been trimmed in the switch, so both structures now end at
        // the same screen name.
        popBackStack(fragmentName);
    }

    /**
     * 生成ハンドラ
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When checkSession fails, no layout is set and history stays null, so nothing later in
        // this activity may assume either.
        super.onCreate(savedInstanceState);

        // セッションチェック
        if (!checkSession()) {
            return;
        }

        // A saved state means the activity is being recreated; neither history nor the fragment
        // flow is rebuilt from it, and only restartToSplash runs.
        if (savedInstanceState != null) {

            restartToSplash();
            return;

        } else {

            // This is the only place history is created, and the account-type screen is the first
            // fragment of every fresh start.
            this.setContentView(R.layout.act_open_account);

            getIntent();

            // 遷移履歴の作成
            history = new ArrayList<>();

            // 口座タイプ選択画面
            showFragment(AccountTypeFragment.newInstance(), true);
        }
    }

    /**
     * 破棄
     */
    @Override
    protected void onDestroy() {

        // Each task is cancelled only if it is not already cancelled, and its field is set to null
        // only in that case, so a task that was cancelled earlier keeps its reference here.
        super.onDestroy();

        // ログインタスクが生成されていてかつキャンセルされていない場合、キャンセルして解放する
        if (null != loginTask) {

            if (!loginTask.isCancelled()) {

                loginTask.cancel();
                loginTask = null;
            }
        }

        // 店舗検索タスクが生成されていてかつキャンセルされていない場合、キャンセルして解放する
        if (null != shopSearchTask) {

            if (!shopSearchTask.isCancelled()) {

                shopSearchTask.cancel();
                shopSearchTask = null;
            }
        }

        // 申込送信タスクが生成されていてかつキャンセルされていない場合、キャンセルして解放する
        if (null != sendTask) {

            if (!sendTask.isCancelled()) {

                sendTask.cancel();
                sendTask = null;
            }
        }

        // 店舗リストロードタスクが生成されていてかつキャンセルされていない場合、キャンセルして解放する
        if (null != shopListTask) {

            if (!shopListTask.isCancelled()) {

                shopListTask.cancel();
                shopListTask = null;
            }
        }
    }

    /**
     *遷移履歴クリア
     */
    public void clearHistory() {

        // The null check is needed because history exists only after a fresh onCreate.
        if (null == history) {
            return;
        }

        history.clear();
    }

    /**
     *遷移履歴を最後を指定文字列にする
     */
    public void truncateHistoryTo(String backFragment) {

        // 遷移履歴の削除
        if ((null != history) && (history.size() > 0)) {

            // Copies entries up to and including the first one equal to backFragment into a new
            // list; for example [A, B, C, D] trimmed to B becomes [A, B]. If nothing matches, the
            // whole list is copied unchanged, and a null or empty history is left alone.
            List<String> hist = new ArrayList<>();

            for (String str : history) {

                hist.add(str);
                if (str.equals(backFragment)) {
                    break;
                }
            }

            history = hist;
        }
    }

    /**
     * 遷移履歴に追加する
     *
     * @param code 追加する画面名
     */
    public void pushHistory(String code) {

        // Null and empty names are ignored, and a name already in the list is not added again, so
        // pushHistory itself never creates a duplicate; history must already exist.
        if ((null != code) && !"".equals(code)) {

            // 遷移履歴に存在しない場合に追加する
            if (!history.contains(code)) {
                history.add(code);
            }
        }
    }

    /**
     * フォーカス制御：フォーカスを外した時に入力値を整形する
     *
     * @param field 対象EditText
     */
    public void attachFocusNormalizer(final EditText field) {

        // A null field is ignored. Setting the listener replaces any earlier focus listener on the
        // field, and each time focus leaves, the text is rewritten through trimLeadingZeros.
        if (null != field) {

            field.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    if (!hasFocus) {

                        String str = ApplyFormHelper.trimLeadingZeros(
                                field.getText().toString()
                        );
                        // 加工後の文字列をセットする
                        field.setText(str);
                    }
                }
            });
        }
    }

    /**
     * フォーカス制御: フォーカスを外した時にカナ文字を全角変換する
     *
     * @param fields 対象EditText
     */
    public void setupInputFields(int[] fields) {

        // inputs keeps every looked-up view, including null for an id not found in the current
        // layout, so the Next-button handler works on the same set; null entries are skipped in
        // both places.
        final ArrayList<EditText> inputs = new ArrayList<EditText>();

        // 指定されたEditeTextそれぞれに対してフォーカス外し時の処理を設定する
        for (int field : fields) {

            // findViewById searches this activity's layout, so the ids must belong to views that
            // are currently attached to it.
            EditText input = (EditText) findViewById(field);
            inputs.add(input);

            if (null != input) {

                // フォーカス変更時の処理：半角カナを全角カナに置き換える
                input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        // On focus loss the text is always replaced by its toFullWidthKana result;
                        // unlike the Next-button check below, nothing is tested first.
                        if (!hasFocus) {

                            String str = ApplyFormHelper.toFullWidthKana(
                                    input.getText().toString()
                            );
                            // 加工後の文字列をセットする
                            input.setText(str);
                        }
                    }
                });
            }
        }

        // btnNext converts the same fields again on touch. The field that still has focus when the
        // button is pressed has not fired its focus-loss handler yet, and a touch listener runs
        // before the click is delivered.
        Button btnNext = (Button) findViewById(R.id.btnNext);

        if (btnNext != null) {
            btnNext.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motion) {

                    // 「次へ」ボタン押下時に、入力値の半角文字を全角に変換する
                    if (motion.getAction() == MotionEvent.ACTION_DOWN) {

                        for (EditText field : inputs) {

                            if (field != null) {

                                String val = field.getText().toString();

                                // 半角文字チェック
                                Pattern p = Pattern.compile("[^ -~\uff61-\uff9f]+");
                                // The pattern matches only a whole string made of characters
                                // outside printable ASCII and outside the halfwidth katakana range
                                // U+FF61 to U+FF9F. Any half-width character makes matches false
                                // and triggers conversion, and so does an empty string, because +
                                // needs at least one character.
                                Matcher m = p.matcher(val);

                                // 半角文字がある場合、半角→全角
                                if (!m.matches()) {
                                    String fval = ApplyFormHelper
                                            .toFullWidthKana(val);
                                    field.setText(fval);
                                }
                            }
                        }
                    }

                    // Returning false leaves the touch unconsumed, so the button's normal press
                    // and click handling still runs after the conversion.
                    return false;
                }
            });
        }
    }

    /**
     *EditText正規化
     */
    public void normalizeField(EditText field) {

        // Performs the same trimLeadingZeros rewrite as attachFocusNormalizer, but immediately and
        // once rather than on focus loss; a null field is ignored.
        if (null != field) {

            String value = ApplyFormHelper.trimLeadingZeros(field.getText().toString());
            field.setText(value);
        }
    }

    /**
     * ログイン処理開始
     *
     * @param userId ユーザーID
     * @param passwd パスワード
     */
    public void startLogin(String userId, String passwd) {

        // Each start method stores a new task in its field, replacing any earlier one, so
        // onDestroy can cancel only the most recent task of each kind.
        loginTask = new LoginTask();
        // LoginTask.doInBackground reads index 0 as the user id and index 1 as the password.
        String[] param = {userId, passwd};
        loginTask.execute(param);
    }

    /**
     * 店舗検索処理開始
     *
     * @param shopNum 店舗番号
     */
    public void startShopSearch(String shopNum) {

        shopSearchTask = new ShopSearchTask();
        shopSearchTask.execute(shopNum);
    }

    /**
     * 店舗リストロード処理開始
     */
    public void startShopListLoad() {

        shopListTask = new ShopListTask();
        shopListTask.execute("");
    }

   /**
    *  申込送信処理開始
    */
    public void startSendApplication() {

        sendTask = new ApplicationSendTask();
        sendTask.execute("");
    }

    /**
     * ログイン処理実行タスククラス
     */
    private class LoginTask extends BackgroundTask {

        /**ログインタスク　ログイン結果*/
        private DocumentRecord loginResult = null;

        /**
         * ログイン処理：
         *
         * @param param ユーザーIDとパスワード
         * @return ステータス
         */
        @Override
        protected Integer doInBackground(Object param) {

            // HTTP応答データ
            String response;

            //yyyyMMddHHmmss形式の文字列
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
            // The same timestamp is sent as token_date and mixed into token_key, so both must come
            // from this single value.
            String tmpTokenDate = format.format(new Date());

            //送信データを作成する
            Object[] array = (Object[]) param;

            Map<String, String> requestParams = new HashMap<>();
            requestParams.put("user_id", (String) array[0]);
            // The request carries only the hashString result for the password, not the typed text.
            requestParams.put("user_pwd", hashString((String) array[1]));
            // token_key hashes the submit type, then the timestamp, then a fixed salt;
            // ApplicationSendTask builds its token in the same order with a different first part.
            requestParams.put("token_key", hashString("entry_gen_login" + tmpTokenDate + "YOUR_TOKEN_SALT"));
            requestParams.put("token_date", tmpTokenDate);
            requestParams.put("SubmitType", "entry_gen_login");

            String url = "https://apply.example/api/entry/entry_gen_login.php";

            response = HttpFetcher.fetchResponse(url, requestParams, true, OpenAccountActivity.this);

            // A null response gives 99 and an empty one 98; onPostExecute shows the same timeout
            // dialog for both.
            if (null == response) {

                return 99;
            }

            if ("".equals(response)) {

                return 98;
            }

            // Parser exceptions are swallowed and leave loginResult null, which the check below
            // turns into status 96.
            try {
                loginResult = ApplyResponseParser.parse(response);
            } catch (XmlPullParserException xe) {

                // 何もせずに次の処理に移る
            } catch (IOException e) {

                // 何もせずに次の処理に移る
            }
            if (loginResult == null) {

                return 96;
            }

            return 1;
        }

        /**
         * ログイン処理終了処理
         *
         * @param status ステータス
         */
        @Override
        protected void onPostExecute(Object status) {

            Fragment nextFragment = null;

            // Status 1 is returned only after loginResult was parsed, so it is non-null in this
            // branch.
            if (1 == (int)status) {

                // A priority of 1 means the login was rejected: the record's type string is shown
                // as the only error and no screen change follows.
                if (loginResult.getPriority() == 1) {

                    List<String> errors = new ArrayList<>();
                    errors.add(loginResult.getType());
                    showErrors(errors);
                } else {

                    DocumentSession session = getSession();

                    // 各種パラメータをSessionにセットする
                    session.putFormValue("company_cd", loginResult.getNumber());
                    // Eleven record fields are copied into form keys. The send task later posts
                    // every one of them except conf_occ_field_shop_codes, which its conf_ prefix
                    // rule skips.
                    session.putFormValue("base_cd", loginResult.getIssueDate());
                    session.putFormValue("branch_cd", loginResult.getExpiryDate());
                    session.putFormValue("company_name", loginResult.getIssuer());
                    session.putFormValue("base_name", loginResult.getSerial());
                    session.putFormValue("branch_name", loginResult.getStatus());
                    session.putFormValue("pweb", loginResult.getRegion());
                    session.putFormValue("conf_occ_field_shop_codes", loginResult.getSurname());
                    session.putFormValue("account_flg", loginResult.getRemark());
                    session.putFormValue("consent_flg", loginResult.getCountry());
                    session.putFormValue("cardloan_flg", loginResult.getCategory());

                    // 特定企業でない場合
                    if (!isSpecialCompany(session)) {
                        // 同意確認画面を表示します
                        nextFragment = ConsentFragment2.newInstance();
                    } else {
                        // 同意取得確認画面を表示します
                        nextFragment = CertConsentFragment.newInstance();
                    }
                    // 画面表示する
                    showFragment(nextFragment, true);
                }
            } else if (99 == (int)status || 98 == (int)status) {

                // エラーダイヤログ表示
                OptionDialogFragment dialog = OptionDialogFragment.newInstance(
                    getString(R.string.cmn_dlg_timeout_err_title),
                    getString(R.string.cmn_dlg_timeout_non_err_msg)
                );
                // リスナー設定
                dialog.setListener(new OptionDialogFragment.OptionListener() {

                    // All three buttons of this dialog only close it; no retry or navigation is
                    // triggered.
                    @Override
                    public void onPositive() {
                    }

                    @Override
                    public void onBack() {
                    }

                    @Override
                    public void onNegative() {
                    }
                });
                showDialogWithTag(dialog, "MessageDialogFragment");
            } else {
                // Any other status, such as 96 for an unparsable reply, gets the generic error
                // dialog.
                SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(
                    "",
                    getString(R.string.high_err_rq)
                );
                // リスナー設定
                dialog.setListener(new SimpleDialogFragment.OkListener() {

                    @Override
                    public void onOk() {
                    }
                });
                showDialogWithTag(dialog, "SingleDialogFragment");
            }

            // プログレス消去
            dismissProgress();
        }

        /**
         * ログイン処理中止処理
         */
        @Override
        protected void onCancelled() {

            // プログレス消去
            dismissProgress();
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // The loading indicator shown here is dismissed in onPostExecute or onCancelled.
            showLoading();
        }
    }

    /**
     * 店舗検索処理実行タスククラス
     */
    public class ShopSearchTask extends BackgroundTask {

        /**
         * 店舗取得成功時のリスト
         */
        private List<FormField> shops = null;

        /**
         * 店舗検索処理：
         *
         * @param param 店舗番号
         * @return ステータス
         */
        @Override
        protected Integer doInBackground(Object param) {

            String httpResult = null;

            //送信データを作成する
            Map<String, String> nameValuePairs = new HashMap<String, String>();

            // The query parameters of the external store lookup are fixed; only shop_num comes
            // from the caller, and kind is a fixed comma-separated filter.
            nameValuePairs.put("grp", "YOUR_GROUP_ID");
            nameValuePairs.put("vo", "mbml");
            nameValuePairs.put("xml", "1");
            nameValuePairs.put("dtm", "tky");
            nameValuePairs.put("pm", "100");
            nameValuePairs.put("srt", "poi_name_yomi");
            nameValuePairs.put("kind", "\u652f\u5e97,\u51fa\u5f35\u6240,\u4ee3\u7406\u5e97");
            nameValuePairs.put("shop_num", (String) param);

            String url = "https://lbs.mapion.co.jp/map/uc/PoiAttr";

            httpResult = HttpFetcher.fetchResponse(url, nameValuePairs, true, OpenAccountActivity.this);

            if (null == httpResult) {

                return 99;
            }

            if ("".equals(httpResult)) {

                return 98;
            }

            // MapionXMLを読み込み
            try {

                // Any exception from ShopListParser leaves shops null, which is reported as 96.
                shops = ShopListParser.parse(httpResult, true);

            } catch (Exception e) {

                // 何もせずに次の処理に移る
            }

            if (shops == null) {

                return 96;
            }

            return 1;
        }

        /**
         * 店舗検索処理終了処理
         *
         * @param status ステータス
         */
        @Override
        protected void onPostExecute(Object status) {

            if (1 == (int)status) {

                // A successful reply that lists no stores is not an error: it falls back to
                // loading the CSV store list.
                if (shops != null && shops.size() > 0) {

                    DocumentSession session = getSession();
                    // The found stores reach SearchShopActivity through the session, not through
                    // the intent, and that activity is started without a request code.
                    session.setItems(shops);

                    Intent intent = new Intent(OpenAccountActivity.this, SearchShopActivity.class);
                    OpenAccountActivity.this.startActivity(intent);

                    // 店舗検索エラーカウントクリア
                    SharedPrefs.putIntPref(
                        OpenAccountActivity.this,
                        "mapionErrorCount",
                        0
                    );
                } else {

                    // 店舗一覧CSVから店舗リストを取得する
                    startShopListLoad();
                    // Returns before dismissProgress; the CSV task shows its own loading indicator
                    // and dismisses it in its own onPostExecute or onCancelled.
                    return;
                }

            } else if (99 == (int)status || 98 == (int)status) {

                // エラーダイヤログ表示
                OptionDialogFragment dialog = OptionDialogFragment.newInstance(
                    getString(R.string.cmn_dlg_timeout_err_title),
                    getString(R.string.cmn_dlg_timeout_err_msg_1)
                );
                // リスナー設定
                dialog.setListener(new OptionDialogFragment.OptionListener() {

                    @Override
                    public void onPositive() {
                    }

                    @Override
                    public void onBack() {
                    }

                    @Override
                    public void onNegative() {
                    }
                });
                // The store-search error counter grows by one for each timeout or other failure
                // and is reset to 0 only when stores were found; the empty-list fallback leaves it
                // unchanged.
                showDialogWithTag(dialog, "MessageDialogFragment");

                // 店舗検索エラーカウント
                SharedPrefs.addToIntPref(
                    OpenAccountActivity.this,
                    "mapionErrorCount",
                    1
                );
            } else {

                SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(
                    "",
                    getString(R.string.high_err_rq)
                );
                // リスナー設定
                dialog.setListener(new SimpleDialogFragment.OkListener() {

                    @Override
                    public void onOk() {
                    }
                });
                showDialogWithTag(dialog, "SingleDialogFragment");

                // 店舗検索エラーカウント
                SharedPrefs.addToIntPref(
                    OpenAccountActivity.this,
                    "mapionErrorCount",
                    1
                );
            }

            // プログレス消去
            dismissProgress();
        }

        /**
         * 店舗検索処理中止処理
         */
        @Override
        protected void onCancelled() {

            // プログレス消去
            dismissProgress();
        }

        @Override
        protected void onPreExecute() {

            // The indicator shown here is dismissed by this task's onPostExecute or onCancelled,
            // or, when no stores were found, by the CSV task's own handling.
            showLoading();
        }
    }

    /**
     * 店舗リストロードタスクククラス
     */
    public class ShopListTask extends BackgroundTask {

        /**
         * 店舗リスト
         */
        private List<String> shopList = null;

        /**
         * エリアコードごとの店舗データ
         */
        private Map<String, ScreenConfig> shopMap = null;

        /**
         * 店舗一覧CSVを取得して店舗データを作成する処理
         *
         * @param param 不使用
         * @return ステータス
         */
        @Override
        protected Integer doInBackground(Object param) {

            // URLよりcsvデータを取得
            List<String> lines = HttpFetcher.httpGetLines("https://apply.example/App/tenpo/tenpo.csv", true);

            // A null line list gives 99 and an empty one 98, matching the other tasks' network
            // statuses.
            if (null == lines) {

                return 99;
            }

            if (lines.size() <= 0) {

                return 98;
            }

            // A TreeMap keeps areas sorted by the aCode string, so order is lexical; for example
            // "13" comes before "2".
            shopMap = new TreeMap<String, ScreenConfig>();

            for (String line : lines) {
                // Each line must have at least five comma-separated fields, read in order as
                // sCode, aCode, aName, sName and location; the split is on a bare comma, with no
                // quoting.
                String[] tuple = line.split(",");
                String sCode = tuple[0];
                String aCode = tuple[1];
                String aName = tuple[2];
                String sName = tuple[3];
                String location = tuple[4]; //店舗住所

                // Later lines for a known aCode add to its existing ScreenConfig. The first line
                // for an aCode builds it in the else branch below, using the same grouping rules.
                if (shopMap.containsKey(aCode)) {
                    ScreenConfig map = shopMap.get(aCode);

                    // For area "13", an address containing 区 puts the store in a section keyed by
                    // its own sName, with the address as hint. Any other address joins the shared
                    // section "99999", hinted その他.
                    if("13".equals(aCode)) { //東京都
                        if (location.contains("区")) {

                            //店舗住所に区が含まれている→エリア
                            if (!map.getSections().containsKey(sName)) {

                                //1店舗、1エリア
                                ScreenConfig.Section sec = new ScreenConfig.Section();
                                // A new sName section gets sName as required and the store code as
                                // optional; a repeated sName only appends another store code.
                                sec.addRequired(sName);
                                sec.setHint(location);
                                sec.addOptional(sCode); //店舗コード

                                // エリア区画追加
                                map.putSection(sName, sec);

                            } else {
                                ScreenConfig.Section sec = (ScreenConfig.Section) map.getSections().get(sName);

                                //複数店舗
                                sec.addOptional(sCode);
                            }
                        } else {
                            //上記以外
                            if (map.getSections().containsKey("99999")) {
                                ScreenConfig.Section sec = (ScreenConfig.Section) map.getSections().get("99999");
                                // The shared section records each distinct sName once in required
                                // and every store code in optional, so two stores with the same
                                // sName add one required entry and two optional ones.
                                if (!sec.getRequired().contains(sName)) {
                                    sec.addRequired(sName);
                                }
                                sec.addOptional(sCode);
                            } else {
                                ScreenConfig.Section sec = new ScreenConfig.Section();

                                sec.addRequired(sName);
                                sec.setHint("その他");
                                sec.addOptional(sCode);

                                // エリア区画追加
                                map.putSection("99999", sec);
                            }
                        }
                    } else if("14".equals(aCode)) { //神奈川県
                        // Area "14" groups stores whose address starts with 横浜市 into section
                        // "99998"; every other address in that area joins "99999".
                        if (location.startsWith("横浜市")) {

                            //店舗住所が横浜市で始まる→エリア
                            if (!map.getSections().containsKey("99998")) {
                                //1店舗、1エリア
                                ScreenConfig.Section sec = new ScreenConfig.Section();

                                sec.addRequired(sName);
                                sec.setHint("横浜市");
                                sec.addOptional(sCode); //店舗コード

                                // エリア区画追加
                                map.putSection("99998", sec);

                            } else {
                                ScreenConfig.Section sec = (ScreenConfig.Section) map.getSections().get("99998");

                                //複数店舗
                                sec.addOptional(sCode); //店舗コード
                                // This section holds many sNames, unlike the per-sName sections of
                                // area "13", so each sName is added only when missing.
                                if (!sec.getRequired().contains(sName)) {
                                    sec.addRequired(sName);
                                }
                            }
                        } else {
                            //上記以外
                            if (map.getSections().containsKey("99999")) {
                                ScreenConfig.Section sec = (ScreenConfig.Section) map.getSections().get("99999");
                                if (!sec.getRequired().contains(sName)) {
                                    sec.addRequired(sName);
                                }
                                sec.addOptional(sCode);
                            } else {
                                ScreenConfig.Section sec = new ScreenConfig.Section();

                                sec.addRequired(sName);
                                sec.setHint("その他");
                                sec.addOptional(sCode);

                                // エリア区画追加
                                map.putSection("99999", sec);
                            }
                        }
                    } else if("27".equals(aCode)) { //大阪府
                        // Area "27" follows the same scheme, with 大阪市 and section "99997".
                        if (location.startsWith("大阪市")) {

                            //店舗住所が大阪市で始まる→エリア
                            if (!map.getSections().containsKey("99997")) {
                                //1店舗、1エリア
                                ScreenConfig.Section sec = new ScreenConfig.Section();

                                sec.addRequired(sName);
                                sec.setHint("大阪市");
                                sec.addOptional(sCode); //店舗コード

                                // エリア区画追加
                                map.putSection("99997", sec);

                            } else {
                                ScreenConfig.Section sec = (ScreenConfig.Section) map.getSections().get("99997");

                                //複数店舗
                                sec.addOptional(sCode); //店舗コード
                                if (!sec.getRequired().contains(sName)) {
                                    sec.addRequired(sName);
                                }
                            }
                        } else {
                            //上記以外
                            if (map.getSections().containsKey("99999")) {
                                ScreenConfig.Section sec = (ScreenConfig.Section) map.getSections().get("99999");
                                if (!sec.getRequired().contains(sName)) {
                                    sec.addRequired(sName);
                                }
                                sec.addOptional(sCode);
                            } else {
                                ScreenConfig.Section sec = new ScreenConfig.Section();

                                sec.addRequired(sName);
                                sec.setHint("その他");
                                sec.addOptional(sCode);

                                // エリア区画追加
                                map.putSection("99999", sec);
                            }
                        }
                    } else {
                        // Any other area has no sections and just collects store codes through
                        // addField, one per line.
                        map.addField(sCode);
                    }
                } else {
                    // On an area's first line the ScreenConfig takes aCode as title and aName as
                    // note; aName on later lines of that area is not read.
                    ScreenConfig map = new ScreenConfig();

                    map.setTitle(aCode);
                    map.setNote(aName);

                    //区画作成
                    ScreenConfig.Section sec = new ScreenConfig.Section();

                    // The section is filled before its key is chosen, so it is stored under the
                    // key the existing-area branch would use: sName, "99999", "99998" or "99997".
                    sec.addRequired(sName);
                    sec.addOptional(sCode);

                    //東京都
                    if("13".equals(aCode)) {
                        if (location.contains("区")) {
                            sec.setHint(location);
                            map.putSection(sName, sec);
                        } else {
                            sec.setHint("その他");
                            map.putSection("99999", sec);
                        }
                        //神奈川県
                    } else if("14".equals(aCode)) {
                        if (location.startsWith("横浜市")) {
                            sec.setHint("横浜市");
                            map.putSection("99998", sec);
                        } else {
                            sec.setHint("その他");
                            map.putSection("99999", sec);
                        }
                        //大阪府
                    } else if ("27".equals(aCode)) {
                        if (location.startsWith("大阪市")) {
                            sec.setHint("大阪市");
                            map.putSection("99997", sec);
                        } else {
                            sec.setHint("その他");
                            map.putSection("99999", sec);
                        }
                    } else {
                        // For other areas the section built above is not stored, and only the
                        // store code is recorded.
                        map.addField(sCode);
                    }
                    shopMap.put(aCode, map);
                }
            }

            if (shopMap == null || shopMap.size() <= 0) {
                return 96;
            }

            // The raw CSV lines are kept beside the area map; onPostExecute hands both to the
            // session.
            shopList = lines;

            return 1;
        }

        /**
         * 店舗リストロード処理終了処理
         *
         * @param status ステータス
         */
        @Override
        protected void onPostExecute(Object status) {

            Intent intent = null;

            if (1 == (int)status) {

                DocumentSession session = getSession();
                // Both values are put in the session before SearchShopActivity starts. The
                // activity is started with request code 3, so its RESULT_OK reaches case 3 of
                // onActivityResult.
                session.setDocumentIds(shopList);
                session.setScreens(shopMap);

                intent = new Intent(OpenAccountActivity.this, SearchShopActivity.class);
                // A successful load resets sendErrorCount to 0, and each failure below adds 1 to
                // that same counter, which ApplicationSendTask also increments.
                OpenAccountActivity.this.startActivityForResult(intent, 3);

                // 送信エラーカウントクリア
                SharedPrefs.putIntPref(
                        OpenAccountActivity.this,
                        "sendErrorCount",
                        0
                );

            } else if (99 == (int)status || 98 == (int)status) {

                // エラーダイヤログ表示
                OptionDialogFragment dialog = OptionDialogFragment.newInstance(
                        getString(R.string.cmn_dlg_timeout_err_title),
                        getString(R.string.cmn_dlg_timeout_err_msg_1)
                );
                // リスナー設定
                dialog.setListener(new OptionDialogFragment.OptionListener() {

                    @Override
                    public void onPositive() {
                    }

                    @Override
                    public void onBack() {
                    }

                    @Override
                    public void onNegative() {
                    }
                });
                showDialogWithTag(dialog, "MessageDialogFragment");

                // 送信エラーカウント
                SharedPrefs.addToIntPref(
                        OpenAccountActivity.this,
                        "sendErrorCount",
                        1
                );
            } else {

                // Any other status, such as 96, shows the generic error dialog and also counts
                // toward sendErrorCount.
                SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(
                        "",
                        getString(R.string.high_err_rq)
                );
                // リスナー設定
                dialog.setListener(new SimpleDialogFragment.OkListener() {

                    @Override
                    public void onOk() {
                    }
                });
                showDialogWithTag(dialog, "SingleDialogFragment");

                // 送信エラーカウント
                SharedPrefs.addToIntPref(
                        OpenAccountActivity.this,
                        "sendErrorCount",
                        1
                );
            }

            // プログレス消去
            dismissProgress();
        }

        /**
         * 店舗一覧取得中止処理
         */
        @Override
        protected void onCancelled() {

            // プログレス消去
            dismissProgress();
        }

        @Override
        protected void onPreExecute() {

            // The indicator shown here is dismissed by onPostExecute or onCancelled.
            showLoading();
        }
    }

    /**
     * 申込送信処理実行タスククラス
     */
    private class ApplicationSendTask extends BackgroundTask {

        /**
         * Holds the parsed reply. It stays null until doInBackground parses the reply, and stays
         * null if parsing fails, in which case the status is 96.
         */
        private DocumentOption sendResult = null;

        /**
         * 申込送信処理：
         *
         * @param param 不使用
         * @return ステータス
         */
        @Override
        protected Integer doInBackground(Object param) {
            // Every step reads from and writes to the shared session form. Derived values are
            // added first and the whole form is then turned into multipart parts, so keys written
            // here, such as aes_key, image_type and the imagematch pair, are posted too.
            DocumentSession session = getSession();
            // 申込種別
            String conf_applyType = session.getFormValue("conf_applyType");
            // カード種別コード
            String cardSelectType = session.getFormValue("card_sel_type");

            // JCBデビットカードの場合
            String jcbFlag = SharedPrefs.getStringPref(OpenAccountActivity.this, "jcbFlag", "0");
            // A jcbFlag of "1" switches the lookups to the JCB card-type options; both maps are
            // read with the same six catalog keys.
            boolean isJcb = jcbFlag.equals("1");
            // All six keys must be present in the chosen map, because getValue is called on every
            // result in the test below.
            DocumentCatalog.CatalogItem CARD_1 = (DocumentCatalog.CatalogItem) (isJcb ? session.getCatalog().getJcbCardTypeOptions() : session.getCatalog().getCardTypeOptions()).get("12013");
            DocumentCatalog.CatalogItem CARD_5 = (DocumentCatalog.CatalogItem) (isJcb ? session.getCatalog().getJcbCardTypeOptions() : session.getCatalog().getCardTypeOptions()).get("12014");
            DocumentCatalog.CatalogItem CARD_2 = (DocumentCatalog.CatalogItem) (isJcb ? session.getCatalog().getJcbCardTypeOptions() : session.getCatalog().getCardTypeOptions()).get("12015");
            DocumentCatalog.CatalogItem CARD_3 = (DocumentCatalog.CatalogItem) (isJcb ? session.getCatalog().getJcbCardTypeOptions() : session.getCatalog().getCardTypeOptions()).get("12016");
            DocumentCatalog.CatalogItem CARD_4 = (DocumentCatalog.CatalogItem) (isJcb ? session.getCatalog().getJcbCardTypeOptions() : session.getCatalog().getCardTypeOptions()).get("12017");
            DocumentCatalog.CatalogItem CARD_6 = (DocumentCatalog.CatalogItem) (isJcb ? session.getCatalog().getJcbCardTypeOptions() : session.getCatalog().getCardTypeOptions()).get("12018");

            // 対象のカードの場合、キャッシング設定を oricocard_cashing に移す
            if (CARD_1.getValue().equals(cardSelectType) || CARD_5.getValue().equals(cardSelectType) || CARD_2.getValue().equals(cardSelectType) ||
                CARD_3.getValue().equals(cardSelectType) || CARD_4.getValue().equals(cardSelectType) || CARD_6.getValue().equals(cardSelectType) ) {
                // If the selected card matches any of the six, the cashing value is renamed:
                // card_etc_cashing1 is copied to oricocard_cashing and then removed, so only the
                // new key is posted.
                session.putFormValue(
                    "oricocard_cashing",
                    session.getFormValue("card_etc_cashing1")
                );
                session.removeFormValue("card_etc_cashing1");
            }
            // カードローンの利用区分：空の場合は"4"をセット
            String cardloan_type = session.getFormValue("cardloan_type");
            // A null or empty cardloan_type is replaced with "4" before sending; any other value
            // is kept.
            if (cardloan_type == null || "".equals(cardloan_type)) {
                session.putFormValue("cardloan_type", "4");
            }
            //--------------------------
            //年収・取引目的の送信値選択
            //--------------------------
            String sendAnnualIncomeKey = null;

            // 職業
            String dataJob = session.getFormValue("job");
            // 職業詳細
            String dataJobDetail = session.getFormValue("job_detail");
            // Example: job "10" with job_detail "M" selects annual_income; job "10" with any
            // detail outside K, L, M, N and D, or any other job, selects deal_purpose_income.
            if (
                "10".equals(dataJob) && ("K".equals(dataJobDetail) || "L".equals(
                    dataJobDetail
                ) || "M".equals(dataJobDetail) || "N".equals(dataJobDetail)
                    || "D".equals(dataJobDetail))) {

                sendAnnualIncomeKey = "annual_income";
            } else {

                sendAnnualIncomeKey = "deal_purpose_income";
            }
            //------------------------------
            // 特定企業フラグ
            boolean isSpecialCompany;
            // 同意取得フラグ
            boolean ctrlCertConsentFlag;
            // 既存のお客様フラグ
            boolean addParamExist;
            String url;

            // Work applications pick the entry_cert or entry_work endpoint by isSpecialCompany,
            // and consent handling is on only for special companies with hasConsentFlag. All other
            // apply types use the general endpoint with all three flags false.
            if ("entry_work".equals(conf_applyType)) {
                isSpecialCompany = isSpecialCompany(session);
                addParamExist = hasAccountFlag(session);
                if (isSpecialCompany) {
                    ctrlCertConsentFlag = hasConsentFlag(session);
                    url = "https://apply.example/api/entry/entry_cert.php";
                } else {
                    url = "https://apply.example/api/entry/entry_work.php";
                    ctrlCertConsentFlag = false;
                }
            } else {
                // 一般申込
                url = "https://apply.example/api/entry/entry_general.php";
                isSpecialCompany = false;
                addParamExist = false;
                ctrlCertConsentFlag = false;
            }

            // 送信用画像ファイル名を生成する
            String uuid = ApplyFormHelper.getOrCreateUuid(OpenAccountActivity.this);
            // Each upload name is its role prefix, then the getOrCreateUuid result, then .jpg.enc;
            // getOrCreateUuid is called again before every name, including the consent name below.
            String imageFrontId = "front_" + uuid + ".jpg.enc";
            uuid = ApplyFormHelper.getOrCreateUuid(OpenAccountActivity.this);
            String imageBackId = "back_" + uuid + ".jpg.enc";
            uuid = ApplyFormHelper.getOrCreateUuid(OpenAccountActivity.this);
            String imageThicknessId = "thickness_" + uuid + ".jpg.enc";
            uuid = ApplyFormHelper.getOrCreateUuid(OpenAccountActivity.this);
            String imageFaceId = "selfie_" + uuid + ".jpg.enc";

            // 本人確認書類（表面）撮影画像データ
            File imageFrontFile = FileStorage.getFile(
                OpenAccountActivity.this,
                "front.jpg"
            );
            // 本人確認書類（厚み）撮影画像データ
            File imageThicknessFile = FileStorage.getFile(
                OpenAccountActivity.this,
                "thickness.jpg"
            );
            // 顔写真撮影画像データ
            File imageFaceFile = FileStorage.getFile(
                OpenAccountActivity.this,
                "face.jpg"
            );

            // The captures are read from the fixed names front.jpg, thickness.jpg and face.jpg
            // through loadEncryptedBitmap; a null for any of them ends the task with 96 below.
            Bitmap bmpFront = EncryptedImageStore.loadEncryptedBitmap(
                imageFrontFile,
                OpenAccountActivity.this
            );
            Bitmap bmpThickness = EncryptedImageStore.loadEncryptedBitmap(
                imageThicknessFile,
                OpenAccountActivity.this
            );
            Bitmap bmpFace = EncryptedImageStore.loadEncryptedBitmap(
                imageFaceFile,
                OpenAccountActivity.this
            );

            // 本人確認書類が運転免許証の場合は裏面も必須とする
            CardType cardType = session.getCardType();
            // Only DRIVER_LICENSE needs back.jpg. For any other card type, including a null one,
            // no back image is read, written, named or posted.
            boolean isRequiredBackImage = cardType == CardType.DRIVER_LICENSE;

            Bitmap bmpBack = null;
            if (isRequiredBackImage) {
                bmpBack = EncryptedImageStore.loadEncryptedBitmap(
                    FileStorage.getFile(OpenAccountActivity.this, "back.jpg"),
                    OpenAccountActivity.this
                );
                // A missing back image ends the task with 96 before the front, thickness and face
                // checks are made.
                if (bmpBack == null) {
                    return 96;
                }
            }
            // 本人確認書類が無ければ処理を中断する。
            if (bmpFront == null || bmpThickness == null || bmpFace == null) {
                return 96;
            }

            // 電子交付同意書
            String imageConsentId = "";
            Bitmap bmpConsent = null;
            // The consent image is needed only when isSpecialCompany and ctrlCertConsentFlag both
            // hold; the same pair decides its output file, its encryption, its form name and its
            // upload further down.
            if (isSpecialCompany && ctrlCertConsentFlag) {
                uuid = ApplyFormHelper.getOrCreateUuid(OpenAccountActivity.this);
                imageConsentId = "consent_" + uuid + ".jpg.enc";
                bmpConsent = EncryptedImageStore.loadEncryptedBitmap(
                    FileStorage.getFile(OpenAccountActivity.this, "consent.jpg"),
                    OpenAccountActivity.this
                );
                // 電子交付同意書が無ければ処理を中断する。
                if (bmpConsent == null) {
                    return 96;
                }
            }

            // Each image is reduced so that its longer side is at most 640 pixels; scaleBitmap
            // shows a worked case.
            Bitmap bmpFrontWithSize = scaleBitmap(bmpFront, 640);
            if (isRequiredBackImage) {
                bmpBack = scaleBitmap(bmpBack, 640);
            }
            Bitmap bmpThicknessWithSize = scaleBitmap(bmpThickness, 640);
            Bitmap bmpFaceWithSize = scaleBitmap(bmpFace, 640);
            // Outputs get the new .jpg.enc names, separate from the captured originals.
            // onPostExecute always deletes these copies, but deletes the originals only after a
            // successful send, so a retry can reuse them.
            File frontOut = FileStorage.getFile(OpenAccountActivity.this, imageFrontId);
            File thicknessOut = FileStorage.getFile(OpenAccountActivity.this, imageThicknessId);
            File faceOut = FileStorage.getFile(OpenAccountActivity.this, imageFaceId);
            File backOut = null;
            if (isRequiredBackImage) {
                backOut = FileStorage.getFile(OpenAccountActivity.this, imageBackId);
            }
            File consentOut = null;
            if (isSpecialCompany && ctrlCertConsentFlag) {
                consentOut = FileStorage.getFile(OpenAccountActivity.this, imageConsentId);
            }

            // 暗号化
            String encryptKey = EncryptedImageStore.createSessionToken(OpenAccountActivity.this);
            try {
                byte[] encryptKeyBytes = encryptKey.getBytes("utf-8");
                // The AES key spec takes the UTF-8 bytes of the createSessionToken result from
                // offset 0, with the length given by the third argument. The token must therefore
                // have at least that many bytes, or SecretKeySpec throws.
                SecretKeySpec secretKeySpec = new SecretKeySpec(
                    encryptKeyBytes,
                    0,
                    MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E,
                    "AES"
                );
                // Every output file in one send is encrypted with this one key.
                EncryptedImageStore.saveEncryptedBitmapWithKey(bmpFrontWithSize, frontOut, secretKeySpec);
                EncryptedImageStore.saveEncryptedBitmapWithKey(bmpThicknessWithSize, thicknessOut, secretKeySpec);
                EncryptedImageStore.saveEncryptedBitmapWithKey(bmpFaceWithSize, faceOut, secretKeySpec);
                if (isRequiredBackImage) {
                    EncryptedImageStore.saveEncryptedBitmapWithKey(bmpBack, backOut, secretKeySpec);
                }
                if (isSpecialCompany && ctrlCertConsentFlag) {
                    EncryptedImageStore.saveEncryptedBitmapWithKey(bmpConsent, consentOut, secretKeySpec);
                }
                // AESキーをセッションに保存するための文字列に変換
                byte[] keyBytes = secretKeySpec.getEncoded();
                // The encoded key bytes are turned back into a UTF-8 string and stored as aes_key,
                // so the key is posted as an ordinary form part.
                String aesKey = new String(keyBytes, "utf-8");
                session.putFormValue("aes_key", aesKey);
            } catch (UnsupportedEncodingException e) {
                // 何もせずに次の処理に移る
            }
            // Sessionへのセット
            session.putFormValue("image_front_name", imageFrontId);
            // These names stay in the form so onPostExecute can find the files to delete; the send
            // loop skips these keys, so they are not posted as text.
            session.putFormValue("image_thickness", imageThicknessId);
            session.putFormValue("image_selfie", imageFaceId);
            if (isRequiredBackImage) {
                session.putFormValue("image_back_name", imageBackId);
            }

            if (isSpecialCompany && ctrlCertConsentFlag) {
                session.putFormValue("image_consent_name", imageConsentId);
            }

            //yyyyMMddHHmmss形式の文字列
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
            // This timestamp feeds both token_date and token_key for the request, in the same way
            // as in LoginTask.
            String tmpTokenDate = format.format(new Date());

            // 1: 運転免許証、2: マイナンバーカード
            if (cardType == CardType.DRIVER_LICENSE) {
                session.putFormValue("image_type", "1");
            } else if (cardType == CardType.MY_NUMBER_CARD) {
                session.putFormValue("image_type", "2");
            }
            // 画像照合の取引IDとスコア
            session.putFormValue("imagematch_transid", session.getLastValue());
            // getLastValue is posted as the image-match transaction id, and getStep, converted
            // with String.valueOf, as its score.
            session.putFormValue("imagematch_score", String.valueOf(session.getStep()));

            //送信データ作成
            MultipartBody reqEntity = null;

            try {

                reqEntity = new MultipartBody();

                // Walks every form value once, and the first matching rule wins. conf_ keys and
                // image file names are dropped; exist_ keys are dropped for customers without the
                // account flag; the two income keys are filtered; everything else is posted under
                // its own key.
                for (Map.Entry<String, String> entry : session.getFormValues().entrySet()) {

                    // conf_で始まるパラメータと画像ファイル名は送信しない
                    if (entry.getKey().startsWith("conf_")
                        || entry.getKey().equals("image_front_name") || entry.getKey().equals("image_back_name")
                        || entry.getKey().equals("image_thickness") || entry.getKey().equals("image_selfie")
                        || entry.getKey().equals("image_consent_name")) {
                    }
                    // 既存のお客様ではない場合、既存関連項目パラメータを送信しない
                    else if (!addParamExist &&
                        (entry.getKey().equals("exist_entry") ||
                            entry.getKey().equals("exist_purpose_tenpo") ||
                            entry.getKey().equals("exist_tenpo_cd") ||
                            entry.getKey().equals("exist_inqno"))) {
                    }
                    // 職業によって送信可能な年収・取引目的を選択して送信
                    else if (
                        entry.getKey().equals("annual_income") || entry.getKey()
                            .equals("deal_purpose_income")) {

                        // Only the entry named by sendAnnualIncomeKey is posted, always under the
                        // part name deal_purpose_income, so at most one income part goes out
                        // whichever key was stored.
                        if (entry.getKey().equals(sendAnnualIncomeKey)) {

                            reqEntity.addPart(
                                    "deal_purpose_income",
                                    new NamedAlias(
                                            entry.getValue()
                                    )
                            );
                        }
                    } else {
                        reqEntity.addPart(
                                entry.getKey(),
                                new NamedAlias(
                                        entry.getValue()
                                )
                        );
                    }
                }

                // 就労申込で既存のお客様ではない場合、既存のお客様か否かの情報を送信する
                if ("entry_work".equals(conf_applyType) && !addParamExist) {
                    // 既存のお客様か否かの情報
                    String existentry = ((DocumentCatalog.CatalogItem) session.getCatalog().getExistEntryOptions().get("22002")).getValue();
                    // For work applications without the account flag, any stored exist_entry was
                    // skipped above, and the catalog value under key "22002" is posted instead.
                    reqEntity.addPart("exist_entry", new NamedAlias(existentry));
                }
                // 特定企業の場合は entry_cert、それ以外は申込種別をトークンに使う
                String request_auth = null;
                // Special companies authenticate as entry_cert and everyone else with the raw
                // apply type; a null conf_applyType would become the text null in the token
                // string.
                if (isSpecialCompany) {
                    request_auth = "entry_cert";
                } else {
                    request_auth = conf_applyType;
                }

                String request_tokenKey =
                    request_auth +
                        tmpTokenDate +
                        "YOUR_TOKEN_SALT";

                //ハッシュ化
                request_tokenKey = hashString(request_tokenKey);

                reqEntity.addPart("token_key", new NamedAlias(request_tokenKey));
                reqEntity.addPart("token_date", new NamedAlias(tmpTokenDate));
                // 画像
                reqEntity.addPart("image_front", new FileLabel(frontOut));
                // Files are attached from their encrypted output paths. The back and consent parts
                // appear only under the same conditions used when those files were written.
                reqEntity.addPart("image_thickness", new FileLabel(thicknessOut));
                reqEntity.addPart("image_selfie", new FileLabel(faceOut));
                if (isRequiredBackImage) {
                    reqEntity.addPart("image_back", new FileLabel(backOut));
                }
                // 特定企業の場合
                if (isSpecialCompany) {
                    // 端末OSのバージョン取得
                    String os_version = ApplyFormHelper.getOsVersion();
                    // The device OS version and model are posted only for special companies.
                    reqEntity.addPart("device_os_version", new NamedAlias(os_version));
                    //端末のモデル名
                    String device_name = ApplyFormHelper.getDeviceModel();
                    reqEntity.addPart("device_name", new NamedAlias(device_name));
                    // 同意取得フラグONの場合、同意書画像を送信
                    if (ctrlCertConsentFlag) {
                        reqEntity.addPart("image_consent", new FileLabel(consentOut));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // A failure while adding parts discards the whole request and returns 97, before
                // any network call.
                reqEntity = null;
            }
            if (null == reqEntity) {
                return 97;
            }
            // The post result follows the same rule as the other tasks: null gives 99 and empty
            // gives 98.
            String httpResult = HttpFetcher.postRequest(
                    url,
                    reqEntity,
                    OpenAccountActivity.this
            );

            if (null == httpResult) {

                return 99;
            }

            if ("".equals(httpResult)) {

                return 98;
            }

            try {
                // The reply is parsed with LoginResponseParser into a DocumentOption; a parse
                // error leaves sendResult null and yields 96.
                sendResult = LoginResponseParser.parse(httpResult);
            } catch (XmlPullParserException xe) {

                // 何もせずに次の処理に移る
            } catch (IOException e) {

                // 何もせずに次の処理に移る
            }
            if (sendResult == null) {

                return 96;
            }

            return 1;
        }

        /**
         * 長辺が指定サイズを超える場合に縮小する
         *
         * @param source 変換対象
         * @param size   変換サイズ
         * @return 縮小後のBitmap（縮小不要の場合は変換対象そのもの）
         */
        private Bitmap scaleBitmap(Bitmap source, int size) {

            // Bitmap変換対象
            Bitmap result = source;
            // 比率計算
            double rate = 0.0D;
            // 縦横サイズを設定
            int width = source.getWidth();
            // Scaling follows the longer side, and a tie goes to the width branch. A bitmap whose
            // longer side is already at most size is returned as the same object, not copied.
            int height = source.getHeight();
            // 横の方が大きい場合は横に合わせる
            if (width >= height) {
                // 実サイズが制限サイズ以下の場合はそのまま返す
                if (width <= size) {
                    return source;
                }
                // Example with size 640: 1280x960 gives a rate of 2.0 and 640x480; 480x900 takes
                // the height branch with a rate of 1.40625 and gives 341x640.
                rate = (double) width / size;
            } else {
                // 実サイズが制限サイズ以下の場合はそのまま返す
                if (height <= size) {
                    return source;
                }
                rate = (double) height / size;
            }
            // 比率計算
            width = (int) (width / rate);
            // The int casts truncate toward zero; for example 480 / 1.40625 = 341.33 becomes 341.
            height = (int) (height / rate);
            // 比率の計算されたサイズにリサイズする
            result = Bitmap.createScaledBitmap(source, width, height, true);
            return result;
        }

        /**
         * 申込送信処理終了処理
         *
         * @param status ステータス
         */
        @Override
        protected void onPostExecute(Object status) {
            // 画像データ削除
            deleteCachedFile(getSession().getFormValue("image_front_name"));
            // The encrypted upload copies are deleted for every status, using names read from the
            // form before the success path clears it; a key that was never set gives null here.
            deleteCachedFile(getSession().getFormValue("image_back_name"));
            deleteCachedFile(getSession().getFormValue("image_thickness"));
            deleteCachedFile(getSession().getFormValue("image_selfie"));
            deleteCachedFile(getSession().getFormValue("image_consent_name"));

            Intent intent = null;

            if (1 == (int) status) {

                // 申込結果が取得できなかった場合
                if (null == sendResult) {

                    // エラーダイヤログ表示
                    SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(
                            "",
                            getString(R.string.high_err_rq)
                    );
                    // リスナー設定
                    dialog.setListener(new SimpleDialogFragment.OkListener() {

                        @Override
                        public void onOk() {
                        }
                    });
                    showDialogWithTag(dialog, "SingleDialogFragment");

                    // 送信エラーカウント
                    SharedPrefs.addToIntPref(
                            OpenAccountActivity.this,
                            "sendErrorCount",
                            1
                    );
                }
                // 申込結果が取得できた場合の処理
                else {

                    // 申込結果が成功の場合
                    if (sendResult.getIndex() == 0) {

                        // An index of 0 counts as success: the original captures are deleted, form
                        // and capture state are reset, and the completion screen opens with the
                        // apply type and a flag saying whether this was a special-company work
                        // application.
                        DocumentSession session = getSession();

                        // 申込種別を設定
                        String applyType = session.getFormValue("conf_applyType");
                        // applyType and authFlag are read before clearFormValues runs, so they
                        // describe the application just sent.
                        Boolean authFlag = false;
                        // 就労申込で、特定企業の場合
                        if ("entry_work".equals(applyType) && isSpecialCompany(session)) {
                            authFlag = true;
                        }
                        // 申込完了画面に遷移する際に、撮影画像ファイルを削除します。
                        deleteCachedFile("front.jpg");
                        deleteCachedFile("back.jpg");
                        deleteCachedFile("thickness.jpg");
                        deleteCachedFile("face.jpg");
                        deleteCachedFile("consent.jpg");

                        // セッション破棄
                        session.clearFormValues();
                        // Consent, load state, step and retry count are reset, so the next
                        // application starts capture again and case 2 of onActivityResult sees an
                        // unloaded session.
                        session.setConsentCaptured(false);
                        // 撮影関連情報のリセット
                        session.setLoaded(false);
                        session.setStep(0);
                        session.setRetryCount(0);

                        intent = new Intent(OpenAccountActivity.this, CompleteActivity.class);
                        intent.putExtra("apply_type", applyType);
                        intent.putExtra("certificate_auth_flg", authFlag);
                        // finish comes after startActivity, so the form screen does not stay
                        // behind the completion screen.
                        OpenAccountActivity.this.startActivity(intent);
                        // 申込入力フォーム画面をクローズする
                        finish();
                    }
                    // 申し込み結果が失敗の場合
                    else {

                        // 送信ボタンの非活性化を解除する
                        Button sendButton = (Button) findViewById(
                                R.id.btnSend
                        );
                        // On a rejected application the send button is made clickable again with
                        // its blue background, and the reply title, split on commas, is shown as
                        // the error list.
                        if (sendButton != null) {

                            sendButton.setClickable(true);
                            sendButton.setBackgroundResource(
                                    R.drawable.btn_blue
                            );
                        }

                        // エラー情報を設定する
                        showErrors(
                                Arrays.asList(
                                        sendResult.getTitle().split(",")
                                )
                        );
                    }
                }
            }
            // ロード失敗
            else if (99 == (int) status || 98 == (int) status) {

                // エラーダイヤログ表示
                OptionDialogFragment dialog = OptionDialogFragment.newInstance(
                        getString(R.string.cmn_dlg_timeout_err_title),
                        getString(R.string.cmn_dlg_timeout_err_msg_1)
                );
                // リスナー設定
                dialog.setListener(new OptionDialogFragment.OptionListener() {

                    // The positive button and back both re-enable the send button so the user can
                    // retry; the negative button leaves it as it is.
                    @Override
                    public void onPositive() {

                        // 送信ボタンの非活性化を解除する
                        Button sendButton = (Button) findViewById(
                                R.id.btnSend
                        );
                        if (sendButton != null) {

                            sendButton.setClickable(true);
                            sendButton.setBackgroundResource(
                                    R.drawable.btn_blue
                            );
                        }
                    }

                    @Override
                    public void onBack() {

                        // 送信ボタンの非活性化を解除する
                        Button sendButton = (Button) findViewById(
                                R.id.btnSend
                        );
                        if (sendButton != null) {

                            sendButton.setClickable(true);
                            sendButton.setBackgroundResource(
                                    R.drawable.btn_blue
                            );
                        }
                    }

                    @Override
                    public void onNegative() {
                    }
                });
                // Only this timeout branch and the null-result branch above add to sendErrorCount
                // here; the generic branch below does not.
                showDialogWithTag(dialog, "MessageDialogFragment");

                // 送信エラーカウント
                SharedPrefs.addToIntPref(
                        OpenAccountActivity.this,
                        "sendErrorCount",
                        1
                );
            } else {

                // エラーダイヤログ表示
                SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(
                        "",
                        getString(R.string.high_err_rq)
                );
                // リスナー設定
                dialog.setListener(new SimpleDialogFragment.OkListener() {

                    @Override
                    public void onOk() {
                    }
                });
                // Statuses 96 and 97 land here and get the generic error dialog only.
                showDialogWithTag(dialog, "SingleDialogFragment");
            }

            // プログレス消去
            dismissProgress();
        }

        /**申込送信処理中止処理*/
        @Override
        protected void onCancelled() {

            // プログレス消去
            dismissProgress();
        }

        /** 送信中プログレス表示 */
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // The sending progress shown here is dismissed by onPostExecute or onCancelled.
            showProgress(getString(R.string.cmn_fin_send));
        }
    }
}
