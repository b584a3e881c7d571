/*
 * Reads fields from an encoded card image in a background task. The image is decoded to ARGB
 * pixels and handed to the shared idread reader, which locates the card and returns seven named
 * fields. Each field is then sent to a recognition service, and the reader validates the results.
 * When validation passes, the address is split and may be matched to a postcode, and the extracted
 * card image is compared with a copy whose portrait area is blanked. Each stage raises a step
 * counter, so a failure reports where it stopped along with a status code, and the per-run reader
 * handle is destroyed in finally.
 */
package app.license.ocr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.model.ResultValue;
import app.model.ServiceConfig;
import app.web.BackgroundTask;
import app.util.Logger;

import jp.co.talnotix.ocr.idread;

import org.xmlpull.v1.XmlPullParserException;

public class LicenseParser extends BackgroundTask {
    private static final String TAG = LicenseParser.class.getSimpleName();
    /**
     * Shared by every instance and created once. If construction fails, reader stays null, so
     * doInBackground throws at reader.createHandle() and reports step 0 with status 8192.
     */
    private static idread reader;
    /**
     * Passed as the last argument to every IdReadSoapClient call, after the config's own key.
     */
    private String key;
    private byte[] imageData;
    private int maxSize = 1280;
    private ServiceConfig config = null;
    /**
     * All six check flags start true; a false flag makes doInBackground pass null for that field
     * to reader.checkValid instead of the recognised text.
     */
    private boolean checkName = true;
    private boolean checkAddress = true;
    private boolean checkLicenseCode = true;
    private boolean checkIssue = true;
    private boolean checkLimitation = true;
    private boolean checkCommission = true;
    private Callback callback = null;

    public interface Callback {
        void onFieldsReady(HashMap<String, ResultValue> result);

        boolean matchPhoto(Bitmap idPhoto, Bitmap liveCamPhoto);

        void onSuccess(HashMap<String, ResultValue> result);

        void onFailure(int step, int status, byte[] imageData);

        void onFinished();
    }

    static {
        try {
            reader = new idread("");
        }catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public LicenseParser(String key, ServiceConfig config, byte[] imageData, Callback callback) {
        this.key = key;
        this.config = config;
        this.imageData = imageData;
        this.callback = callback;
    }

    /**
     * Delegates first, then replaces the default of 1280 that is passed to reader.setOutImageWidth(hnd, maxSize).
     */
    public LicenseParser(String key, ServiceConfig config, byte[] imageData, Callback callback, int maxSize) {
        this(key, config,imageData, callback);
        this.maxSize = maxSize;
    }

    // Clears the portrait region of the card image to transparent.
    private Bitmap blankPhotoArea(int[] currentPix, int width, int height, String address) {
        int x, y;
        // Covers rows from 44.2% to 67.4% of the height (inclusive) and columns from 13.9% up to
        // but not including 63.1% of the width, writing into the caller's array. For a 1000x600
        // image that is rows 265 to 404 and columns 139 to 630.
        for (y = (int)(0.442d * height); y <= (int)(0.674d * height); ++y)
            for (x = (int)(0.139d * width); x < (int)(0.631d * width); ++x)
                currentPix[y * width + x] = 0x00000000;

        // The index y * width + x assumes rows of exactly width pixels, matching the layout the
        // bitmap is built from.
        return Bitmap.createBitmap(currentPix, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Maps seven dash-like characters (minus sign, horizontal bar, em dash, en dash, hyphen, ASCII
     * hyphen-minus and fullwidth hyphen-minus) to U+30FC, the katakana prolonged sound mark, so
     * "1-2-3" becomes "1ー2ー3". Null or empty input yields "" rather than null.
     */
    private String normalizeDashes(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }

        if (string.contains(String.valueOf('\u2212'))) {
            string = string.replace(String.valueOf('\u2212'), "\u30fc");
        }
        if (string.contains(String.valueOf('\u2015'))) {
            string = string.replace(String.valueOf('\u2015'), "\u30fc");
        }
        if (string.contains(String.valueOf('\u2014'))) {
            string = string.replace(String.valueOf('\u2014'), "\u30fc");
        }
        if (string.contains(String.valueOf('\u2013'))) {
            string = string.replace(String.valueOf('\u2013'), "\u30fc");
        }
        if (string.contains(String.valueOf('\u2010'))) {
            string = string.replace(String.valueOf('\u2010'), "\u30fc");
        }
        if (string.contains(String.valueOf('-'))) {
            string = string.replace(String.valueOf('-'), "\u30fc");
        }
        if (string.contains(String.valueOf('－'))) {
            string = string.replace(String.valueOf('－'), "\u30fc");
        }
        return string;
    }

    @Override
    protected HashMap<String, ResultValue> doInBackground(Object params) {
        // processing step reported to the callback on failure
        int retVal = 0;
        IdReadSoapClient addressClient = null;
        Object hnd = null;
        int[] photoPixels = null;
        Bitmap liveCamPhoto = null;
        Bitmap idPhoto = null;
        // These names are both the field keys requested from the reader and the keys of
        // mapOutputValue; strFieldValue holds the raw reader text at the same index.
        String strFieldName[] = { "Name", "BirthDate", "Address", "LicenseCode", "Limitation", "Issue", "Commission" };
        String strFieldValue[] = new String[strFieldName.length];
        // A LinkedHashMap keeps the fields in the order of strFieldName.
        LinkedHashMap<String, String> mapOutputValue = null;
        int length = 0;
        int width = 0;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // decodeByteArray returns null for data it cannot decode, so getWidth then throws a
            // NullPointerException, which is caught below as a RuntimeException and reported at
            // step 0.
            Bitmap extractPhoto = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
            addressClient = new IdReadSoapClient();
            // If this line throws, hnd stays null and the finally block destroys nothing.
            hnd = reader.createHandle();
            width = extractPhoto.getWidth();
            length = extractPhoto.getHeight();
            int[] originalImage = new int[width * length];
            extractPhoto.getPixels(originalImage, 0, width, 0, 0, width, length);
            reader.setOutImageWidth(hnd, maxSize);

            // From here a nonzero extractSheet result ends in onFailure(1, result).
            retVal = 1;
            int result = reader.extractSheet(hnd, originalImage, width, length);

            int i = 0;
            if (result == 0) {
                mapOutputValue = new LinkedHashMap<String, String>();
                while (i < strFieldName.length) {
                    strFieldValue[i] = reader.getFieldData(hnd, strFieldName[i]);
                    i++;
                }

                retVal = 2;
                for (i = 0; i < strFieldValue.length; ++i) {
                    // Each raw field goes through the recognition service in turn; an exception
                    // here reports step 2.
                    mapOutputValue.put(strFieldName[i],
                            addressClient.getRecognition(strFieldValue[i],
                                    config.getRecognitionUrl(),
                                    config.getAplid(),
                                    config.getKey(),
                                    this.key));
                }

                retVal = 3;
                // BirthDate is not among the checked values. A nonzero result leads to
                // onFailure(3, result).
                result = reader.checkValid(checkName ? mapOutputValue.get("Name") : null
                        , checkAddress ? mapOutputValue.get("Address") : null
                        , checkLicenseCode ? mapOutputValue.get("LicenseCode") : null
                        , checkIssue ? mapOutputValue.get("Issue") : null
                        , checkLimitation ? mapOutputValue.get("Limitation") : null
                        , checkCommission ? mapOutputValue.get("Commission") : null
                );
                if (result == 0) {
                    String[] arr = addressClient.getAddressDivide(mapOutputValue.get("Address"),
                            config.getAddressUrl(),
                            config.getAplid(),
                            config.getKey(),
                            this.key );

                    HashMap<String, ResultValue> sendResult = new HashMap<String, ResultValue>();

                    //Name
                    sendResult.put("name", new ResultValue(mapOutputValue.get("Name")));
                    //BirthDate
                    sendResult.put("birth", new ResultValue(mapOutputValue.get("BirthDate")));
                    //LicenseCode
                    sendResult.put("licenceCode", new ResultValue(mapOutputValue.get("LicenseCode")));
                    //Address
                    if (arr != null) {
                        // Each address part is added only when non-empty, and only the third part
                        // goes through normalizeDashes.
                        if (arr[0] != null && !"".equals(arr[0])) {
                            sendResult.put("addr1", new ResultValue(arr[0]));
                        }
                        if (arr[1] != null && !"".equals(arr[1])) {
                            sendResult.put("addr2", new ResultValue(arr[1]));
                        }
                        if (arr[2] != null && !"".equals(arr[2])) {
                            sendResult.put("addr3", new ResultValue(normalizeDashes(arr[2])));
                        }
                        // The postcode lookup runs only when exactly three parts come back and all
                        // are non-empty. It sends the full recognised address, not the split
                        // parts.
                        if (arr.length == 3) {
                            if (!TextUtils.isEmpty(arr[0])
                                    && !TextUtils.isEmpty(arr[1])
                                    && !TextUtils.isEmpty(arr[2])) {
                                String zipCode = addressClient.getPostCode(mapOutputValue.get("Address"),
                                                                config.getPostCodeUrl(),
                                                                config.getAplid(),
                                                                config.getKey(),
                                                                this.key);
                                if (zipCode!=null && !"".equals(zipCode)) {
                                    sendResult.put("zipcode", new ResultValue(zipCode));
                                }
                            }
                        }
                    }
                    //Limitation
                    sendResult.put("Limitation", new ResultValue(mapOutputValue.get("Limitation")));

                    retVal = 4;
                    photoPixels = reader.getExtractImage( hnd );
                    // If the reader returns no pixels or matchPhoto returns false, control reaches
                    // onFailure with step 4 and status 0, because result still holds the
                    // successful checkValid value.
                    if (photoPixels.length > 0) {
                        //Photo
                        int w = reader.getExtractImageWidth( hnd );
                        int h = reader.getExtractImageHeight( hnd );
                        // liveCamPhoto is built before blankPhotoArea writes into photoPixels,
                        // which is the same array.
                        liveCamPhoto = Bitmap.createBitmap(photoPixels, w, h, Bitmap.Config.ARGB_8888);
                        idPhoto = blankPhotoArea(photoPixels, w, h, mapOutputValue.get("Address"));
                        if(callback.matchPhoto(idPhoto, liveCamPhoto)) {
                            // onFieldsReady fires here inside doInBackground; onSuccess receives
                            // the same map later from onPostExecute.
                            callback.onFieldsReady(sendResult);
                            return sendResult;
                        }
                    }
                }
            }
            // Reached when extractSheet or checkValid returns nonzero or the photo step does not
            // match, so the status is the last reader result.
            callback.onFailure(retVal, result, imageData);
            return null;

        } catch (IOException e) {
            Logger.logException(TAG, e);
            // IOException and XmlPullParserException both report the current step with the same
            // status constant.
            callback.onFailure(retVal, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.G, imageData);
        } catch (XmlPullParserException e) {
            Logger.logException(TAG, e);
            callback.onFailure(retVal, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.G, imageData);
        } catch (OutOfMemoryError e) {
            Logger.logMessage(TAG, e.getMessage());
            // OutOfMemoryError is an Error, not a RuntimeException, so it needs its own clause. It
            // is logged by message only and reported with status 8192, the same status used for
            // runtime exceptions.
            callback.onFailure(retVal, 8192, imageData);
        } catch (RuntimeException e) {
            Logger.logException(TAG, e);
            callback.onFailure(retVal, 8192, imageData);
        } finally {
            if (hnd != null) {
                // Runs on every exit from the try block, including the early return of sendResult.
                reader.destroyHandle(hnd);
            }
        }
        // Reached only after a catch block has already reported the failure, so the caller gets
        // null without a second callback.
        return null;
    }

    /**
     * These flags are read only in doInBackground, so they take effect only if set before the check
     * step.
     */
    public void setFields(boolean checkName, boolean checkAddress, boolean checkLicenseCode, boolean checkIssue, boolean checkLimitation, boolean checkCommission)
    {
        this.checkName = checkName;
        this.checkAddress = checkAddress;
        this.checkLicenseCode = checkLicenseCode;
        this.checkIssue = checkIssue;
        this.checkLimitation = checkLimitation;
        this.checkCommission = checkCommission;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Unchecked cast, relying on doInBackground having returned a HashMap<String, ResultValue>.
        if (result != null) {
            callback.onSuccess((HashMap<String, ResultValue>) result);
        }
    }

    @Override
    protected void onPreExecute() {
        // onFinished runs after the base onPreExecute step.
        super.onPreExecute();
        callback.onFinished();
    }
}
