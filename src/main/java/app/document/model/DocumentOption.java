/*
 * Holds an option's title and index. The index stays at -1 until setIndex is called, and
 * setSubtitle stores nothing.
 */
package app.document.model;

public class DocumentOption {

    private int index = -1;
    private String title = "";
    
    public String getTitle() {
        return title;
    }

    public void setIndex(int index) {
        this.index = index;
    }
    
    /**
     * not use
     */
    public void setSubtitle(String subtitle) {
    }
    
    public void setTitle(String title) {
        this.title = title;
    }

    public int getIndex() {
        return index;
    }

}
