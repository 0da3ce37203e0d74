package com.q1.sdk.abroad.manager;

/**
 * Opens a URL in a web view. Overloads add showTitleBar and isFull flags.
 */
public interface WebViewManager {


    void openUrl(String url);


    void openUrl(String url, boolean showTitleBar);


    void openUrl(String url, boolean showTitleBar, boolean isFull);
}
