/*
 * Three SOAP 1.1 calls are made with ksoap2 to a URL the caller supplies: splitting an address
 * into three parts, looking up a postcode, and recognising one piece of data. Each method builds a
 * request with aplid, key, uuid and one data property, then follows a fixed path of response
 * elements. A missing element or a resultCode other than "0" makes the method return null.
 * Transport and XML errors reach the caller as IOException or XmlPullParserException. The methods
 * share no state, but each one sets the JVM-wide http.keepAlive property before its HTTP call.
 */
package app.license.ocr;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import app.util.Logger;

/**
 * The class has no instance fields, so every call is independent of earlier calls.
 */
public class IdReadSoapClient {

    private static final String TAG = LicenseParser.class.getSimpleName();
    /**
     * 住所の住所1,2,3分割を行う
     *
     * @param address 住所文字列
     * @param url     実行サーバURL
     * @param aplid   aplid
     * @param key     key
     * @param uuid    被呼び出し元アプリケーション固有の識別情報(UUID)
     * @return 住所の分割結果の文字列配列　分割に失敗した場合はnull
     * @throws IOException            Soapクラスで発生する例外
     * @throws XmlPullParserException Soapクラスで発生する例外
     */
    public String[] getAddressDivide(String address, String url, String aplid, String key, String uuid) throws IOException, XmlPullParserException {
        String NAMESPACE = "https://ocr.example/ExpCloud/ExpIdRead/";
        String METHOD_NAME = "getAddressDivide";
        String SOAP_ACTION = String.format("%s%s", NAMESPACE, String.format("ns:%s", METHOD_NAME));

        // This starts as null so that the catch block returns null if a cast fails before the
        // array is created.
        String[] pressData = null;

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        request.addProperty("aplid", aplid);
        request.addProperty("key", key);
        request.addProperty("uuid", uuid);
        request.addProperty("address", address);

        envelope.setOutputSoapObject(request);
        // Selects ksoap2's .NET-compatible serialisation for the request envelope.
        envelope.dotNet = true;

        // This is a process-wide system property, so it turns off persistent HTTP connections for
        // every later connection in the JVM, not only for this call.
        System.setProperty("http.keepAlive", "false");

        HttpTransportSE aht = new HttpTransportSE(url);
        // Blocks until the response arrives; IOException and XmlPullParserException propagate from
        // here.
        aht.call(SOAP_ACTION, envelope);

        // This cast is outside the try block, so a primitive response body throws
        // ClassCastException to the caller.
        SoapObject sobj = (SoapObject) envelope.getResponse();
        if (sobj == null) {
            return null;
        }

        try {
            SoapObject addressDivideResult = (SoapObject) sobj.getProperty("addressDivideResult");
            if (addressDivideResult == null) {
                return null;
            }

            SoapPrimitive resultCode = (SoapPrimitive) addressDivideResult.getProperty("resultCode");
            if (resultCode == null) {
                return null;
            }

            // Only the exact text "0" counts as success; a code of "1", for example, returns null.
            if (!resultCode.toString().equals("0")) {
                return null;
            }

            // The array is created only after the success check, so the catch block returns either
            // null or a partly filled array.
            pressData = new String[3];

            SoapPrimitive press1 = (SoapPrimitive) addressDivideResult.getProperty("address1");
            pressData[0] = press1 == null ? null : press1.toString();

            SoapPrimitive press2 = (SoapPrimitive) addressDivideResult.getProperty("address2");
            pressData[1] = press2 == null ? null : press2.toString();

            SoapPrimitive press3 = (SoapPrimitive) addressDivideResult.getProperty("address3");
            pressData[2] = press3 == null ? null : press3.toString();

            // All three slots are already filled, but the method still returns null if any part is
            // absent; for example, a missing address3 discards address1 and address2.
            if (press1 == null || press2 == null || press3 == null) {
                return null;
            }
        } catch (ClassCastException e) {
            // If address2 is not a primitive, the cast fails and the returned array holds address1
            // in slot 0 and null in slots 1 and 2.
            Logger.logException(TAG, e);
            // 分割結果の取得途中で失敗した場合はそこまでの結果を返す
            return pressData;
        }

        return pressData;
    }

    /**
     * 住所データより郵便番号を取得する
     *
     * @param address 住所文字列
     * @param url     実行サーバURL
     * @param aplid   aplid
     * @param key     key
     * @param uuid    被呼び出し元アプリケーション固有の識別情報(UUID)
     * @return 郵便番号　取得に失敗した場合はnull
     * @throws IOException            Soapクラスで発生する例外
     * @throws XmlPullParserException Soapクラスで発生する例外
     */
    public String getPostCode(String address, String url, String aplid, String key, String uuid) throws IOException, XmlPullParserException {
        String NAMESPACE = "https://ocr.example/ExpCloud/ExpIdRead/";
        String METHOD_NAME = "getPostCode";
        String SOAP_ACTION = String.format("%s%s", NAMESPACE, String.format("ns:%s", METHOD_NAME));

        String postCode;

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        request.addProperty("aplid", aplid);
        request.addProperty("key", key);
        request.addProperty("uuid", uuid);
        request.addProperty("address", address);

        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;

        System.setProperty("http.keepAlive", "false");

        HttpTransportSE aht = new HttpTransportSE(url);
        aht.call(SOAP_ACTION, envelope);

        SoapObject sobj = (SoapObject) envelope.getResponse();
        if (sobj == null) {
            return null;
        }

        // No try block surrounds these casts, so an element of the wrong type escapes as an
        // unchecked ClassCastException.
        SoapObject postCodeResult = (SoapObject) sobj.getProperty("postCodeResult");
        if (postCodeResult == null) {
            return null;
        }

        SoapPrimitive resultCode = (SoapPrimitive) postCodeResult.getProperty("resultCode");
        if (resultCode == null) {
            return null;
        }

        // Uses the same success rule as the address split: any resultCode other than "0" returns
        // null.
        if (!resultCode.toString().equals("0")) {
            return null;
        }

        // The postCode element is read only after resultCode has been confirmed as "0".
        SoapPrimitive postCodeNumber = (SoapPrimitive) postCodeResult.getProperty("postCode");
        if (postCodeNumber == null) {
            return null;
        }
        postCode = postCodeNumber.toString();

        return postCode;
    }

    /**
     * OCRにより各データの読み取りをする
     *
     * @param rcgData 認識対象のデータ
     * @param url     実行サーバURL
     * @param aplid   aplid
     * @param key     key
     * @param uuid    被呼び出し元アプリケーション固有の識別情報(UUID)
     * @return OCR解析の結果文字列一件　解析に失敗した場合はnull
     * @throws IOException            Soapクラスで発生する例外
     * @throws XmlPullParserException Soapクラスで発生する例外
     */
    public String getRecognition(String rcgData, String url, String aplid, String key, String uuid) throws IOException, XmlPullParserException {
        String NAMESPACE = "https://ocr.example/ExpCloud/ExpIdRead/";
        String METHOD_NAME = "getRecognition";
        String SOAP_ACTION = String.format("%s%s", NAMESPACE, String.format("ns:%s", METHOD_NAME));

        String recgData;

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        request.addProperty("aplid", aplid);
        request.addProperty("key", key);
        request.addProperty("uuid", uuid);
        // The data is sent under rcgData instead of address; the other three properties match the
        // other methods.
        request.addProperty("rcgData", rcgData);

        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;

        System.setProperty("http.keepAlive", "false");

        HttpTransportSE aht = new HttpTransportSE(url);
        aht.call(SOAP_ACTION, envelope);

        SoapObject sobj = (SoapObject) envelope.getResponse();
        if (sobj == null) {
            return null;
        }

        // Reads the recogResult element; no resultCode is checked here, so any result that is
        // present is returned.
        SoapObject addressDivideResult = (SoapObject) sobj.getProperty("recogResult");
        if (addressDivideResult == null) {
            return null;
        }

        // The text of the primitive is returned unchanged, and a result of the wrong type throws
        // ClassCastException.
        SoapPrimitive recognition = (SoapPrimitive) addressDivideResult.getProperty("result");
        if (recognition == null) {
            return null;
        }

        recgData = recognition.toString();

        return recgData;
    }

}
