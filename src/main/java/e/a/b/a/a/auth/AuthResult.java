package e.a.b.a.a.auth;

import app.api.ApiResponse;

/**
 * Customer authentication outcome. authResult is "OK" on success; errorCode and errorMessage stay
 * null unless the response carries them.
 */
public class AuthResult implements ApiResponse {
    public String authResult = "";
    public String errorCode;
    public String errorMessage;
    public String cifNumber;
    public String branchNumber;
    public String accountType;
    public String accountNumber;
}
