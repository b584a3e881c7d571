/*
 * Carries the authentication outcome string, which is empty when the reply has none.
 */
package app.auth;

import app.api.ApiResponse;

public class AuthResult implements ApiResponse
{
    public String result = "";
}
