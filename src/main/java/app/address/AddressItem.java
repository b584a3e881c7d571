package app.address;

import app.api.ApiResponse;

/**
 * One element of addr_list. It has no fields, so every item is empty.
 */
public class AddressItem implements ApiResponse
{
}
