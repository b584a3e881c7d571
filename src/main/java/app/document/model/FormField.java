/*
 * Holds one form field's key, label and value, all starting empty, plus a required flag that
 * starts false.
 */
package app.document.model;

public class FormField {
    /** 項目キー */
    private String key = "";
    /** ラベル */
    private String label = "";
    /** 値 */
    private String value = "";
    /** 必須 */
    private boolean required = false;

    public String getValue() {
        return value;
    }
    public void setRequired(int required) {
        // Only the int 1 sets the flag; 0, 2, negative numbers and every other value clear it.
        if (required == 1) {
            this.required = true;
        } else {
            this.required = false;
        }
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isRequired() {
        return required;
    }

}
