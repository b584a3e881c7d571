/*
 * Holds eight strings, each with a getter that returns exactly the reference its setter last
 * stored. Nothing is validated, trimmed or derived.
 */
package jp.co.solsanex.common.era;

/**
 * Notice message read by MessageXmlParser and shown by TopActivity.
 */
public class ContactInfo {
    /**
     * Every field is null until its setter runs, and no setter turns away null or empty text, so
     * readers must check before using a value.
     */
    private String address;
    private String birthday;
    private String email;
    private String gender;
    private String lastName;
    private String note;
    private String phone;
    private String postalCode;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
}
