/*
 * Carries the entry outcome string, which is empty by default and also when the reply is blank.
 */
package app.deposit.entry;

import app.api.ApiResponse;

public class EntryResult implements ApiResponse
{
    public String result = "";
}
