/*
 * Declares an empty session type with no fields or methods of its own.
 */
package jp.co.solsanex.common;

public class AccountSession {
}
