/* Stand-in for ONE store SDK base (com.gaa.sdk.base). */
package com.gaa.sdk.base;

public interface ResultListener {
    void onResponse(int responseCode, String message);
}
