package app.address;

import app.api.ApiResponse;

/**
 * One element of addr_list: its fields as the response gives them, null where one is missing.
 */
public class AddressItem implements ApiResponse
{
    public String addrCode;
    public String addr1;
    public String addrK1;
    public String addr2;
    public String addrK2;
}
