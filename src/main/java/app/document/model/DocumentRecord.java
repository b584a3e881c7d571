/*
 * Holds one document record as plain string fields, such as type, number, dates, issuer, region
 * and country, plus an integer priority. Every string starts empty and priority starts at -1, so
 * each getter returns a non-null value until a setter is passed null. No field is checked, parsed
 * or derived from another, so dates are kept exactly as the caller gives them.
 */
package app.document.model;

public class DocumentRecord {
    /**
     * Starts at -1 and changes only through setPriority.
     */
    private int priority = -1;
    /** 種別 */
    private String type = "";
    /** 資格番号 */
    private String number = "";
    /** 取得年月日 */
    private String issueDate = "";
    /** 有効期限 */
    private String expiryDate = "";
    /** 発行者 */
    private String issuer = "";
    /** 通番 */
    private String serial = "";
    /** 状態 */
    private String status = "";
    /** 地域 */
    private String region = "";
    /** 名字 */
    private String surname = "";
    /** 備考 */
    private String remark ="";
    /** 国 */
    private String country="";
    /** 分類 */
    private String category = "";
    /**
     * remark
     */
    public String getRemark() {
        return remark;
    }
    public void setPriority(int priority) {
        this.priority = priority;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The date is returned as the stored text, so comparing two records' dates here compares
     * strings, not calendar values.
     */
    public String getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * surname is set and read on its own; nothing here combines it with other fields.
     */
    public void setSurname(String surname) {
        this.surname = surname;
    }
    public String getSurname() {
        return surname;
    }
}
