/*
 * Holds a parsed address lookup: the result string, empty by default, and the items in the order
 * the reply lists them.
 */
package app.address;

import app.api.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class AddressResult implements ApiResponse
{
    public String result = "";

    public List<AddressItem> addresses = new ArrayList<AddressItem>();
}
