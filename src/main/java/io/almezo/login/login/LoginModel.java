package io.almezo.login.login;

/**
 * Model used to parse the token JSON object.
 */
public class LoginModel {
    /**
     * Only this field is read. Gson ignores the other fields of the token response.
     */
    public String access_token;
}
