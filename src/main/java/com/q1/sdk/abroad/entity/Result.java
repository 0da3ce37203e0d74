/*
 * Plain mutable pair that the bind and payment results extend. result defaults to 0, which already
 * means success, so a failure must set it explicitly.
 */
package com.q1.sdk.abroad.entity;

/**
 * A result code (0 is success) and its message, as the game receives them.
 */
public class Result {

    private int result;
    private String message;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
