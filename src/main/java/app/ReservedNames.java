package app;

/**
 * Command prefixes of app:// links; a path part starting with one of them is the command, the
 * other parts are method names.
 */
public class ReservedNames {
    public static final String[] CLASS_NAMES = {"base.", "prod."};
}
