package app.params;

import java.util.List;

/**
 * An app:// link parsed by AppLinkUtils.parseAppLink: the command (className), the JS method or
 * callback names that follow it in the path, and the query parameters.
 */
public class AppLink {
    public String scheme;
    public String className;
    public List<String> methods;
    public List<Param> params;

    public static class Param {
        public String key;
        public String value;
    }
}
