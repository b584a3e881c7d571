/*
 * Keeps the state of one account-opening flow in a single shared instance: form values by key,
 * check results, the selected document, the catalog, screen configs, form fields, document ids,
 * flags and counters. getInstance creates the instance lazily, and clearInstance drops it, so the
 * next getInstance starts again from all defaults. Getters for several collections and for the
 * selected document return a new empty object when the field is null; that object is not stored,
 * so writes to it are lost. putFormValue treats an empty string as a request to delete the key
 * rather than to store it.
 */
package app.document.model;

import app.model.ResultValue;
import com.seldevex.idverification.domain.value.common.CardType;
import jp.co.solsanex.common.era.TransferForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DocumentSession {
    /** Instance */
    private static DocumentSession instance;

    /** Form values */
    private Map<String, String> formValues = null;
    /** Document catalog */
    private DocumentCatalog catalog = null;
    /** Checks */
    private Map<String, ResultValue> checks = null;
    /** Selected document */
    private DocumentInfo selectedDocument = null;
    /** Document ids */
    private List<String> documentIds = null;
    /** Screens */
    private Map<String, ScreenConfig> screens = null;
    /** Items */
    private List<FormField> items = null;

    /** submitted */
    private boolean submitted = false;

    /** updated */
    private boolean updated = false;

    /** cardType */
    private CardType cardType = CardType.DRIVER_LICENSE;

    /** step */
    private int step = 0;

    /** Last value */
    private String lastValue = null;
    /** Retry count */
    private int retryCount = 0;
    /** Session info */
    private TransferForm sessionInfo = null;

    /** Loaded */
    private boolean loaded = false;

    /**
     * Create instance
     *
     * @return DocumentSession
     */
    public static DocumentSession getInstance() {
        // The object is created on the first call only; later calls return the same object until
        // clearInstance resets the field.
        if (instance == null) {
            instance = new DocumentSession();
        }
        return instance;
    }
    /**
     * Clear instance
     */
    public static void clearInstance() {
        // Setting the static field to null discards all session state at once. A caller still
        // holding the old object can keep using it, but it is no longer the shared one.
        if (instance != null) {
            instance = null;
        }
    }

    public DocumentInfo getSelectedDocument() {
        // Never returns null: with no document selected, a fresh DocumentInfo with code -1 is
        // returned and not stored.
        return selectedDocument == null ? new DocumentInfo() : selectedDocument;
    }

    public String getFormValue(String key) {
        // A missing map and a missing key both give an empty string, so callers cannot tell an
        // unset key from one that was removed.
        if (formValues == null) {
            return "";
        }
        String value = formValues.get(key);
        if (value == null) {
            return "";
        } else {
            return value;
        }
    }

    public void setStep(int step) {
        this.step = step;

    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public void setSelectedDocument(DocumentInfo selectedDocument) {
        if (this.selectedDocument != null) {
            this.selectedDocument = null;
        }
        // null is accepted, after which getSelectedDocument returns empty defaults again.
        this.selectedDocument = selectedDocument;
    }

    public void setCatalog(DocumentCatalog catalog) {
        if (this.catalog != null) {
            this.catalog = null;
        }
        // getCatalog has no default, so a null set here, or no call at all, leaves callers with
        // null.
        this.catalog = catalog;
    }

    public void putCheck(String name, ResultValue value) {
        // The check map is created on first use.
        if (checks == null) {
            checks = new HashMap<String, ResultValue>();
        }
        checks.put(name, value);
    }

    public void putFormValue(String key, String value) {
        if (formValues == null) {
            formValues = new HashMap<String, String>();
        }
        // A null value is ignored and leaves any stored value in place. An empty string removes
        // the key: after putFormValue("zip1", "100"), a call with "" deletes zip1, and
        // getFormValue("zip1") then returns "". Any other value replaces the stored one.
        if (value != null) {
            String s = value;
            if ("".equals(s)) {
                s = formValues.get(key);
                if (s != null && !"".equals(s)) {
                    formValues.remove(key);
                }
            } else {
                formValues.put(key, s);
            }
        }
    }

    public void setDocumentIds(List<String> documentIds) {
        if (this.documentIds != null) {
            this.documentIds = null;
        }
        this.documentIds = documentIds;
    }

    public void setScreens(Map<String, ScreenConfig> screens) {
        if (this.screens != null) {
            this.screens = null;
        }
        this.screens = screens;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    /**
     * Returns null both when no check was ever stored and when the name is unknown.
     */
    public ResultValue getCheck(String name) {
        if (checks == null) {
            return null;
        }
        return checks.get(name);
    }

    public void setItems(List<FormField> items) {
        if (this.items != null) {
            this.items = null;
        }
        this.items = items;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * The count is only stored and returned; nothing in this class increments it.
     */
    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    public CardType getCardType() {
        // Starts as DRIVER_LICENSE, so that is the result before any setCardType call.
        return cardType;
    }

    public boolean isChecked(String code) {
        boolean checked = false;
        // True only when a result is stored under the code and its flag is set; a missing map, an
        // empty map or an unknown code all give false.
        if (checks != null && checks.size() > 0) {
            ResultValue value = checks.get(code);
            checked = value != null && value.isFlag();
        }
        return checked;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public Map<String, String> getFormValues() {
        // When the map exists it is returned live, so a put through it skips the empty-string rule
        // of putFormValue.
        return formValues == null ? new HashMap<String, String>() : formValues;
    }

    public void removeFormValue(String key) {
        if (formValues != null) {
            // Null or empty keys, and keys with no stored value, are ignored.
            if (key != null && !"".equals(key)) {
                if (formValues.get(key) != null) {
                    formValues.remove(key);
                }
            }
        }
    }

    public int getStep() {
        return step;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public DocumentCatalog getCatalog() {
        return catalog;
    }

    public TransferForm getSessionInfo() {
        return sessionInfo;
    }

    public void setSessionInfo(TransferForm session) {
        this.sessionInfo = session;
    }

    public List<String> getDocumentIds() {
        return documentIds == null ? new ArrayList<String>() : documentIds;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public List<FormField> getItems() {
        return items == null ? new ArrayList<FormField>() : items;
    }

    public String getLastValue() {
        return lastValue;
    }

    public boolean isUpdated() {
        return updated;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public void clearSelectedDocument() {
        if (selectedDocument != null) {
            selectedDocument = null;
        }
    }

    public void clearFormValues() {
        // Clears each map before replacing it, so a map obtained earlier from getFormValues ends
        // up empty and holds no old data; a map that was still null stays null.
        if (formValues != null) {
            formValues.clear();
            formValues = new HashMap<String, String>();
        }
        if (checks != null) {
            checks.clear();
            checks = new HashMap<String, ResultValue>();
        }
    }

    public void clearScreens() {
        // Clears the map before dropping it, so a caller still holding the map passed to
        // setScreens also sees it empty. clearDocumentIds and clearItems do the same.
        if (screens == null) {
            return;
        } else {
            screens.clear();
            screens = null;
        }
    }

    public void clearDocumentIds() {
        if (documentIds == null) {
            return;
        } else {
            documentIds.clear();
            documentIds = null;
        }
    }

    public void clearItems() {
        if (items == null) {
            return;
        } else {
            items.clear();
            items = null;
        }
    }

    public void resetChecks() {
        // A null map stays null; otherwise a new empty map replaces it, so every isChecked call
        // returns false until putCheck runs again.
        if (checks != null) {
            checks = null;
            checks = new HashMap<String, ResultValue>();
        }
    }

    public Map<String, ScreenConfig> getScreens() {
        // The empty TreeMap returned when no screens are set is not stored.
        return screens == null ? new TreeMap<String, ScreenConfig>() : screens;
    }

    /** Consent image captured (OpenAccountActivity offers a reshoot once it is set) */
    private boolean consentCaptured = false;

    /**
     * No clear or reset method touches this flag; only setConsentCaptured or clearInstance changes
     * it.
     */
    public boolean isConsentCaptured() {
        return consentCaptured;
    }

    public void setConsentCaptured(boolean consentCaptured) {
        this.consentCaptured = consentCaptured;
    }

}
