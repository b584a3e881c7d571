/*
 * Declares an empty interface: implementers gain a type but no methods.
 */
package app.verification.api;

public interface ApiMarker {
}
