package app.state;

import android.graphics.Bitmap;

import e.a.b.a.a.auth.AuthResult;

import e.a.b.a.a.customer.CustomerResult;

import java.util.HashMap;

public class AppReset {
    private static AppReset instance = null;
    private AuthResult tracker;
    private CustomerResult session;
    private HashMap<String, String> headerMap;
    private HashMap<String, String> pageMap;
    private HashMap<String, String> linkMap;
    private HashMap<String, String> tagMap;
    private HashMap<String, String> footerMap;

    private Bitmap coverImage;
    private Bitmap logoImage;
    private Bitmap background;
    private Bitmap banner;
    private Bitmap photo;
    private Bitmap iconImage;

    private String title;
    private String sessionKey;

    public void setTracker(AuthResult tracker) {
        this.tracker = tracker;
    }

    public void setSession(CustomerResult session) {
        this.session = session;
    }
    public void setHeaderMap(HashMap<String, String> headerMap) {
        this.headerMap = headerMap;
    }
    public void setPageMap(HashMap<String, String> pageMap) {
        this.pageMap = pageMap;
    }
    public void setLinkMap(HashMap<String, String> linkMap) {
        this.linkMap = linkMap;
    }
    public void setTagMap(HashMap<String, String> tagMap) {
        this.tagMap = tagMap;
    }
    public void setFooterMap(HashMap<String, String> footerMap) {
        this.footerMap = footerMap;
    }

    public void setCoverImage(Bitmap coverImage) {
        this.coverImage = coverImage;
    }
    public void setLogoImage(Bitmap logoImage) {
        this.logoImage = logoImage;
    }
    public void setBackground(Bitmap background) {
        this.background = background;
    }
    public void setBanner(Bitmap banner) {
        this.banner = banner;
    }
    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }
    public void setIconImage(Bitmap iconImage) {
        this.iconImage = iconImage;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /** Procedure code of the change procedure (card kind: M01, M02, E01, E02, ME01, ME02, NN01). */
    public String getTitle() {
        return this.title;
    }

    /** Result of the customer authentication. */
    public AuthResult getTracker() {
        return this.tracker;
    }

    /** Result of the customer (login) request; holds the transaction id. */
    public CustomerResult getSession() {
        return this.session;
    }
    /** Authentication request fields (cipher, uniquekey ...). */
    public HashMap<String, String> getHeaderMap() { return this.headerMap; }
    /** Input form fields sent with the customer info check. */
    public HashMap<String, String> getPageMap() {
        return this.pageMap;
    }
    /** Authentication parameters from the page (authkind, customerid, branchnumber ...). */
    public HashMap<String, String> getLinkMap() {
        return this.linkMap;
    }
    /** Transaction check request fields. */
    public HashMap<String, String> getTagMap() {
        return this.tagMap;
    }
    /** Parameters returned by the page on completion (transaction authentication). */
    public HashMap<String, String> getFooterMap() {
        return this.footerMap;
    }

    /** My Number card front photo. */
    public Bitmap getCoverImage() {
        return this.coverImage;
    }
    /** My Number card back photo. */
    public Bitmap getLogoImage() { return this.logoImage; }
    /** Driver's licence front photo. */
    public Bitmap getBackground() {
        return this.background;
    }
    /** Driver's licence back photo. */
    public Bitmap getBanner() {
        return this.banner;
    }
    /** Residence certificate, first page. */
    public Bitmap getPhoto() { return this.photo; }
    /** Residence certificate, second page. */
    public Bitmap getIconImage() { return this.iconImage; }

    /** Camera mode given by the page (c_mode), returned to it when shooting ends. */
    public String getSessionKey() {
        return this.sessionKey;
    }

    public static AppReset getInstance() {
        if (instance ==null) {
            instance = new AppReset();
        }
        return instance;
    }

    public static void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }

}
