/*
 * Tells H5WebViewActivity which kind of page it shows.
 */
package com.q1.sdk.abroad.webview;

/**
 * What an H5WebViewActivity shows: the support feedback form, or a web page (e.g. the paying page the
 * settings name).
 */
public enum WebType {
    FEEDBACK,
    WEBPAGE
}
