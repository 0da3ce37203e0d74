/*
 * Opens URLs in the SDK's WebActivity from the current activity. The one-argument form always
 * passes full screen as true, and the two-argument form passes no orientation.
 */
package com.q1.sdk.abroad.manager.impl;

import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.manager.WebViewManager;
import com.q1.sdk.abroad.webview.WebActivity;

public class WebViewManagerImpl implements WebViewManager {

    @Override
    public void openUrl(String url, boolean isFullScreen, boolean landscape) {
        WebActivity.launch(Q1Sdk.sharedInstance().getActivity(), url, isFullScreen, landscape);
    }

    @Override
    public void openUrl(String url, boolean isFullScreen) {
        WebActivity.launch(Q1Sdk.sharedInstance().getActivity(), url, isFullScreen);
    }

    @Override
    public void openUrl(String url) {
        WebActivity.launch(Q1Sdk.sharedInstance().getActivity(), url, true);
    }
}
