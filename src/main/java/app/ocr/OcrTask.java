/*
 * Image bytes are turned into labelled fields in a background task. The task decodes the bytes to
 * a Bitmap, fetches a definition over SOAP, and loads it into a static engine shared by all
 * instances. It then extracts the sheet and its per-field data, sends each field for recognition,
 * splits the address, and may look up a postcode. Finally it asks the callback to accept the
 * extracted image. Callbacks arrive in order: onStart, then either onResult or onError from
 * doInBackground, then onSuccess with the map or null.
 */
package app.ocr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import jp.co.talnotix.ocr.idread;

import org.xmlpull.v1.XmlPullParserException;

import app.model.ResultValue;
import app.model.ServiceConfig;
import app.web.BackgroundTask;
import app.util.Logger;

/**
 * OCR処理を行う.
 * @see app.ocr.OcrTask.Callback コールバック処理
 * @see app.model.ServiceConfig アクセスするASPの設定項目
 */
public class OcrTask extends BackgroundTask {

    /**
     * The engine is created once per class load and shared by every task; if construction fails it
     * stays null, and the resulting NullPointerException is reported as code 8192.
     */
    private static idread engine;
    private static final String TAG = OcrTask.class.getSimpleName();
    /**
     * This width is passed to setOutImageWidth; the five-argument constructor replaces it.
     */
    private int maxDimension = 1280;
    private ServiceConfig config = null;
    private String uuid;
    private byte[] image;
    private Callback callback = null;

    static {
        try {
            engine = new idread("");
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public interface Callback {
        void onStart();

        void onError(int state, int code, byte[] image);

        void onResult(HashMap<String, ResultValue> values);

        /**
         * This code always passes null as now and the extracted image as next; returning false
         * discards the whole read.
         */
        boolean accepts(Bitmap now, Bitmap next);

        void onSuccess(HashMap<String, ResultValue> values);
    }

    /**
     * コンストラクタ
     *
     * @param uuid     被呼び出し元アプリケーション固有の識別情報(UUID)
     * @param config   サービスの設定
     * @param image    解析画像
     * @param callback コールバック
     */
    public OcrTask(String uuid, ServiceConfig config, byte[] image, Callback callback) {
        this.uuid = uuid;
        this.config = config;
        this.image = image;
        this.callback = callback;
    }

    /**
     * コンストラクタ
     *
     * @param uuid     被呼び出し元アプリケーション固有の識別情報(UUID)
     * @param config   サービスの設定
     * @param image    解析画像
     * @param callback コールバック
     * @param max      リサイズする画像の上限
     */
    public OcrTask(String uuid, ServiceConfig config, byte[] image, Callback callback, int max) {
        this(uuid, config, image, callback);
        // The delegating constructor runs first, so max overrides the default of 1280.
        maxDimension = max;
    }

    /**
     * 住所の読み取り誤差を訂正する
     *
     * @param text 住所のうち区画の文字列
     * @return ダッシュ系の記号を正しく変換した文字列
     */
    private String normalizeDashes(String text) {
        // Null or empty input returns "". Each of the seven dash characters below becomes U+30FC,
        // so "1−2―3" becomes "1ー2ー3". Only address3 is passed through this method.
        String result = "";

        if (TextUtils.isEmpty(text)) {
            return result;
        }

        result = text;
        if (result.contains(String.valueOf('\u2212'))) {
            result = result.replace(String.valueOf('\u2212'), "\u30fc");
        }
        if (result.contains(String.valueOf('\u2015'))) {
            result = result.replace(String.valueOf('\u2015'), "\u30fc");
        }
        if (result.contains(String.valueOf('\u2014'))) {
            result = result.replace(String.valueOf('\u2014'), "\u30fc");
        }
        if (result.contains(String.valueOf('\u2013'))) {
            result = result.replace(String.valueOf('\u2013'), "\u30fc");
        }
        if (result.contains(String.valueOf('\u2010'))) {
            result = result.replace(String.valueOf('\u2010'), "\u30fc");
        }
        if (result.contains(String.valueOf('-'))) {
            result = result.replace(String.valueOf('-'), "\u30fc");
        }
        if (result.contains(String.valueOf('\uff0d'))) {
            result = result.replace(String.valueOf('\uff0d'), "\u30fc");
        }
        return result;
    }

    @Override
    protected HashMap<String, ResultValue> doInBackground(Object argument) {
        int errno;
        // The stage reported to onError. It is 0 before extraction, 1 at extractSheet, 2 during
        // recognition, 5 during the address and postcode calls, and 4 while the extracted image is
        // handled.
        int errstate = 0;
        Bitmap RAWimage;
        HashMap<String, ResultValue> result;
        Object handle = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // Undecodable bytes give a null Bitmap, so getHeight throws and the RuntimeException
            // branch reports 8192 with errstate 0.
            RAWimage =  BitmapFactory.decodeByteArray(image, 0, image.length, options);

            OcrSoapClient soap = new OcrSoapClient();

            String definition = soap.getDefinition(config.getDefinitionUrl(), config.getAplid(), config.getKey(), config.getFormId());
            // Flag 0 is Base64.DEFAULT. A null definition fails here with a runtime exception and
            // is reported as 8192.
            byte[] arg = Base64.decode(definition, 0);
            int defNo = engine.setDefinition(arg);

            // A definition number below this threshold throws IllegalArgumentException, which
            // reaches the RuntimeException branch before any handle exists.
            if (defNo < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A) {
                throw new IllegalArgumentException();
            }

            // The handle is created only after the definition is accepted, so failures before this
            // point have nothing to release.
            handle = engine.createHandle();

            // 画像データの読み込み
            int height = RAWimage.getHeight();
            int width = RAWimage.getWidth();

            // One ARGB int per pixel, read with stride equal to width; a large image can raise the
            // OutOfMemoryError caught below.
            int[] pixels = new int[width * height];
            RAWimage.getPixels(pixels, 0, width, 0, 0, width, height);

            engine.setOutImageWidth(handle, maxDimension);

            errstate = 1;
            // Zero means success; any other value skips straight to the failure path and becomes
            // errno.
            int resultCode = engine.extractSheet(handle, pixels, width, height, defNo);

            if (resultCode == 0) {
                // LinkedHashMap keeps the field names in the order the definition gives them; a
                // name the definition lacks later reads back as null.
                HashMap<String, String> dic = new LinkedHashMap<>();

                String[] templateAttrs = engine.getFieldNames(defNo);
                String[] fields;

                // 各フィールドの文字列データの取得
                fields = new String[templateAttrs.length];
                // All field data is read from the handle before any network call is made.
                for (int lp = 0; lp < templateAttrs.length; lp++) {
                    fields[lp] = engine.getFieldData(handle, templateAttrs[lp]);
                }

                errstate = 2;
                // フィールド毎に認識結果を取得
                for (int lp = 0; lp < fields.length; lp++) {
                    // Each field costs one SOAP round trip, and a null recognition is stored as a
                    // null value.
                    String fix = soap.getRecognition(fields[lp], config.getRecognitionUrl(), config.getAplid(), config.getKey(), uuid);
                    dic.put(templateAttrs[lp], fix);
                }

                errstate = 5;
                // If the definition has no Address field, null is sent as the address.
                String names[] = soap.getAddressDivide(dic.get("Address"), config.getAddressUrl(), config.getAplid(), config.getKey(), uuid);

                result = new HashMap<>();
                // These four keys are always present, even when their value is null.
                result.put("name", new ResultValue(dic.get("Name")));
                result.put("birth", new ResultValue(dic.get("BirthDate")));
                result.put("Limitation", new ResultValue(dic.get("Limitation")));
                result.put("gender", new ResultValue(dic.get("Gender")));


                if (names != null) {

                    // Each address key is added only for a non-empty part, and only the third part
                    // is normalised.
                    if (names[0] != null && !"".equals(names[0])) {
                        result.put("addr1", new ResultValue(names[0]));
                    }

                    if (names[1] != null && !"".equals(names[1])) {
                        result.put("addr2", new ResultValue(names[1]));
                    }

                    if (names[2] != null && !"".equals(names[2])) {
                        result.put("addr3", new ResultValue(normalizeDashes(names[2])));
                    }

                    // The postcode lookup runs only when all three address parts are non-empty.
                    if ((names != null && names.length == 3) && !TextUtils.isEmpty(names[0])
                            && !TextUtils.isEmpty(names[1]) && !TextUtils.isEmpty(names[2])) {

                        String zipCode = soap.getPostCode(dic.get("Address"), config.getPostCodeUrl(), config.getAplid(), config.getKey(), uuid);

                        // Both an empty string (no code) and null (no result) leave zipcode out of
                        // the map.
                        if (zipCode != null && !"".equals(zipCode)) {
                            result.put("zipcode", new ResultValue(zipCode));
                        }

                    }
                }
                errstate = 4;

                // 抽出された画像を取得
                int[] imageData = engine.getExtractImage(handle);
                // An empty image array skips the callback and falls through to the failure path,
                // where errno becomes resultCode, which is 0.
                if (imageData.length > 0) {
                    // Android用画像(Bitmap)に変換
                    Bitmap outImage = Bitmap.createBitmap(imageData,
                            engine.getExtractImageWidth(handle), engine.getExtractImageHeight(handle),
                            Bitmap.Config.ARGB_8888);

                    // 実行者による処理結果の判定
                    if (callback.accepts(null, outImage)) {
                        // 判定OKであればハンドルを開放して結果を返却する
                        engine.destroyHandle(handle);
                        handle = null;
                        // onResult is called before the return, and onPostExecute later passes the
                        // same map to onSuccess.
                        callback.onResult(result);
                        return result;
                    }
                }
            }

            // 認識失敗時または判定NG時はハンドルを開放し、認識結果コードをエラーとして通知する
            engine.destroyHandle(handle);
            handle = null;
            errno = resultCode;
        } catch (IOException | XmlPullParserException e) {
            // Network and SOAP parse failures release any handle and report their own code, and
            // errstate shows the stage that was reached.
            Logger.logException(TAG, e);
            if (handle != null) {
                engine.destroyHandle(handle);
            }
            errno = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.G;
        } catch (OutOfMemoryError error) {
            Logger.logMessage(TAG, error.getMessage());
            if (handle != null) {
                engine.destroyHandle(handle);
            }
            // Memory exhaustion and runtime failures share code 8192; only errstate tells them
            // apart.
            errno = 8192;
        } catch (RuntimeException e) {
            Logger.logException(TAG, e);
            if (handle != null) {
                engine.destroyHandle(handle);
            }
            errno = 8192;
        }

        // The original image bytes go back with the stage and code; returning null makes onSuccess
        // receive null.
        callback.onError(errstate, errno, image);
        return null;
    }

    @Override
    protected void onPostExecute(Object records) {
        // The cast is unchecked. After a failed read, which went to onError, onSuccess gets null.
        callback.onSuccess((HashMap<String, ResultValue>) records);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onStart runs after the base class's pre-execute step and before doInBackground begins.
        callback.onStart();
    }
}
