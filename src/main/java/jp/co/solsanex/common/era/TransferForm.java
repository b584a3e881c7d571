/*
 * Holds nineteen strings: a customer name, plus an image, link and text value for each of six
 * banner groups (debit-only and with-cash, each in a plain, carrier and family variant). Each
 * getter is named after its field. The setters other than setCustomerName go by other names, so
 * whoever fills the object must call the setter listed at each group's fields. Values are stored
 * as given, and unset ones read as null.
 */
package jp.co.solsanex.common.era;

/**
 * Debit campaign banners read by DebitCampaignXmlParser and shown on the JCB debit screens: for
 * each of the six campaign sections its banner image URL, link and text. The setters carry the
 * names the parser calls; each stores the field of its section and tag.
 */
public class TransferForm {
    /**
     * The only field whose setter and getter share its own name.
     */
    private String customerName;
    /**
     * Debit-only plain group: setAccountNumber, setBranchName and setAmount fill image, link and
     * text, in that order.
     */
    private String debitOnlyBannerImage;
    private String debitOnlyBannerLink;
    private String debitOnlyBannerText;
    /**
     * Debit-only carrier group: setDueDate, setFee and setMemo fill image, link and text.
     */
    private String debitOnlyCarrierBannerImage;
    private String debitOnlyCarrierBannerLink;
    private String debitOnlyCarrierBannerText;
    /**
     * Debit-only family group: setReferenceNumber, setSenderName and setRecipientName fill image,
     * link and text.
     */
    private String debitOnlyFamilyBannerImage;
    private String debitOnlyFamilyBannerLink;
    private String debitOnlyFamilyBannerText;
    /**
     * With-cash plain group: setRecipientAddress, setBankCode and setBranchCode fill image, link
     * and text.
     */
    private String withCashBannerImage;
    private String withCashBannerLink;
    private String withCashBannerText;
    /**
     * With-cash carrier group: setPhoneNumber, setEmail and setStatus fill image, link and text.
     */
    private String withCashCarrierBannerImage;
    private String withCashCarrierBannerLink;
    private String withCashCarrierBannerText;
    /**
     * With-cash family group: setCurrency, setOrderId and setCreatedAt fill image, link and text.
     */
    private String withCashFamilyBannerImage;
    private String withCashFamilyBannerLink;
    private String withCashFamilyBannerText;

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getDebitOnlyBannerImage() {
        return debitOnlyBannerImage;
    }

    public void setAccountNumber(String debitOnlyBannerImage) {
        this.debitOnlyBannerImage = debitOnlyBannerImage;
    }

    public String getDebitOnlyBannerLink() {
        return debitOnlyBannerLink;
    }

    public void setBranchName(String debitOnlyBannerLink) {
        this.debitOnlyBannerLink = debitOnlyBannerLink;
    }

    public String getDebitOnlyBannerText() {
        return debitOnlyBannerText;
    }

    public void setAmount(String debitOnlyBannerText) {
        this.debitOnlyBannerText = debitOnlyBannerText;
    }

    public String getDebitOnlyCarrierBannerImage() {
        return debitOnlyCarrierBannerImage;
    }

    public void setDueDate(String debitOnlyCarrierBannerImage) {
        this.debitOnlyCarrierBannerImage = debitOnlyCarrierBannerImage;
    }

    public String getDebitOnlyCarrierBannerLink() {
        return debitOnlyCarrierBannerLink;
    }

    public void setFee(String debitOnlyCarrierBannerLink) {
        this.debitOnlyCarrierBannerLink = debitOnlyCarrierBannerLink;
    }

    public String getDebitOnlyCarrierBannerText() {
        return debitOnlyCarrierBannerText;
    }

    /**
     * There is no getMemo. Text stored here is read back with getDebitOnlyCarrierBannerText.
     */
    public void setMemo(String debitOnlyCarrierBannerText) {
        this.debitOnlyCarrierBannerText = debitOnlyCarrierBannerText;
    }

    public String getDebitOnlyFamilyBannerImage() {
        return debitOnlyFamilyBannerImage;
    }

    public void setReferenceNumber(String debitOnlyFamilyBannerImage) {
        this.debitOnlyFamilyBannerImage = debitOnlyFamilyBannerImage;
    }

    public String getDebitOnlyFamilyBannerLink() {
        return debitOnlyFamilyBannerLink;
    }

    public void setSenderName(String debitOnlyFamilyBannerLink) {
        this.debitOnlyFamilyBannerLink = debitOnlyFamilyBannerLink;
    }

    public String getDebitOnlyFamilyBannerText() {
        return debitOnlyFamilyBannerText;
    }

    public void setRecipientName(String debitOnlyFamilyBannerText) {
        this.debitOnlyFamilyBannerText = debitOnlyFamilyBannerText;
    }

    public String getWithCashBannerImage() {
        return withCashBannerImage;
    }

    public void setRecipientAddress(String withCashBannerImage) {
        this.withCashBannerImage = withCashBannerImage;
    }

    public String getWithCashBannerLink() {
        return withCashBannerLink;
    }

    public void setBankCode(String withCashBannerLink) {
        this.withCashBannerLink = withCashBannerLink;
    }

    public String getWithCashBannerText() {
        return withCashBannerText;
    }

    /**
     * Stores the with-cash banner text, which getWithCashBannerText returns. No getter reads it
     * back as a branch code.
     */
    public void setBranchCode(String withCashBannerText) {
        this.withCashBannerText = withCashBannerText;
    }

    public String getWithCashCarrierBannerImage() {
        return withCashCarrierBannerImage;
    }

    public void setPhoneNumber(String withCashCarrierBannerImage) {
        this.withCashCarrierBannerImage = withCashCarrierBannerImage;
    }

    public String getWithCashCarrierBannerLink() {
        return withCashCarrierBannerLink;
    }

    public void setEmail(String withCashCarrierBannerLink) {
        this.withCashCarrierBannerLink = withCashCarrierBannerLink;
    }

    public String getWithCashCarrierBannerText() {
        return withCashCarrierBannerText;
    }

    public void setStatus(String withCashCarrierBannerText) {
        this.withCashCarrierBannerText = withCashCarrierBannerText;
    }

    public String getWithCashFamilyBannerImage() {
        return withCashFamilyBannerImage;
    }

    public void setCurrency(String withCashFamilyBannerImage) {
        this.withCashFamilyBannerImage = withCashFamilyBannerImage;
    }

    public String getWithCashFamilyBannerLink() {
        return withCashFamilyBannerLink;
    }

    public void setOrderId(String withCashFamilyBannerLink) {
        this.withCashFamilyBannerLink = withCashFamilyBannerLink;
    }

    public String getWithCashFamilyBannerText() {
        return withCashFamilyBannerText;
    }

    public void setCreatedAt(String withCashFamilyBannerText) {
        this.withCashFamilyBannerText = withCashFamilyBannerText;
    }
}
