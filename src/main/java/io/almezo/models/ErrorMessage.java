/*
 * Holds a message string and a modelState whose conversation and error fields are string arrays.
 */
package io.almezo.models;

public class ErrorMessage {
    public String message;
    public ModelState modelState;

    public class ModelState{
        public String[] conversation;
        public String[] error;
    }
}
