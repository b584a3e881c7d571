/*
 * Holds, without setters, the SOAP endpoints and credentials that OcrTask passes to OcrSoapClient:
 * the recognition, postcode, address-split and definition URLs, plus aplid, key and formId. Every
 * field starts as an empty string. The ten-argument constructor leaves definitionUrl and formId
 * empty, while the twelve-argument one sets them as well. OcrTask reads the definition URL and
 * formId first, to fetch the form definition, and then uses the other URLs for the per-field,
 * address and postcode calls.
 */
package app.model;

public class ServiceConfig {
    private String recognitionUrl = "";
    private String postCodeUrl = "";
    private String addressUrl = "";
    private String aplid = "";
    private String key = "";
    private String definitionUrl = "";
    private String formId = "";

    public ServiceConfig(String aplid, String key, String processIdUrl, String processAddress, int processId, String addressParams, String recognitionUrl, String recognitionParams, String postCodeUrl, String addressUrl) {
        this.recognitionUrl = recognitionUrl;
        this.postCodeUrl = postCodeUrl;
        this.addressUrl = addressUrl;
        this.aplid = aplid;
        this.key = key;
    }

    /**
     * This form also sets definitionUrl and formId, which OcrTask needs before it can load a
     * definition.
     */
    public ServiceConfig(String aplid, String key, String processIdUrl, String processAddress, int processId, String addressParams, String recognitionUrl, String recognitionParams, String postCodeUrl, String addressUrl, String definitionUrl, String formId) {
        this.recognitionUrl = recognitionUrl;
        this.postCodeUrl = postCodeUrl;
        this.addressUrl = addressUrl;
        this.definitionUrl = definitionUrl;
        this.aplid = aplid;
        this.key = key;
        this.formId = formId;
    }

    /**
     * OCR用のWeb Service URL
     *
     * @return Web Service URL
     */
    public String getRecognitionUrl() {
        return recognitionUrl;
    }

    /**
     * 住所から郵便番号を取得する Web Service URL
     *
     * @return Web Service URL
     */
    public String getPostCodeUrl() {
        return postCodeUrl;
    }

    /**
     * 住所を3つの項目に分けるためのWeb Service URL
     *
     * @return Web Service URL
     */
    public String getAddressUrl() {
        return addressUrl;
    }

    public String getAplid() {
        return aplid;
    }

    public String getKey() {
        return key;
    }

    public String getDefinitionUrl() {
        return definitionUrl;
    }

    public String getFormId() {
        return formId;
    }


}
