/*
 * Receives access_token; the field name matches the JSON key without an annotation.
 */
package io.almezo.models;

public class LoginModel {

    public String access_token;
}
