/*
 * Landscape, status-bar-hidden preview of a captured photo inside a BaseActivity2 host.
 * newInstance packs the preview type, photo type and bitmap into arguments; onActivityCreated
 * moves the bitmap into a field and deletes it from the arguments. onStart then fills views found
 * in the host activity: the image, title and message, plus, for two of the type combinations, a
 * formatted number from the session and an agreement checkbox that gates the next button. Next
 * returns RESULT_OK and finishes the host, Back calls hostActivity.goBack, and onDestroy re-shows
 * the status bar hidden in onCreateView.
 */
package app.mynumber.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.account.util.TextAndDeviceUtil;
import jp.co.solsanex.mynumber.activity.BaseActivity2;
import jp.co.solsanex.openaccount.R;

import java.util.Map;

/**
 * 証明書の撮影写真プレビューを行う画面クラス.
 */
public class ShotPreviewFragment extends Fragment {

    /* プレビュータイプ */
    private int previewType = 1;

    /* 画像タイプ */
    private int photoType = 1;

    /* 撮影画像 */
    private Bitmap photoBitmap = null;

    /* 同意フラグ */
    private boolean agreed = false;

    /* マイナンバー画面Activity */
    private BaseActivity2 hostActivity = null;

    /**
     * フラグメントを生成
     *
     * @param previewType プレビュータイプ
     * @param photoType   画像タイプ
     * @param bitMap      画像
     * @return このフラグメントのインスタンス
     */
    public static Fragment newInstance(int previewType, int photoType, Bitmap bitMap) {
        // The bitmap travels as a Parcelable argument and stays there only until onActivityCreated
        // removes it.
        Fragment fragment = new ShotPreviewFragment();
        Bundle args = new Bundle();
        args.putInt("PreviewType", previewType);
        args.putInt("photoType", photoType);
        args.putParcelable("BitmapImage", bitMap);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 本フラグメントに戻るキーを実装.
     *
     * @param view 画面のViewオブジェクト
     */
    private void bindBackKey(View view) {
        // ハードウェアキー押下イベントを実装
        view.setOnKeyListener(new View.OnKeyListener() {
            // ハードウェアキー押下時の処理
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Other keys return false so they propagate. Back is consumed on both down and up,
                // but only the up event calls goBack, so one press navigates once.
                if (keyCode == KeyEvent.KEYCODE_BACK) { // 戻るキー(前画面に戻るボタン)が押されたか判定
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) { // キーダウン後、キーアップ時の処理
                        // 前画面に戻る
                        if (hostActivity != null) hostActivity.goBack();
                    }
                    return true;
                }
                return false;
            }
        });

        // このViewでキーを受け取るようにする
        view.setFocusableInTouchMode(true);
        // The key listener receives events only while the root view holds focus.
        view.requestFocus();
    }

    /**
     * 画素数をdp単位からpx単位に変換.<br>
     *
     * @param dp 画素数(dp単位)
     * @return 画素数(px単位)
     */
    private int dpToPx(int dp) {
        // Truncates rather than rounds. For example, 10 dp at density 2.75 gives 27.5, which
        // becomes 27 px.
        DisplayMetrics displayMetrics = hostActivity.getApplicationContext().getResources().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    @Override
    public void onDestroy() {
        // ステータスバーを再表示
        if (hostActivity != null) {
            // Undoes the status-bar hiding done in onCreateView(...), using the same API 30 split.
            int androidVersion = Build.VERSION.SDK_INT;
            Window window = hostActivity.getWindow();
            // API 30 以上
            if (androidVersion >= Build.VERSION_CODES.R) {
                WindowInsetsController controller = window.getInsetsController();
                if (controller != null) {
                    controller.show(WindowInsets.Type.statusBars());
                }
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        // The window flags are restored before the superclass teardown, while hostActivity still
        // refers to the host.
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * プレビュー画面の表示内容を設定する.
     */
    @Override
    public void onStart() {
        super.onStart();

        // hostActivity is null until here, so dpToPx must not run earlier. onDestroy checks for null for
        // the same reason.
        hostActivity = (BaseActivity2) getActivity();

        String number = "";
        // The number view and checkbox show an empty string when the session has no "number"
        // attribute.
        Map<String, String> infoMap = BaseActivity2.getSession().getAttributes();

        // マイナンバーが取得済みの場合
        if (infoMap.containsKey("number")) {
            number = TextAndDeviceUtil.toHalfWidthDigits(infoMap.get("number"));
            // 4桁ごとに空白で区切る
            StringBuilder sb = new StringBuilder(number);
            // Inserting at 8 before 4 keeps the second offset valid. For example, "123456789012"
            // becomes "12345678 9012", then "1234 5678 9012". The converted string needs at least
            // 8 characters, or insert throws StringIndexOutOfBoundsException.
            sb = sb.insert(8, " ");
            sb = sb.insert(4, " ");
            number = sb.toString();
        }

        // These overwrite the field defaults of 1 each time onStart runs.
        previewType = this.getArguments().getInt("PreviewType");
        photoType = this.getArguments().getInt("photoType");
        ImageView imgShotPreview = hostActivity.findViewById(R.id.imgShotPreview);
        TextView txtMyNumber = hostActivity.findViewById(R.id.txtMyNumber);
        RelativeLayout lytMyNumber = hostActivity.findViewById(R.id.lytMyNumber);
        TextView txtShotPreviewHeadTitle = hostActivity.findViewById(R.id.txtShotPreviewHeadTitle);
        TextView txtCameraMessage = hostActivity.findViewById(R.id.txtCameraMessage);
        ImageView imgConfirm = hostActivity.findViewById(R.id.imgConfirm);
        Button btnHeadNext = hostActivity.findViewById(R.id.btnHeadNext);
        RelativeLayout lytCheckBox = hostActivity.findViewById(R.id.lytCheckBox);

        // 撮影データを設定
        imgShotPreview.setImageBitmap(photoBitmap);
        // プレビュー写真は枠一杯に表示する。
        imgShotPreview.setAdjustViewBounds(true);
        imgShotPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 10dpの margin を付与
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // New MATCH_PARENT params replace the image's existing layout params entirely, including
        // any RelativeLayout rules from the layout file.
        layoutParams.setMargins(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
        imgShotPreview.setLayoutParams(layoutParams);

        lytCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips agreed, and the enabled state, checkbox icon and button
                // background all follow the new value.
                agreed = !agreed;
                btnHeadNext.setEnabled(agreed);
                Drawable dr = ContextCompat.getDrawable(hostActivity,
                        agreed
                                ? R.drawable.check_on
                                : R.drawable.check_off);
                imgConfirm.setImageDrawable(dr);
                dr = ContextCompat.getDrawable(hostActivity,
                        agreed
                                ? R.drawable.btn_red
                                : R.drawable.btn_gray);
                btnHeadNext.setBackground(dr);
            }
        });

        // The result intent carries an empty bundle, so the caller learns only RESULT_OK and
        // nothing about the photo.
        btnHeadNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                hostActivity.setResult(Activity.RESULT_OK, intent);
                hostActivity.finish();
            }
        });

        // 「次へ」ボタンの活性化判定
        Drawable dr;
        // The checkbox appears when exactly one of the two conditions holds: previewType 1 with
        // photoType other than 1, or another previewType with photoType 1. For example, (1, 2)
        // shows it and (1, 1) hides it. Those branches return before setEnabled(true), leaving the
        // enabled state to the checkbox listener and the layout.
        if (previewType == 1) {
            txtShotPreviewHeadTitle.setText(R.string.head_title_ID_5_10);
            txtCameraMessage.setText(R.string.ID_5_10_msg_1);
            if (photoType != 1) {
                // マイナンバーと確認チェックを表示
                lytMyNumber.setVisibility(View.VISIBLE);
                txtMyNumber.setText(number);
                lytCheckBox.setVisibility(View.VISIBLE);

                // agreed is not reset in onStart, so a restarted fragment keeps the red or gray
                // background that matches the previous choice.
                dr = ContextCompat.getDrawable(hostActivity,
                        (this.agreed == false)
                                ? R.drawable.btn_gray
                                : R.drawable.btn_red);
                btnHeadNext.setBackground(dr);
                return;
            } else {
                // マイナンバーと確認チェックを非表示
                lytMyNumber.setVisibility(View.INVISIBLE);
                lytCheckBox.setVisibility(View.INVISIBLE);
            }
        } else {
            txtShotPreviewHeadTitle.setText(R.string.head_title_ID_5_13);
            txtCameraMessage.setText(R.string.ID_5_13_msg_1);
            if (photoType == 1) {
                // マイナンバーと確認チェックを表示
                lytMyNumber.setVisibility(View.VISIBLE);
                txtMyNumber.setText(number);
                lytCheckBox.setVisibility(View.VISIBLE);

                dr = ContextCompat.getDrawable(hostActivity,
                        (this.agreed == false)
                                ? R.drawable.btn_gray
                                : R.drawable.btn_red);
                btnHeadNext.setBackground(dr);
                return;
            } else {
                // マイナンバーと確認チェックを非表示
                lytMyNumber.setVisibility(View.INVISIBLE);
                lytCheckBox.setVisibility(View.INVISIBLE);
            }
        }

        // Reached only when the checkbox is hidden, so Next is always usable in those
        // combinations.
        btnHeadNext.setEnabled(true);
    }

    /**
     * プレビュー画面のViewを生成する.
     *
     * @param inflater           レイアウトマネージャ
     * @param container          親View
     * @param savedInstanceState 以前の状態
     * @return 生成したView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 画面を横向きに固定
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // ステータスバーを非表示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // onDestroy undoes this with the same API 30 split.
            WindowInsetsController controller = getActivity().getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars());
            }
        } else {
            this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // プレビュー画面のレイアウトを生成し、戻るキーを設定する
        // (各Viewへの設定はonStartにて行う)
        View root = inflater.inflate(R.layout.frg_my_shot_preview, container, false);
        // Back handling is attached to the inflated root, and bindBackKey also gives it focus.
        bindBackKey(root);
        return root;
    }

    /**
     * 引数から撮影画像を取得する.
     *
     * @param savedInstanceState 以前の状態
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bundle.getParcelable returns null for a missing key. If onActivityCreated runs again after the removal
        // below, photoBitmap is null and the preview is blank.
        photoBitmap = (Bitmap) this.getArguments().getParcelable("BitmapImage"); // 引数の画像を保持
        // After removal, the bitmap is held only in photoBitmap, which onStart passes to the image
        // view.
        this.getArguments().remove("BitmapImage"); // 取得後、引数から画像を削除
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
