/*
 * Four SOAP calls are made in the same namespace, each with a 60-second transport timeout.
 * getDefinition fetches a form definition by formid and sends no uuid. getAddressDivide and
 * getPostCode do not check resultCode and tolerate missing or non-primitive fields, returning
 * empty strings instead of null. getRecognition returns null when an element is missing, and its
 * casts throw ClassCastException when an element has the wrong type. Each call sets http.keepAlive
 * to false for the whole JVM before connecting.
 */
package app.ocr;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The class holds no fields, so calls share no state apart from the system property each one sets.
 */
public class OcrSoapClient {
    /**
     * 定義体を取得する
     *
     * @param url   実行サーバURL
     * @param aplid aplid
     * @param key   key
     * @param formid 取得する定義体ID
     * @return 定義体のBASE64エンコード後の文字列
     * @throws IOException 通信エラー
     * @throws XmlPullParserException Soapクラスで発生する例外
     */
    public String getDefinition(String url, String aplid, String key, String formid) throws IOException, XmlPullParserException {
        String NAMESPACE = "https://ocr.example/ExpCloud/ExpIdRead/";
        String METHOD_NAME = "getDefinition2";
        String SOAP_ACTION = String.format("%s%s", NAMESPACE, String.format("ns:%s", METHOD_NAME));

        String definition;

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        request.addProperty("aplid", aplid);
        request.addProperty("key", key);
        // The definition request carries only aplid, key and formid, with no uuid.
        request.addProperty("formid", formid);

        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;

        System.setProperty("http.keepAlive", "false");

        // The second argument is the timeout in milliseconds, 60000 ms or one minute, which
        // matches the other three methods.
        HttpTransportSE aht = new HttpTransportSE(url, 60000);
        aht.call(SOAP_ACTION, envelope);

        SoapObject sobj = (SoapObject) envelope.getResponse();
        if (sobj == null) {
            return null;
        }

        SoapObject definitionResult = (SoapObject) sobj.getProperty("definitionResult");
        if (definitionResult == null) {
            return null;
        }

        SoapPrimitive def = (SoapPrimitive) definitionResult.getProperty("definition");
        if (def == null) {
            return null;
        }

        // The text is returned still encoded; OcrTask decodes it with Base64 before passing it to
        // the engine.
        definition = def.toString();

        return definition;
    }

    /**
     * 住所の住所1,2,3分割を行う
     *
     * @param address 住所文字列
     * @param url     実行サーバURL
     * @param aplid   aplid
     * @param key     key
     * @param uuid    被呼び出し元アプリケーション固有の識別情報(UUID)
     * @return 住所の分割結果の文字列配列　結果が得られない場合はnull
     * @throws IOException            Soapクラスで発生する例外
     * @throws XmlPullParserException Soapクラスで発生する例外
     */
    public String[] getAddressDivide(String address, String url, String aplid, String key, String uuid) throws IOException, XmlPullParserException {
        String NAMESPACE = "https://ocr.example/ExpCloud/ExpIdRead/";
        String METHOD_NAME = "getAddressDivide";
        String SOAP_ACTION = String.format("%s%s", NAMESPACE, String.format("ns:%s", METHOD_NAME));

        String[] pressData;

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        request.addProperty("aplid", aplid);
        request.addProperty("key", key);
        request.addProperty("uuid", uuid);
        request.addProperty("address", address);

        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;

        System.setProperty("http.keepAlive", "false");

        HttpTransportSE aht = new HttpTransportSE(url, 60000);
        aht.call(SOAP_ACTION, envelope);

        SoapObject sobj = (SoapObject)envelope.getResponse();
        if (sobj == null) {
            return null;
        }

        // There is no resultCode check, so any response that contains addressDivideResult produces
        // an array.
        SoapObject addressDivideResult = (SoapObject) sobj.getProperty("addressDivideResult");
        if (addressDivideResult == null) {
            return null;
        }

        String press1 = "";
        // Comparing the exact class name accepts only SoapPrimitive itself; an absent part or a
        // nested SoapObject leaves "". For example, a missing address2 yields {"A", "", "C"}.
        Object soapObj = addressDivideResult.getProperty("address1");

        if (soapObj != null && soapObj.getClass().getName().equals("org.ksoap2.serialization.SoapPrimitive")){
            press1 = soapObj.toString();
        }

        String press2 = "";
        soapObj = addressDivideResult.getProperty("address2");

        if (soapObj != null && soapObj.getClass().getName().equals("org.ksoap2.serialization.SoapPrimitive")){
            press2 = soapObj.toString();
        }

        String press3 = "";
        soapObj = addressDivideResult.getProperty("address3");

        if (soapObj != null && soapObj.getClass().getName().equals("org.ksoap2.serialization.SoapPrimitive")){
            press3 = soapObj.toString();
        }

        // The array always has three non-null elements, which is what OcrTask's emptiness checks
        // depend on.
        pressData = new String[]{press1, press2, press3};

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
     * @return 郵便番号　郵便番号が得られない場合は空文字列、結果が得られない場合はnull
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

        HttpTransportSE aht = new HttpTransportSE(url, 60000);
        aht.call(SOAP_ACTION, envelope);

        SoapObject sobj = (SoapObject) envelope.getResponse();
        if (sobj == null) {
            return null;
        }

        SoapObject postCodeResult = (SoapObject) sobj.getProperty("postCodeResult");
        if (postCodeResult == null) {
            return null;
        }

        Object soapObj = postCodeResult.getProperty("postCode");
        // An empty string means no postcode was given, while null means no result element was
        // found; OcrTask skips the zipcode in both cases.
        if (soapObj == null || !soapObj.getClass().getName().equals("org.ksoap2.serialization.SoapPrimitive")) {
            return "";
        }
        postCode = soapObj.toString();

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
        request.addProperty("rcgData", rcgData);

        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;

        System.setProperty("http.keepAlive", "false");

        HttpTransportSE aht = new HttpTransportSE(url, 60000);
        aht.call(SOAP_ACTION, envelope);

        SoapObject sobj = (SoapObject)envelope.getResponse();
        if (sobj == null) {
            return null;
        }

        // Unlike the address and postcode methods, this lookup casts strictly, and a missing
        // element returns null.
        SoapObject addressDivideResult = (SoapObject) sobj.getProperty("recogResult");
        if (addressDivideResult == null) {
            return null;
        }

        SoapPrimitive recognition = (SoapPrimitive) addressDivideResult.getProperty("result");
        if (recognition == null) {
            return null;
        }
        recgData = recognition.toString();
        return recgData;
    }
}
