/*
 * Describes one document type by an integer code and a label, with an ordered list of name-value
 * items for that type.
 */
package app.document.model;

import java.util.ArrayList;
import java.util.List;

public class DocumentInfo  {
    /** 書類種別コード */
    private int code = -1;
    /** 書類種別ラベル */
    private String label = "";
    /** 書類情報リスト */
    List<DocumentItem> items = new ArrayList<DocumentItem>();

    public void setCode(int code) {
        this.code = code;
    }

    public void addItem(DocumentItem item) {
        items.add(item);
    }

    /**
     * Returns the live list in addItem order, duplicates included; code stays -1 until setCode is
     * called.
     */
    public List<DocumentItem> getItems() {
        return items;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getCode() {
        return code;
    }
    
    /**
     * Both fields start empty, so getName and getValue return non-null values unless a setter was
     * passed null.
     */
    public static class DocumentItem {
        /** 書類項目コード */
        private String name = "";
        /** 書類項目値 */
        private String value = "";

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

}
