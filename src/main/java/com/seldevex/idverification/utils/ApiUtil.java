/*
 * Checks whether the back camera offers a capture size large enough for verification, and fills
 * URL templates with a customer ID and an API version segment. The support check takes the largest
 * back-camera size whose pixel count fits under the maximum image size. It then requires that size
 * to be at least the default image size in both width and height. replaceUrl without an ID first
 * reads it from EncryptedDataStore.
 */
package com.seldevex.idverification.utils;

import android.content.Context;
import android.util.Size;

import androidx.annotation.Keep;

import app.camera.CameraSizes;
import app.verification.error.ApiException;

import com.seldevex.idverification.data.storage.local.EncryptedDataStore;
import com.seldevex.idverification.domain.value.common.CameraType;
import com.seldevex.idverification.domain.value.common.DefaultImageSize;
import com.seldevex.idverification.domain.value.common.MaxImageSize;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * APIユーティリティクラス
 * API関連のユーティリティをまとめたクラス
 */
@Keep
public class ApiUtil {

    // 解像度一覧
    private static String[] sResolutions = new String[]{"", "", ""};


    // アプリバージョン
    private static String getAppVersion() {

        // The hard-coded version "1.1.5" becomes "v_1_1", because only the first two parts are
        // used.
        String[] parts = "1.1.5".split("\\.", 0);

        String appVersion = "v";

        if (parts.length > 0) {
            appVersion = appVersion + "_" + parts[0];
        }
        if (parts.length > 1) {
            appVersion = appVersion + "_" + parts[1];
        }

        return appVersion;
    }


    /**
     * 本人確認対応端末かどうか
     *
     * @param context
     * @return
     */
    public static boolean isSupportedGenuineApis(Context context) {

        try {

            Size[] sizes = CameraSizes.getSupportedSizes(CameraType.BACK, context);
            Size size = new Size(0, 0);
            Size max = new Size(MaxImageSize.WIDTH.getValue(), MaxImageSize.HEIGHT.getValue());
            Size min = new Size(DefaultImageSize.WIDTH.getValue(), DefaultImageSize.HEIGHT.getValue());

            int maxSize = max.getWidth() * max.getHeight();
            // minSize rises to each accepted area, so the loop ends holding the largest size not
            // above maxSize, with later entries winning ties. With a cap of 2,073,600 pixels, the
            // sizes 3840x2160, 1920x1080 and 1280x720 give 1920x1080.
            int minSize = 0;

            for (Size option : sizes) {
                int optSize = option.getWidth() * option.getHeight();
                if (optSize <= maxSize && optSize >= minSize) {
                    size = option;
                    minSize = optSize;
                }
            }

            // A size still at 0x0 means no offered size fit under the cap.
            if (size.getWidth() == 0 && size.getHeight() == 0) {
                return false;
            }

            // Width and height are checked separately, so a large area with one short side still
            // fails.
            if (size.getWidth() < min.getWidth()) {
                return false;
            }
            if (size.getHeight() < min.getHeight()) {
                return false;
            }
        } catch (Exception e) {
            // Any exception, such as one from the camera size query, counts as unsupported.
            return false;
        }

        return true;
    }


    /**
     * 解像度収集
     */
    private static void saveResolutions(Size[] options, Size size) {

    }


    /**
     * 解像度送信
     */
    public static void sendResolutions(String customerId) {

    }


    /**
     * 通信先のURLを生成します
     *
     * @param url
     * @return
     */
    public static String replaceUrl(String url) throws ApiException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        String customerId = new EncryptedDataStore().getCustomerId2();

        return replaceUrl(url, customerId);
    }


    /**
     * 顧客IDを指定して通信先のURLを生成します
     *
     * @param url
     * @param customerId
     * @return
     */
    public static String replaceUrl(String url, String customerId) {

        // String.replace substitutes every occurrence; a null customerId throws
        // NullPointerException.
        url = url.replace("{CUSTOMER_ID}", customerId);
        url = url.replace("{API_VERSION}", getAppVersion());

        return url;
    }
}
