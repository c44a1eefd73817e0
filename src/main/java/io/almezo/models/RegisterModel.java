/*
 * modelState stays a raw JsonObject, so its keys are read by name rather than bound to fields.
 */
package io.almezo.models;

import com.google.gson.JsonObject;

/**
 * API注册实体JSON
 * 注意，这里必须将POST的参数一一映射
 */
public class RegisterModel {

    public String code;
    public String username;
    public String password;
    public String confirmPassword;
    public String landmark;
    public String message;

    public JsonObject modelState;
}
