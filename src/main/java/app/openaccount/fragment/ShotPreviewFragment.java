/*
 * Shows a captured card photo for review and, when Next is tapped, runs one of two requests
 * through the VerificationKitManager singleton: preview type 1 runs collate and any other type
 * runs commit. newInstance stores the type and bitmap in the arguments, onCreate moves the bitmap
 * into a field, onCreateView inflates the layout and keeps the progress overlay, and onStart fills
 * views found in the activity's hierarchy and installs the Next handler. Each callback hides the
 * overlay and re-enables the header buttons, then shows a thickness guide, shows a dialog, or
 * finishes the host activity with RESULT_OK or result code 2. The lifecycle methods set the fields
 * activity, verificationSession, progressLayout and previewType, and the callbacks read them, so
 * the callbacks rely on onCreateView and onStart having run first.
 */
package app.openaccount.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seldevex.idverification.callbacks.ApiWrapperCallback;
import com.seldevex.idverification.domain.entity.wrapper.result.CollateWrapperResult;
import com.seldevex.idverification.domain.entity.wrapper.result.CommitWrapperResult;
import com.seldevex.idverification.domain.value.common.CardType;

import app.openaccount.dialog.SimpleDialogFragment;
import app.account.form.SharedPrefs;
import app.document.model.DocumentSession;
import jp.co.solsanex.common.activity.TopActivity;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.common.verification.VerificationKitManager;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.OCRCameraActivity;

/**
 * 撮影画像の確認画面
 */
public class ShotPreviewFragment extends Fragment {
    /**
     * Host activity, assigned in onStart(); it stays null until then, which is why onDestroy() and
     * onDestroyView() test it. Callbacks, dpToPx() and the header button helpers dereference it
     * without a check.
     */
    private BaseActivity activity = null;
    /**
     * Image shown in the preview, read from the arguments in onCreate() and set on the ImageView
     * in onStart().
     */
    private Bitmap previewBitmap = null;
    /**
     * Read from the arguments in onStart(). Value 1 selects the collate request and the front-side
     * texts; any other value selects the commit request and the other title and footer texts.
     */
    private int previewType;
    /**
     * Shared session taken from BaseActivity.getSession() in onStart(); it supplies the card type
     * and receives the collate score, the retry count and the commit transaction ID.
     */
    private DocumentSession verificationSession = null;
    /**
     * Singleton obtained in onCreate(); the Next handler calls collate() or commit() on it with
     * the callbacks declared below.
     */
    private VerificationKitManager apiClient = null;
    /**
     * Overlay from the inflated layout, made visible when a request starts and hidden at the start
     * of every callback method.
     */
    private RelativeLayout progressLayout;

    /**
     * The bitmap travels as a Parcelable in the arguments Bundle next to the int type, so it must
     * be readable under the "BitmapImage" key when onCreate() runs.
     */
    public static Fragment newInstance(int iMode, Bitmap bmpImage) {
        Fragment fg = new ShotPreviewFragment();
        Bundle args = new Bundle();
        args.putInt("PreviewType", iMode);
        args.putParcelable("BitmapImage", bmpImage);
        fg.setArguments(args);

        return fg;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bitmap is copied to the field and its key removed from the arguments, so after this
        // point only previewBitmap holds the image; a second read of the arguments finds no
        // bitmap.
        this.previewBitmap = (Bitmap) this.getArguments().getParcelable("BitmapImage");
        getArguments().remove("BitmapImage");
        this.apiClient = VerificationKitManager.getInstance();
    }

    /**
     * Logs a screen view only when "conf_applyType" is non-empty. previewType is assigned in onStart();
     * until then it is 0, and no screen_id is added. Combinations not listed below, such as a My
     * Number card with type 2, send screen_type only.
     */
    public void onResume() {
        super.onResume();
        DocumentSession ovdSession = BaseActivity.getSession();
        String applyType = ovdSession.getFormValue("conf_applyType");
        if (!applyType.equals("")) {
            CardType cardType = ovdSession.getCardType();
    
            Bundle analyticBundle = new Bundle();
            // Example: applyType "entry_work" gives "04" when the activity reports a special
            // company for this session and "02" otherwise; any other non-empty value such as "x"
            // gives "01".
            String screenType = "";
            if ("entry_work".equals(applyType)) {
                screenType = ((BaseActivity) this.getActivity()).isSpecialCompany(ovdSession) ? "04" : "02";
            } else {
                screenType = "01";
            }
            analyticBundle.putString("screen_type", screenType);
    
            if (this.previewType == 1 && cardType == CardType.DRIVER_LICENSE) {
                analyticBundle.putString("screen_id", "DL-4");
                analyticBundle.putString("screen_name", "免許証撮影確認(表)画面");
            } else if (this.previewType == 2 && cardType == CardType.DRIVER_LICENSE) {
                analyticBundle.putString("screen_id", "DL-10");
                analyticBundle.putString("screen_name", "免許証撮影確認(裏)画面");
            } else if (this.previewType == 1 && cardType == CardType.MY_NUMBER_CARD) {
                analyticBundle.putString("screen_id", "NC-4");
                analyticBundle.putString("screen_name", "個人番号カード撮影確認(表)画面");
            }
            AnalyticsHelper.logScreenView(analyticBundle);    
        }
    }

    /**
     * Views are looked up through the activity rather than the inflated root, so they must be in
     * the activity's current view hierarchy. The header hidden here is shown again in onDestroy() and onDestroyView().
     */
    public void onStart() {
        super.onStart();
        // Read here rather than in onCreate(), so the Next handler and the callbacks see the type
        // only after the fragment has started.
        this.previewType = this.getArguments().getInt("PreviewType");
        // dpToPx() reads this field, so it must be set before the margin calls below.
        this.activity = (BaseActivity) this.getActivity();
        this.verificationSession = BaseActivity.getSession();

        // ヘッダー部分を非表示にする
        this.activity.findViewById(R.id.lytHead).setVisibility(View.GONE);

        ImageView imgShotPreview = (ImageView) this.activity.findViewById(R.id.imgShotPreview);
        imgShotPreview.setImageBitmap(this.previewBitmap);

        // 貼り付けたBitmapが余白が残らないようにする
        imgShotPreview.setAdjustViewBounds(true);

        // ヘッドテキストを設定
        TextView txtTitle = (TextView) this.activity.findViewById(R.id.txtShotPreviewHeadTitle);

        // フッターメッセージテキスト
        TextView txtFoootMsg = (TextView) this.activity.findViewById(R.id.txtShotPreviewFoootMsg);

        // イメージの表示調整パラメータ
        RelativeLayout.LayoutParams lytpm;
        // Both branches use the same scale type and 10dp margins on every side; only the title and
        // footer texts differ. At density 3.0 each margin is 30px.
        if (this.previewType == 1) {
            imgShotPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);

            lytpm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lytpm.setMargins(this.dpToPx(10), this.dpToPx(10), this.dpToPx(10), this.dpToPx(10));
            imgShotPreview.setLayoutParams(lytpm);

            txtTitle.setText(R.string.head_title_ID_14_1_2);

            // Driver licence keeps the layout's footer gravity, while My Number card centres it
            // horizontally; any other card type leaves the footer text as the layout defines it.
            CardType cardType = this.verificationSession.getCardType();
            if ( cardType == CardType.DRIVER_LICENSE ) {
                txtFoootMsg.setText(R.string.ID_14_2_msg);
            } else if ( cardType == CardType.MY_NUMBER_CARD ) {
                txtFoootMsg.setText(R.string.ID_NC_4_msg);
                txtFoootMsg.setGravity(Gravity.CENTER_HORIZONTAL);
            }
        } else {
            imgShotPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);

            lytpm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lytpm.setMargins(this.dpToPx(10), this.dpToPx(10), this.dpToPx(10), this.dpToPx(10));
            imgShotPreview.setLayoutParams(lytpm);

            txtTitle.setText(R.string.head_title_ID_16_2);
            txtFoootMsg.setText(R.string.ID_16_2_msg);
            txtFoootMsg.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        // setOnClickListener replaces any previous listener, so starting the fragment again
        // installs a fresh handler instead of adding a second one.
        this.activity.findViewById(R.id.btnHeadNext).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 1回目はidの検証、2回目はトランザクションをコミット
                if (ShotPreviewFragment.this.previewType == 1) {
                    // Making the header buttons unclickable before the request stops a second tap
                    // from starting another call; every callback method calls enableHeadButtons()
                    // to undo this.
                    ShotPreviewFragment.this.disableHeadButtons();
                    ShotPreviewFragment.this.progressLayout.setVisibility(View.VISIBLE);
                    apiClient.collate(collateCallback);
                } else {
                    ShotPreviewFragment.this.disableHeadButtons();
                    ShotPreviewFragment.this.progressLayout.setVisibility(View.VISIBLE);
                    apiClient.commit(commitCallback);
                }
            }
        });
    }

    /**
     * Locks the screen to portrait and hides the status bar. onDestroy() shows the status bar again.
     * progressLayout is assigned here, and the Next handler and every callback dereference it.
     */
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // WindowInsetsController exists from API 30 (R). Older versions use FLAG_FULLSCREEN
        // instead, and onDestroy() uses the same split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController insetsController = this.getActivity().getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars());
            }
        } else {
            //フルスクリーン表示
            this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.frg_shot_preview, container, false);
        // Unlike the other views, the overlay is looked up in the inflated root, so it is
        // available as soon as onCreateView() returns.
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.lytProgress);

        return rootView;
    }

    /**
     * Restores the header and status bar before calling super. The null check covers the case
     * where onStart() never ran, because activity is assigned only there.
     */
    public void onDestroy() {
        if (null != this.activity) {
            // ヘッダー部分を表示する
            this.activity.findViewById(R.id.lytHead).setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                final WindowInsetsController insetsController = this.activity.getWindow().getInsetsController();
                if (insetsController != null) {
                    insetsController.show(WindowInsets.Type.statusBars());
                }
            } else {
                //フルスクリーン表示解除
                this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

        }

        super.onDestroy();
    }

    /**
     * Shows the header again, but only if onStart() has set activity.
     */
    public void onDestroyView() {
        super.onDestroyView();

        if (null != this.activity) {
            // ヘッダー部分を表示する
            this.activity.findViewById(R.id.lytHead).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Field initializers run when the fragment is constructed, but the anonymous class reads the
     * outer fields only when a method is called, so it sees the values set by the lifecycle
     * methods.
     */
    private ApiWrapperCallback<CollateWrapperResult> collateCallback = new ApiWrapperCallback<CollateWrapperResult>() {

        public void onSuccess(CollateWrapperResult result) {
            ShotPreviewFragment.this.progressLayout.setVisibility(View.INVISIBLE);
            ShotPreviewFragment.this.enableHeadButtons();

            // The score is stored in the session through setStep() before it is compared with the
            // limit.
            int count = result.getScore();
            verificationSession.setStep(count);

            // The limit is an int read from shared preferences under "imageMatchScoreLimit".
            // Example: with a limit of 70, a score of 70 passes and opens the guide fragment for
            // the card type, while 69 leads to showScoreResult(). A passing score with any other
            // card type opens nothing.
            if (count >= SharedPrefs.getIntPref(activity, "imageMatchScoreLimit")) {
                CardType cardType = verificationSession.getCardType();
                if ( cardType == CardType.DRIVER_LICENSE ) {
                    ShotPreviewFragment.this.activity.showFragment(LicenseThicknessGuideFragment.newInstance(), true);
                } else if ( cardType == CardType.MY_NUMBER_CARD ) {
                    ShotPreviewFragment.this.activity.showFragment(MyNumberThicknessGuideFragment.newInstance(), true);
                }
            } else {
                ShotPreviewFragment.this.showScoreResult();
            }
        }

        // Each of the three cases shows a dialog whose OK button does nothing more, so the user
        // stays on this preview with the buttons re-enabled and can tap Next again.
        public void onError(String errCode) {
            ShotPreviewFragment.this.progressLayout.setVisibility(View.INVISIBLE);
            ShotPreviewFragment.this.enableHeadButtons();

            SimpleDialogFragment dialogFg;
            switch (errCode) {
                case "W-AP0601-300":
                    // サーバーが未接続な場合
                    dialogFg = SimpleDialogFragment.newInstance(ShotPreviewFragment.this.activity.getString(R.string.dlg_score_network_err_title), ShotPreviewFragment.this.activity.getString(R.string.dlg_score_err_msg_offline));
                    dialogFg.setListener(new SimpleDialogFragment.OkListener() {
                        public void onOk() {
                        }
                    });
                    ShotPreviewFragment.this.activity.showDialogWithTag(dialogFg, "SingleDialogFragment");
  
                    break;
                // タイムアウトの場合
                case "E-AP0601-302":
                    dialogFg = SimpleDialogFragment.newInstance(ShotPreviewFragment.this.activity.getString(R.string.dlg_score_timeout_err_title), ShotPreviewFragment.this.activity.getString(R.string.dlg_score_err_msg_timeout));
                    dialogFg.setListener(new SimpleDialogFragment.OkListener() {
                        public void onOk() {
                        }
                    });
                    ShotPreviewFragment.this.activity.showDialogWithTag(dialogFg, "SingleDialogFragment");
                    break;
                default:
                    // Any code other than the two listed ones gets the retry message with an empty
                    // title.
                    dialogFg = SimpleDialogFragment.newInstance("", ShotPreviewFragment.this.activity.getString(R.string.dlg_score_err_msg_retry));
                    dialogFg.setListener(new SimpleDialogFragment.OkListener() {
                        public void onOk() {
                        }
                    });
                    ShotPreviewFragment.this.activity.showDialogWithTag(dialogFg, "SingleDialogFragment");
                    break;
            }
        }

        public void onFailure(String errCode) {
            ShotPreviewFragment.this.progressLayout.setVisibility(View.INVISIBLE);
            ShotPreviewFragment.this.enableHeadButtons();

            // Codes in this list show the system error dialog, whose OK finishes the activity with
            // result code 2 and empty extras; unlisted codes fall to the default retry dialog,
            // which leaves the screen as it is.
            switch (errCode) {
                case "206":
                case "207":
                case "208":
                case "211":
                case "212":
                case "213":
                case "221":
                case "222":
                case "223":
                case "231":
                case "236":
                case "902":
                case "903":
                case "904":
                case "905":
                case "908":
                case "909":
                case "910":
                case "911":
                case "912":
                case "913":
                case "914":
                case "915":
                case "916":
                case "919":
                case "920":
                case "921":
                case "922":
                case "923":
                case "993":
                case "994":
                case "995":
                {
                    SimpleDialogFragment dialogFg = SimpleDialogFragment.newInstance("", ShotPreviewFragment.this.activity.getString(R.string.dlg_score_err_msg_system_err));
                    dialogFg.setListener(new SimpleDialogFragment.OkListener() {
                        public void onOk() {
                            Intent intent = new Intent();

                            Bundle mExtras = new Bundle();
                            intent.putExtras(mExtras);
                            ShotPreviewFragment.this.activity.setResult(2, intent);
                            ShotPreviewFragment.this.activity.finish();
                        }
                    });
                    ShotPreviewFragment.this.activity.showDialogWithTag(dialogFg, "SingleDialogFragment");
                    break;
                }
                // The card name is filled into the same message string; for a card type other than
                // the two checked, the dialog message stays empty. OK ends the activity with
                // result 2.
                case "952": {
                    CardType cardType = ShotPreviewFragment.this.verificationSession.getCardType();
                    String msg = "";
                    if ( cardType == CardType.DRIVER_LICENSE ) {
                        msg = ShotPreviewFragment.this.activity.getString(R.string.dlg_score_err_msg, "運転免許証");
                    } else if ( cardType == CardType.MY_NUMBER_CARD ) {
                        msg = ShotPreviewFragment.this.activity.getString(R.string.dlg_score_err_msg, "個人番号カード");
                    }
                    SimpleDialogFragment dialogFg = SimpleDialogFragment.newInstance("", msg);
                    dialogFg.setListener(new SimpleDialogFragment.OkListener() {
                        public void onOk() {
                            Intent intent = new Intent();

                            Bundle mExtras = new Bundle();
                            intent.putExtras(mExtras);
                            ShotPreviewFragment.this.activity.setResult(2, intent);
                            ShotPreviewFragment.this.activity.finish();
                        }
                    });
                    ShotPreviewFragment.this.activity.showDialogWithTag(dialogFg, "SingleDialogFragment");
                    break;
                }
                default: {
                    SimpleDialogFragment dialogFg = SimpleDialogFragment.newInstance("", ShotPreviewFragment.this.activity.getString(R.string.dlg_score_err_msg_retry));
                    dialogFg.setListener(new SimpleDialogFragment.OkListener() {
                        public void onOk() {
                        }
                    });
                    ShotPreviewFragment.this.activity.showDialogWithTag(dialogFg, "SingleDialogFragment");
                }
            }
        }
    };

    private ApiWrapperCallback<CommitWrapperResult> commitCallback = new ApiWrapperCallback<CommitWrapperResult>() {

        public void onSuccess(CommitWrapperResult result) {

            // The transaction ID is saved to the shared session before the activity finishes with
            // RESULT_OK, so the caller can read it from the session.
            verificationSession.setLastValue(result.getTransactionID());

            ShotPreviewFragment.this.progressLayout.setVisibility(View.INVISIBLE);
            ShotPreviewFragment.this.enableHeadButtons();

            // 画面遷移
            Intent intent = new Intent();

            Bundle mExtras = new Bundle();
            intent.putExtras(mExtras);
            ShotPreviewFragment.this.activity.setResult(Activity.RESULT_OK, intent);
            ShotPreviewFragment.this.activity.finish();
        }

        // Same pattern as the collate errors but with the commit strings; each OK only closes the
        // dialog.
        public void onError(String errCode) {
            ShotPreviewFragment.this.progressLayout.setVisibility(View.INVISIBLE);
            ShotPreviewFragment.this.enableHeadButtons();

            SimpleDialogFragment dialogFg;
            switch (errCode) {
                case "W-AP0609-300":
                    // サーバーが未接続な場合
                    dialogFg = SimpleDialogFragment.newInstance(ShotPreviewFragment.this.activity.getString(R.string.dlg_commit_network_err_title), ShotPreviewFragment.this.activity.getString(R.string.dlg_commit_err_msg_offline));
                    dialogFg.setListener(new SimpleDialogFragment.OkListener() {
                        public void onOk() {
                        }
                    });
                    ShotPreviewFragment.this.activity.showDialogWithTag(dialogFg, "SingleDialogFragment");
                    break;
                // タイムアウトの場合
                case "E-AP0609-302":
                    dialogFg = SimpleDialogFragment.newInstance(ShotPreviewFragment.this.activity.getString(R.string.dlg_commit_timeout_err_title), ShotPreviewFragment.this.activity.getString(R.string.dlg_commit_err_msg_timeout));
                    dialogFg.setListener(new SimpleDialogFragment.OkListener() {
                        public void onOk() {
                        }
                    });
                    ShotPreviewFragment.this.activity.showDialogWithTag(dialogFg, "SingleDialogFragment");
                    break;
    
                default:
                    dialogFg = SimpleDialogFragment.newInstance("", ShotPreviewFragment.this.activity.getString(R.string.dlg_commit_err_msg_retry));
                    dialogFg.setListener(new SimpleDialogFragment.OkListener() {
                        public void onOk() {
                        }
                    });
                    ShotPreviewFragment.this.activity.showDialogWithTag(dialogFg, "SingleDialogFragment");
                    break;
            }
        }

        public void onFailure(String errCode) {
            ShotPreviewFragment.this.progressLayout.setVisibility(View.INVISIBLE);

            ShotPreviewFragment.this.enableHeadButtons();
            // Listed codes show the commit error dialog, whose OK finishes the activity with
            // result code 2. Any other code shows the retry dialog, whose OK calls goBack() only
            // when the card is a My Number card.
            switch (errCode) {
                case "206":
                case "207":
                case "208":
                case "211":
                case "212":
                case "213":
                case "900":
                case "901":
                case "902":
                case "905":
                case "906":
                case "907":
                case "908":
                case "909":
                case "910":
                case "911":
                case "912":
                case "913":
                case "914":
                case "915":
                case "916":
                case "917":
                case "918":
                case "919":
                case "920":
                case "921":
                case "922":
                case "923":
                case "924":
                case "925":
                case "926":
                case "927":
                case "928":
                case "929":
                case "930":
                case "931":
                case "932":
                case "933":
                case "935":
                case "936":
                case "937":
                case "938":
                case "939":
                case "940":
                case "941":
                case "994":
                case "995":
                {
                    SimpleDialogFragment dialogFg2 = SimpleDialogFragment.newInstance("", ShotPreviewFragment.this.activity.getString(R.string.dlg_commit_err_msg));
                    dialogFg2.setListener(new SimpleDialogFragment.OkListener() {
                        public void onOk() {

                            Intent intent = new Intent();

                            Bundle mExtras = new Bundle();
                            intent.putExtras(mExtras);
                            ShotPreviewFragment.this.activity.setResult(2, intent);
                            ShotPreviewFragment.this.activity.finish();
                        }
                    });
                    ShotPreviewFragment.this.activity.showDialogWithTag(dialogFg2, "SingleDialogFragment");
                    break;
                }
                default:{
                    SimpleDialogFragment dialogFg2 = SimpleDialogFragment.newInstance("", ShotPreviewFragment.this.activity.getString(R.string.dlg_commit_err_msg_retry));
                    dialogFg2.setListener(new SimpleDialogFragment.OkListener() {
                        public void onOk() {
                            CardType cardType = ShotPreviewFragment.this.verificationSession.getCardType();
                            if ( cardType == CardType.DRIVER_LICENSE ) {
                            } else if ( cardType == CardType.MY_NUMBER_CARD ) {
                                ShotPreviewFragment.this.activity.goBack();
                            }
                        }
                    });
                    ShotPreviewFragment.this.activity.showDialogWithTag(dialogFg2, "SingleDialogFragment");
                }
            }
        }
    };

    /**
     * dpをpxに変換
     *
     * @param dp
     * @return px値
     */
    private int dpToPx(int dp)
    {
        // Uses activity, so this may be called only after onStart() has run. The cast truncates the
        // result: 10dp at density 2.625 gives 26.25, which becomes 26px.
        Context context = this.activity.getApplicationContext();
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Skipped once the activity is finishing. The cast requires the host to be an
     * OCRCameraActivity; any other BaseActivity would throw ClassCastException here.
     */
    private void disableHeadButtons() {
        if (this.activity.isFinishing()) {
            return;
        }

        (((OCRCameraActivity)this.activity)).setBackEnabled(false);

        this.activity.findViewById(R.id.btnFragmentHeadBack).setClickable(false);

        this.activity.findViewById(R.id.btnHeadNext).setClickable(false);
    }

    /**
     * Mirror of disableHeadButtons(): it restores the activity's back handling and both header
     * buttons, and also does nothing while the activity is finishing.
     */
    private void enableHeadButtons() {
        if (this.activity.isFinishing()) {
            return;
        }

        (((OCRCameraActivity)this.activity)).setBackEnabled(true);

        this.activity.findViewById(R.id.btnFragmentHeadBack).setClickable(true);

        this.activity.findViewById(R.id.btnHeadNext).setClickable(true);
    }

    /**
     * Called only for a collate score below the limit. failCount is the stored count of earlier
     * low scores, read before this failure is counted.
     */
    private void showScoreResult() {

        // スコア不足ダイアログを表示
        int failCount = this.verificationSession.getRetryCount();
        CardType cardType = this.verificationSession.getCardType();
        String msg = "";

        // Example: stored counts 0, 1 and 2 each show the retry dialog and become 1, 2 and 3; the
        // fourth low score in a row reads 3, shows the final message and resets the count to 0.
        if (failCount >= 3) {
            if ( cardType == CardType.DRIVER_LICENSE ) {
                msg = this.activity.getString(R.string.ID_DL_4_score_ng_msg);
            } else if ( cardType == CardType.MY_NUMBER_CARD ) {
                msg = this.activity.getString(R.string.ID_NC_4_score_ng_msg);
            }
            final SimpleDialogFragment dialogFg = SimpleDialogFragment.newInstance("", msg);
            dialogFg.setListener(new SimpleDialogFragment.OkListener() {
                public void onOk() {
                    // トップ画面に戻る
                    Intent intent = new Intent(ShotPreviewFragment.this.getActivity(), TopActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ShotPreviewFragment.this.startActivity(intent);
                    ShotPreviewFragment.this.activity.showDialog(dialogFg);
                    ShotPreviewFragment.this.activity.finish();
                }
            });
            ShotPreviewFragment.this.activity.showDialogWithTag(dialogFg, "SingleDialogFragment");
            // カウンタリセット
            this.verificationSession.setRetryCount(0);
            // Returning here skips the increment at the end, so the count stays at 0 after the
            // reset.
            return;
        } else {
            if ( cardType == CardType.DRIVER_LICENSE ) {
                msg = this.activity.getString(R.string.ID_DL_4_score_ng_retry_msg);
            } else if ( cardType == CardType.MY_NUMBER_CARD ) {
                msg = this.activity.getString(R.string.ID_NC_4_score_ng_retry_msg);
            }
            // OK finishes the activity with result code 2 and empty extras.
            SimpleDialogFragment dialogFg = SimpleDialogFragment.newInstance("", msg);
            dialogFg.setListener(new SimpleDialogFragment.OkListener() {
                public void onOk() {
                    Intent intent = new Intent();

                    Bundle mExtras = new Bundle();
                    intent.putExtras(mExtras);
                    ShotPreviewFragment.this.activity.setResult(2, intent);
                    ShotPreviewFragment.this.activity.finish();
                }
            });
            ShotPreviewFragment.this.activity.showDialogWithTag(dialogFg, "SingleDialogFragment");
        }

        // 失敗カウンタ
        this.verificationSession.setRetryCount(failCount + 1);

    }

}
