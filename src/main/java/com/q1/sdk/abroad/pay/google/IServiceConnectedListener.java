/*
 * Callbacks from GoogleServiceConnect; retryConnect comes just before each reconnect attempt,
 * after a connectFailed or a disconnected.
 */
package com.q1.sdk.abroad.pay.google;

/**
 * Events of the connection to the Google Play billing service, as GoogleServiceConnect reports them.
 */
public interface IServiceConnectedListener {
    void connectSuc(int responseCode);

    void connectFailed(int responseCode, String errorMsg);

    void retryConnect();

    void disconnected();
}
