/*
 * Holds three public, non-final static strings that any code can reassign at run time.
 */
package app.verification.config;

public class ApiKeys {
    public static String keyOne = "YOUR_KEY_ONE";
    public static String keyTwo = "YOUR_KEY_TWO";
    public static String keyThree = "YOUR_KEY_THREE";
}
