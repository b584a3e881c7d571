/*
 * Integer id constants for two views, referenced by name elsewhere.
 */
package app.livecheck;

public final class ResourceViewIds {

	public static final int detection_view = 2131361842;
	public static final int livecheck_view = 2131361919;

}
