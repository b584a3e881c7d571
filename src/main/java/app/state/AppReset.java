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

    public String getTitle() {
        return this.title;
    }

    public AuthResult getTracker() {
        return this.tracker;
    }

    public CustomerResult getSession() {
        return this.session;
    }
    public HashMap<String, String> getHeaderMap() { return this.headerMap; }
    public HashMap<String, String> getPageMap() {
        return this.pageMap;
    }
    public HashMap<String, String> getLinkMap() {
        return this.linkMap;
    }
    public HashMap<String, String> getTagMap() {
        return this.tagMap;
    }
    public HashMap<String, String> getFooterMap() {
        return this.footerMap;
    }

    public Bitmap getCoverImage() {
        return this.coverImage;
    }
    public Bitmap getLogoImage() { return this.logoImage; }
    public Bitmap getBackground() {
        return this.background;
    }
    public Bitmap getBanner() {
        return this.banner;
    }
    public Bitmap getPhoto() { return this.photo; }
    public Bitmap getIconImage() { return this.iconImage; }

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
