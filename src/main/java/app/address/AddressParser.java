/*
 * Turns the raw body of an address lookup reply into an AddressResult. The caller passes the body
 * to send and then calls fetch, which parses it as a JSON object, copies result and each element
 * of addr_list into new objects, and stores the finished AddressResult for response to return. The
 * calls must come in that order: fetch throws NullPointerException if no body was sent, and
 * response returns null until a fetch has finished.
 */
package app.address;

import app.api.Api;
import app.api.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressParser implements Api
{
    private Object response;
    private ApiResponse result;

    public Object getResponse()
    {
        return response;
    }

    @Override
    public void send(Object response)
    {
        this.response = response;
    }

    @Override
    public void fetch() throws JSONException
    {
        // A body that is not a JSON object throws JSONException here, and any earlier result stays
        // in place.
        JSONObject json = new JSONObject(response.toString());
        AddressResult address = new AddressResult();

        // Each field is copied only when it is present and not JSON null, so absent keys keep
        // their defaults: "" for result and null for every item field.
        if (json.has("result") && !json.isNull("result"))
        {
            address.result = json.getString("result");
        }
        if (json.has("addr_list") && !json.isNull("addr_list"))
        {
            JSONArray addrArray = json.getJSONArray("addr_list");
            for (int i = 0; i < addrArray.length(); i++)
            {
                AddressItem addressItem = new AddressItem();
                // The cast expects each array element to be an object; any other element type
                // throws ClassCastException.
                JSONObject addr = (JSONObject) addrArray.get(i);

                if (addr.has("addr_code") && !addr.isNull("addr_code"))
                {
                    addressItem.addrCode = addr.getString("addr_code");
                }
                if (addr.has("addr1") && !addr.isNull("addr1"))
                {
                    addressItem.addr1 = addr.getString("addr1");
                }
                if (addr.has("addr_k1") && !addr.isNull("addr_k1"))
                {
                    addressItem.addrK1 = addr.getString("addr_k1");
                }
                if (addr.has("addr2") && !addr.isNull("addr2"))
                {
                    addressItem.addr2 = addr.getString("addr2");
                }
                if (addr.has("addr_k2") && !addr.isNull("addr_k2"))
                {
                    addressItem.addrK2 = addr.getString("addr_k2");
                }
                address.addresses.add(addressItem);
            }
        }
        if (json.has("error") && !json.isNull("error"))
        {
            String error = json.getString("error");
        }
        // result is set only after all parsing has succeeded, so a failure partway leaves the
        // previous value untouched.
        result = address;
    }

    @Override
    public ApiResponse response()
    {
        return result;
    }
}
