package app.verification.api;

/**
 * Declares nothing, so any class may implement it without further code.
 */
public interface ApiTag {
    // marker interface
}
