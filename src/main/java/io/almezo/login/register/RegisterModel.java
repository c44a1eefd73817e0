/*
 * Plain holder for the registration fields that UserRegisterTask serializes to JSON.
 */
package io.almezo.login.register;

public class RegisterModel {
    public String username;
    public String password;
    public String confirmPassword;
    public String landmark;
    public String code;
}
