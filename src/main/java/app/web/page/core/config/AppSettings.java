package app.web.page.core.config;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the change-procedure page: the page URLs (urlKeys[0] is the site, urlKeys[4] the
 * request page under it) and the Basic auth client id and key.
 */
public class AppSettings {
    public static final String clientIdKey = "client_id";
    public static final String clientKeyKey = "client_key";
    public static final String[] urlKeys = {"url_site", "url_auth", "url_customer", "url_trans", "url_request"};

    public static Map<String, String> load(Activity activity) {
        Map<String, String> settings = new HashMap<String, String>();
        settings.put(urlKeys[0], "https://kouza.www.bank.example");
        settings.put(urlKeys[4], "/App/nc/request/?platformkb=3");
        settings.put(clientIdKey, "YOUR_CLIENT_ID");
        settings.put(clientKeyKey, "YOUR_CLIENT_KEY");
        return settings;
    }
}
