/*
 * A single getter and nothing that starts a read, so the value depends on when the implementation
 * last fetched it.
 */
package com.q1.sdk.abroad.manager;

/**
 * The device's Google advertising id, as last read and saved.
 */
public interface GoogleIdManager {
    String getGoogleId();
}
