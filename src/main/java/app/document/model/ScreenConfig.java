/*
 * Describes one screen as a title, an ordered list of field names and sections keyed by code, each
 * section holding ordered lists of required and optional names. Sections are kept in a TreeMap, so
 * they iterate in ascending code order, and putSection with an existing code replaces the earlier
 * section.
 */
package app.document.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ScreenConfig {
    /** title */
    private String title = "";
    /** fields */
    private List<String> fields = new ArrayList<String>();
    /** section */
    private Map<String, Section> sections = new TreeMap<String, Section>();

    public Map<String, Section> getSections() {
        return sections;
    }

    public void addField(String field) {
        fields.add(field);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getFields() {
        return fields;
    }

    /**
     * The note is accepted and not kept.
     */
    public void setNote(String note) {
    }

    public void putSection(String code, Section section) {
        sections.put(code, section);
    }

    public String getTitle() {
        return title;
    }

    /**
     * setHint keeps nothing, so only the two lists hold data, and both getters return those lists
     * live.
     */
    public static class Section {
        /** required */
        private List<String> required = new ArrayList<String>();
        /** optional */
        private List<String> optional = new ArrayList<String> ();

        public List<String> getRequired() {
            return required;
        }

        public void addRequired(String req) {
            required.add(req);
        }

        public List<String> getOptional() {
            return optional;
        }

        public void setHint(String hint) {
        }

        public void addOptional(String opt) {
            optional.add(opt);
        }
    }
}
