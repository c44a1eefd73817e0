/*
 * Pairs an integer value with a name string.
 */
package io.almezo.models;

public class ProductExpireHour {
    public int value;
    public String name;
}
