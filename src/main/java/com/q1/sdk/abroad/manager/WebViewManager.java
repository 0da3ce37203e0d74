package com.q1.sdk.abroad.manager;

/**
 * Opens a URL in a web view. Overloads add full-screen and landscape flags.
 */
public interface WebViewManager {


    void openUrl(String url);


    void openUrl(String url, boolean isFullScreen);


    void openUrl(String url, boolean isFullScreen, boolean landscape);
}
