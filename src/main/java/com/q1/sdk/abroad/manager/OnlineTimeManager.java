/*
 * Expects resume and pause in pairs; each pause ends the span that the last resume began.
 */
package com.q1.sdk.abroad.manager;

/**
 * Counts the online time while the game is in front; Q1Sdk forwards the host's resume and pause.
 */
public interface OnlineTimeManager {
    void onResume();

    void onPause();
}
