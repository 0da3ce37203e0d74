/* Stand-in for the Facebook Android SDK (com.facebook): an error handed to a FacebookCallback. */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
