/*
 * Holds an integer result code with its description text.
 */
package io.almezo.models;

public class Result {
    public String description;
    public int result;
}
