/*
 * Calls four operations of one SOAP web service through ksoap2: fetching a form definition,
 * recognizing a field, splitting an address into three parts and looking up a postcode. Each
 * method builds a request in NAMESPACE with the caller's aplid and key, sends it over HTTP with a
 * 60-second timeout, and walks the response down to a named result object. Missing result objects
 * become null instead of exceptions, while transport and parsing failures surface as IOException
 * or XmlPullParserException. No state is kept between calls, apart from the process-wide
 * keep-alive property that each method sets.
 */
package app.ocr.idcard;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Has no instance state, so one instance can serve several calls in sequence, as CardReadTask
 * does.
 */
public class IdCardSoapClient {

    // SOAP接続の名前空間とURL
    private static final String NAMESPACE = "https://ocr-service.example/ExpCloud/ExpIdRead/";

    /**
     * 定義FORMの取得
     *
     * @param dUrl URL
     * @param aplid カスタマID
     * @param sKey キー
     * @param szFormId FORMのID
     * @return 解析結果
     * @throws IOException
     * @throws XmlPullParserException
     */
    public String fetchDefinition(String dUrl, String aplid, String sKey, String szFormId)
                    throws IOException, XmlPullParserException {
        String METHOD_NAME = "getDefinition2";
        // SOAP_ACTION is NAMESPACE followed by "ns:getDefinition2", while the request element
        // itself uses NAMESPACE alone; the other three methods build theirs the same way.
        String SOAP_ACTION = String.format("%s%s", NAMESPACE, "ns:"+METHOD_NAME); // ネームスペースはぜんぶ付ける

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        // SOAP Envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        request.addProperty("aplid", aplid);
        request.addProperty("key", sKey);
        request.addProperty("formid", szFormId);

        // SOAPメッセージを作成する
        envelope.setOutputSoapObject(request);
        // dotNet makes ksoap2 write the parameters in the style .NET services expect. The
        // http.keepAlive property set next is process-wide, so turning it off also affects every
        // later HTTP connection in the process.
        envelope.dotNet = true;
        // SOAPのHTTP接続を行うオブジェクト
        System.setProperty("http.keepAlive", "false");
        // The timeout is 60 * 1000 = 60,000 ms and applies to this transport only.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(dUrl, 60 * 1000);
        androidHttpTransport.call(SOAP_ACTION, envelope);

        // SOAPのレスポンスを取得
        SoapObject response = (SoapObject) envelope.getResponse();
        String rsp = null;
        // A missing response, definitionResult or definition yields null; a property of another
        // type makes a cast throw ClassCastException, which callers see as a RuntimeException.
        if (response != null) {
            SoapObject definitionResult = (SoapObject)response.getProperty(
                "definitionResult");

            if (definitionResult != null) {
                SoapPrimitive rtnValue = (SoapPrimitive)definitionResult.getProperty("definition");
                if (rtnValue != null) {
                    // The text is still Base64; decoding is left to the caller.
                    rsp = rtnValue.toString();
                }
            }
        }

        return rsp;
    }

    /**
     * 住所（分割）文字列を取得する
     * @param addr 福住所
     * @param cUrl URL
     * @param aplid カスタムID
     * @param sKey キー
     * @param sUuid UUID
     * @return 解析結果
     * @throws IOException
     * @throws XmlPullParserException
     */
    public String[] fetchAddressParts(String addr, String cUrl, String aplid, String sKey, String sUuid)
                        throws IOException, XmlPullParserException {
        String    METHOD_NAME = "getAddressDivide";
        String    SOAP_ACTION = String.format("%s%s", NAMESPACE, "ns:"+METHOD_NAME); // ネームスペースはぜんぶ付ける
        // Stays null unless addressDivideResult is present; once it is present, the array always
        // has exactly three entries.
        String[]  rsp = null;

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        // SOAP Envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        request.addProperty("aplid", aplid);
        request.addProperty("key", sKey);
        // sUuid is sent as given; CardReadTask passes its serverUrl here.
        request.addProperty("uuid", sUuid);
        request.addProperty("address", addr);

        // SOAPメッセージを作成する
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;
        // SOAPのHTTP接続を行うオブジェクト
        System.setProperty("http.keepAlive", "false");
        HttpTransportSE androidHttpTransport = new HttpTransportSE(cUrl, 60 * 1000);
        androidHttpTransport.call(SOAP_ACTION, envelope);

        // SOAPのレスポンスを取得
        SoapObject response = (SoapObject) envelope.getResponse();
        if (response != null) {
            SoapObject addressDivideResult = (SoapObject)response.getProperty(
                    "addressDivideResult");
            if (addressDivideResult != null) {
                // Parts default to an empty string, so a missing or non-primitive part never shows
                // up as null in the array.
                String addr1 = "";
                String addr2 = "";
                String addr3 = "";

                Object obj = addressDivideResult.getProperty("address1");
                // The check compares exact class names, so only a plain SoapPrimitive is read; a
                // nested SoapObject, for example, leaves the part empty.
                if (obj != null && obj.getClass().getName().equals(
                    "org.ksoap2.serialization.SoapPrimitive")) {
                    addr1 = obj.toString();
                }

                obj = addressDivideResult.getProperty("address2");
                if (obj != null && obj.getClass().getName().equals(
                    "org.ksoap2.serialization.SoapPrimitive")) {
                    addr2 = obj.toString();
                }

                obj = addressDivideResult.getProperty("address3");
                if (obj != null && obj.getClass().getName().equals(
                    "org.ksoap2.serialization.SoapPrimitive")) {
                    addr3 = obj.toString();
                }

                // The order is address1, address2, address3, matching the indexes 0 to 2 that
                // CardReadTask reads.
                rsp = new String[]{addr1, addr2, addr3};
            }
        }

        return rsp;
    }

    /**
     *
     * 郵便コードを取得する
     * 
     * @param addr 福住所      
     * @param cUrl URL
     * @param aplid カスタムID
     * @param sKey キー
     * @param sUuid UUID
     * @return 郵便コード
     * @throws IOException
     * @throws XmlPullParserException
     */
    public String fetchPostCode(String addr, String cUrl, String aplid, String sKey, String sUuid)
                    throws IOException, XmlPullParserException {
        String    METHOD_NAME = "getPostCode";
        String    SOAP_ACTION = String.format("%s%s", NAMESPACE, "ns:"+METHOD_NAME); // ネームスペースはぜんぶ付ける
        // Stays null when no postCodeResult arrives and becomes an empty string once one does, so
        // callers can tell a missing result from a missing code.
        String    szPostCode = null;

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        // SOAP Envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        request.addProperty("aplid", aplid);
        request.addProperty("key", sKey);
        request.addProperty("uuid", sUuid);
        request.addProperty("address", addr);

        // SOAPメッセージを作成する
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;
        // SOAPのHTTP接続を行うオブジェクト
        System.setProperty("http.keepAlive", "false");
        HttpTransportSE androidHttpTransport = new HttpTransportSE(cUrl, 60 * 1000);
        androidHttpTransport.call(SOAP_ACTION, envelope);

        // SOAPのレスポンスを取得
        SoapObject response = (SoapObject) envelope.getResponse();
        if (response != null) {
            SoapObject postCodeResult = (SoapObject)response.getProperty("postCodeResult");

            if (postCodeResult != null) {
                szPostCode = "";
                // Uses the same exact class-name check as fetchAddressParts, so a non-primitive
                // postCode leaves the empty string.
                Object obj = postCodeResult.getProperty("postCode");
                if (obj != null && obj.getClass().getName().equals(
                        "org.ksoap2.serialization.SoapPrimitive")) {
                    szPostCode = obj.toString();
                }
            }
        }

        return szPostCode;
    }

    /**
     * 文字を取得する
     *
     * @param rcgData 文字情報
     * @param vUrl    URL
     * @param aplid   カスタムID
     * @param sKey    キー
     * @param sUuid   UUID
     * @return  返却値
     * @throws IOException
     * @throws XmlPullParserException
     */
    public String fetchRecognition(String rcgData, String vUrl, String aplid, String sKey, String sUuid)
                        throws IOException, XmlPullParserException {
        String    METHOD_NAME = "getRecognition";
        String    SOAP_ACTION = String.format("%s%s", NAMESPACE, "ns:"+METHOD_NAME); // ネームスペースはぜんぶ付ける
        String    rsp = null;

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        // SOAP Envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        request.addProperty("aplid", aplid);
        request.addProperty("key", sKey);
        request.addProperty("uuid", sUuid);
        // rcgData is one field's data string from the reader, sent unchanged.
        request.addProperty("rcgData", rcgData);

        // SOAPメッセージを作成する
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;
        // SOAPのHTTP接続を行うオブジェクト
        System.setProperty("http.keepAlive", "false");
        HttpTransportSE androidHttpTransport = new HttpTransportSE(vUrl, 60 * 1000);
        androidHttpTransport.call(SOAP_ACTION, envelope);

        // SOAPのレスポンスを取得
        SoapObject response = (SoapObject) envelope.getResponse();
        if (response != null) {
            SoapObject recogResult = (SoapObject)response.getProperty("recogResult");
            if (recogResult != null) {
                // Cast directly, as in fetchDefinition, so a non-primitive result throws
                // ClassCastException instead of being skipped.
                SoapPrimitive value = (SoapPrimitive)recogResult.getProperty("result");

                if (value != null) {
                    rsp = value.toString();
                }
            }
        }

        return rsp;
    }
}
