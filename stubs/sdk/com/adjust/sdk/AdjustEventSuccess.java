/* Stand-in for the Adjust Android SDK 4.x (com.adjust.sdk): keeps what it is handed so a test can read it. */
package com.adjust.sdk;

public class AdjustEventSuccess {
    /**
     * The Adjust class also has adid, timestamp, callbackId and jsonResponse fields.
     */
    public String eventToken;
    public String message;
}
