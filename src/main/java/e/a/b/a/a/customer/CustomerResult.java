package e.a.b.a.a.customer;

import app.api.ApiResponse;

/**
 * Customer (login) outcome: result is "OK" on success and transactionId identifies the application.
 */
public class CustomerResult implements ApiResponse {
    public String result = "";
    public String transactionId;
}
