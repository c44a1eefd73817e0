/*
 * Wraps one hot-word string in the key field for Gson.
 */
package io.almezo.models;

/**
 * 热词
 */
public class HotWord {

    public String key;
}
