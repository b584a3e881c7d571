/*
 * Pairs a fixed File with a label that stays null until set; getName reads the name from the file
 * on each call.
 */
package app.storage;

import java.io.File;

public class FileLabel {
    private String label;
    private final File file;

    public FileLabel(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return file.getName();
    }

    public String getLabel() {
        return label;
    }
}
