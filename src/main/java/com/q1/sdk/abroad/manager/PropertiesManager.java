/*
 * Contract for loading properties and reading the log level and track-log switch.
 */
package com.q1.sdk.abroad.manager;

public interface PropertiesManager {
    void init();
    int getLogLevel();
    boolean enableTrackLog();
}
