/*
 * Gson maps the JSON key id straight onto the single id field.
 */
package io.almezo.models;

/**
 * 表示一个仅含有ID的对象
 */
public class IdOnly {
    public String id;
}
