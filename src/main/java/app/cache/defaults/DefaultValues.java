/*
 * Exposes one shared public array of three strings, the first of which is null.
 */
package app.cache.defaults;

public class DefaultValues {

	public static final String[] values = new String[] { null, "", "0" };
}
