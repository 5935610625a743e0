/*
 * Pairs an error flag, which this class can set but offers no getter for, with a message that
 * callers both set and read.
 */
package com.dalrinex.models;

/**
 * The reply of an order action: its flag and the message shown to the user.
 */
public class Response {

    private boolean isError;
    private String message;

    public void setIsError(boolean isError) {
        this.isError = isError;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
