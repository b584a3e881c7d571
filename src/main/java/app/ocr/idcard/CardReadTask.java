/*
 * Runs one ID card read: it decodes the given image bytes, fetches a Base64 form definition over
 * SOAP and loads it into the shared idread reader, then extracts fields from the pixels and sends
 * each field to a recognition call. After that it splits the address and may look up a postcode.
 * The callback hears onStart first, then onSuccess or onError from doInBackground, and showResult
 * from onPostExecute. Every path that creates a reader handle destroys it once, either before
 * returning or in the finally block. Failures are reported as a stage value (perrpos) plus an
 * error value (errval).
 */
package app.ocr.idcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.TextUtils;
import android.util.Base64;

import app.web.BackgroundTask;
import app.util.Logger;
import app.model.ResultValue;
import app.model.ServiceConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import jp.co.talnotix.ocr.idread;

import org.xmlpull.v1.XmlPullParserException;

/**
 * カードリーダ処理
 *
 */
public class CardReadTask extends BackgroundTask {
    private static final String TAG     = CardReadTask.class.getSimpleName();

    // カード読取ＳＤＫ
    private static idread reader;

    // カード解析結果の空文字
    private static final String DEF_VALUE = "";

    // 縮小時の最大サイズ
    private int maxImageSize = 1280;

    /**
     * Supplies the definition, recognition, address and postcode URLs, plus the aplid, key and
     * form ID sent with every SOAP call.
     */
    private ServiceConfig request = null;
    /**
     * Never used as an endpoint: it is sent as the uuid argument of the recognition, address and
     * postcode calls, while each endpoint URL comes from request.
     */
    private String serverUrl;
    /**
     * Encoded image bytes decoded with BitmapFactory; the same array is handed back unchanged to
     * onError.
     */
    private byte[] imageData;
    /**
     * Must be non-null, because onPreExecute, doInBackground and onPostExecute all call it without
     * a check.
     */
    private Callback callback = null;

    static {
        try {
            // If construction throws, the error is only printed and reader stays null, so every
            // later doInBackground call fails with a RuntimeException and reports error 8192.
            reader = new idread("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * コールバック
     */
    public interface Callback {
        public abstract void onStart();
        /**
         * code gets the last stage entered: 0 before extraction, 1 extraction, 2 recognition, 5
         * address and postcode, 4 image check. code2 gets errval, which stays 0 when extraction
         * succeeded but the rectified image was empty or checkImages refused it.
         */
        public abstract void onError(int code, int code2, byte[] data);
        public abstract void onSuccess(HashMap<String, ResultValue> data);
        /**
         * At its only call it gets null for imgFront and the tilt-corrected image as imgBack;
         * returning true is what makes the read succeed.
         */
        public abstract boolean checkImages(Bitmap imgFront, Bitmap imgBack);
        public abstract void showResult(HashMap<String, ResultValue> result);
    }
    
    /**
     * コンストラクター
     * 
     * @param _rq
     */
    public CardReadTask(String url, ServiceConfig _rq, byte[] imageData, Callback _cb) {
        super();

        serverUrl = url;
        request = _rq;
        this.imageData = imageData;
        callback = _cb;
    }

    /**
     * コンストラクター
     * @param url
     * @param _rq
     * @param imageData 画像データ
     * @param _cb
     * @param _maxsize 縮小時の最大サイズ
     */
    public CardReadTask(String url, ServiceConfig _rq, byte[] imageData, Callback _cb,
                        int _maxsize) {
        // Reuses the four-argument setup, then replaces the default limit of 1280 that is passed
        // to setOutImageWidth.
        this(url, _rq, imageData, _cb);

        maxImageSize = _maxsize;
    }

    /**
     * ハイフン文字, ダッシュ文字の修正
     *
     * @param rcg 文字列
     * @return 処理後の文字列
     */
    private String normalizeDashes(String rcg) {
        // Null and empty input both yield DEF_VALUE, so this method never returns null.
        if (TextUtils.isEmpty(rcg)) {
            return DEF_VALUE;
        }

        // Each listed code point is replaced by chDashTo; for example, the input 1-2 comes back
        // with its 0x002D replaced by the 0x30FC character.
        Character[] dashs = new Character[] {
                0x2212, 0x2015, 0x2014, 0x2013, 0x2010, 0x002D, 0xFF0D
        };

        Character chDashTo = 0x30FC;

        for (Character chDashFrom:dashs) {
            // The contains test only skips a replace that would change nothing, and the list order
            // does not matter because chDashTo is not in the list.
            if (rcg.contains(String.valueOf(chDashFrom))) {
                rcg = rcg.replace(String.valueOf(chDashFrom), String.valueOf(chDashTo));
            }
        }

        return rcg;
    }

    /* (非 Javadoc)
     * @see app.web.BackgroundTask#doInBackground(java.lang.Object)
     */
	@Override
    protected HashMap<String, ResultValue> doInBackground(Object arg0) {

        // カード読取処理のエラーコード
        int errval = 0;

        // カード読取処理のエラー発生箇所
        int perrpos = 0;

        // Declared outside the try so the finally block can destroy a handle left open by an
        // exception.
        Object wovx = null;
        try {
            // 画像情報取得
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // If the bytes cannot be decoded, BitmapFactory returns null and getHeight below
            // throws NullPointerException, which is reported as 8192 at stage 0.
            Bitmap bmfront = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);

            IdCardSoapClient client = new IdCardSoapClient();

            // 定義ＦＯＲＭ取得
            String xmlStr   = client.fetchDefinition(request.getDefinitionUrl(),
                    request.getAplid(), request.getKey(), request.getFormId());
            // The definition arrives as Base64 text and is decoded to the raw bytes that
            // setDefinition takes.
            byte[] xmlData2 = Base64.decode(xmlStr, Base64.DEFAULT);

            // 定義ＦＯＲＭのロード
            int obj = reader.setDefinition(xmlData2);
            // obj, the setDefinition result, is passed on to extractSheet and getFieldNames; a
            // value below the threshold throws IllegalArgumentException, which the
            // RuntimeException catch reports as 8192 at stage 0.
            if (obj < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A) {
                throw new IllegalArgumentException();
            }

            // 画像情報準備
            wovx            = reader.createHandle();
            int nScrFrHeight= bmfront.getHeight(); // 画像情報の縦サイズ
            int nScrFrWidth = bmfront.getWidth();   // 画像情報の横サイズ
            // One ARGB int per pixel, row by row: a 1920 x 1080 image needs 2,073,600 ints (about
            // 8.3 MB), and an OutOfMemoryError here is reported as 8192.
            int[] imageFrPixs = new int[nScrFrWidth * nScrFrHeight];
            bmfront.getPixels( imageFrPixs, 0, nScrFrWidth, 0, 0, nScrFrWidth, nScrFrHeight);
            // 画像情報の縮小
            reader.setOutImageWidth(wovx, maxImageSize);

            // perrpos is raised before each stage, so onError reports the last stage that was
            // entered.
            perrpos = 1;
            errval = reader.extractSheet(wovx, imageFrPixs, nScrFrWidth, nScrFrHeight, obj);

            // A nonzero errval skips all remote calls and falls through to onError with stage 1
            // and that value.
            if (errval == 0) {
                // LinkedHashMap keeps the field order; a repeated field name would keep only its
                // last recognition result.
                LinkedHashMap<String, String> rtn = new LinkedHashMap<String, String>();

                // ＯＣＲ処理結果を取得
                String[] fieldNames = reader.getFieldNames( obj );
                String[] fieldValues = new String[fieldNames.length];
                // ＯＣＲ処理結果のイメージを取得
                for( int i = 0; i < fieldNames.length; i++ )
                {
                    fieldValues[i] = reader.getFieldData( wovx, fieldNames[i] );
                }

                // フィールド値毎
                perrpos = 2;
                String szRcg;
                for( int i = 0; i < fieldValues.length; i++) {
                    // One SOAP round trip per field, each with its own 60-second transport
                    // timeout.
                    szRcg  = client.fetchRecognition(fieldValues[i], request.getRecognitionUrl(),
                            request.getAplid(), request.getKey(), serverUrl);

                    rtn.put(fieldNames[i], szRcg);
                }

                // 処理結果
                perrpos = 5;
                HashMap<String, ResultValue> ks = new HashMap<String, ResultValue>();

                String     szAddr = "";

                // 住所分解API
                String addr = (String)rtn.get("Address");
                String[] addrRslt = client.fetchAddressParts(addr, request.getAddressUrl(), request.getAplid(),
                        request.getKey(), serverUrl);

                // A name absent from rtn gives null, so its ResultValue is built from null rather
                // than the key being left out.
                ks.put("number1", new ResultValue((String)rtn.get("Number1")));
                ks.put("number2", new ResultValue((String)rtn.get("Number2")));
                ks.put("number3", new ResultValue((String)rtn.get("Number3")));
                ks.put("name",    new ResultValue((String)rtn.get("Name")));
                ks.put("birth",   new ResultValue((String)rtn.get("Birth")));
                ks.put("gender",  new ResultValue((String)rtn.get("Sex")));
                ks.put("issue",   new ResultValue((String)rtn.get("Issue")));

                // addr1 and addr2 are added only when non-empty; addr3 is also passed through
                // normalizeDashes before it is stored.
                if (addrRslt != null) {
                    if (addrRslt[0] != null && !DEF_VALUE.equals(addrRslt[0])) {
                        ks.put("addr1", new ResultValue(addrRslt[0]));
                    }

                    if (addrRslt[1] != null && !DEF_VALUE.equals(addrRslt[1])) {
                        ks.put("addr2", new ResultValue(addrRslt[1]));
                    }

                    if (addrRslt[2] != null && !DEF_VALUE.equals(addrRslt[2])) {
                        szAddr = normalizeDashes(addrRslt[2]);
                        ks.put("addr3", new ResultValue(szAddr));
                    }
                }

                // The postcode lookup runs only when all three parts are non-empty, and it sends
                // the undivided Address text rather than the parts.
                if (addrRslt != null && addrRslt.length == 3) {
                    if (!TextUtils.isEmpty(addrRslt[0])
                        && !TextUtils.isEmpty(addrRslt[1])
                        && !TextUtils.isEmpty(addrRslt[2])) {
                        addr = (String)rtn.get("Address");
                        szRcg  = client.fetchPostCode(addr, request.getPostCodeUrl(),
                                request.getAplid(), request.getKey(), serverUrl);

                        // fetchPostCode returns an empty string when the result has no postCode,
                        // so zipcode is added only for a real value.
                        if(szRcg != null && !DEF_VALUE.equals(szRcg )) {
                            ks.put("zipcode", new ResultValue(szRcg));
                        }
                    }
                }

                perrpos = 4;
                // An empty array leaves errval at 0 and falls through to onError with stage 4.
                int[]  img = reader.getExtractImage(wovx);
                if (img.length > 0) {
                    // 傾き補正後の画像取得
                    Bitmap bmpRectifiedFr = Bitmap.createBitmap(img,
                            reader.getExtractImageWidth(wovx), reader.getExtractImageHeight(wovx), Bitmap.Config.ARGB_8888);

                    // 間違い防止
                    Bitmap img2 = null;

                    // 画像チェック
                    if (callback.checkImages(img2, bmpRectifiedFr)) {
                        // The handle is destroyed and nulled before returning, so the finally
                        // block does not destroy it a second time.
                        reader.destroyHandle(wovx);
                        wovx = null;

                        // onSuccess is called from doInBackground itself, before the map is
                        // returned; if checkImages returns false, the read ends in onError with
                        // stage 4 and errval 0.
                        callback.onSuccess(ks);
                        return ks;
                    }
                }
            }

            // Reached when extraction failed or no accepted image was produced; the handle is
            // released before the error is reported.
            reader.destroyHandle(wovx);
            wovx = null;
        } catch (IOException | XmlPullParserException checkedEx) {
            Logger.logError(TAG, checkedEx);
            // Network and response-parsing failures from IdCardSoapClient map to the G constant.
            errval = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.G;
        } catch (OutOfMemoryError ome) {
            Logger.logMessage(TAG, ome.getMessage());
            errval = 8192;
        } catch (RuntimeException rtEx) {
            Logger.logError(TAG, rtEx);
            errval = 8192;
        } catch (Exception ex) {
            // Other exceptions are only logged, so errval keeps whatever value it had when the
            // exception was thrown.
            Logger.logError(TAG, ex);
        } finally {
            // Non-null only when an exception escaped after createHandle and before either
            // explicit destroyHandle call.
            if (wovx != null) {
                reader.destroyHandle(wovx);
            }
        }

        // Every path except the accepted success ends here, pairing onError with a null result.
        callback.onError(perrpos, errval, imageData);
        return null;
    }

    /* (非 Javadoc)
     * @see app.web.BackgroundTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Object arg0) {
        // 結果表示
        callback.showResult((HashMap<String, ResultValue>)arg0);
    }

    /* (非 Javadoc)
     * @see app.web.BackgroundTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        // super.onPreExecute runs before the callback hears onStart.
        super.onPreExecute();
        callback.onStart();
    }
}
