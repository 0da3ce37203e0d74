/* Stand-in for the AppsFlyer Android SDK 6.x (com.appsflyer): keeps the key it starts with and the events it logs. */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String description);
}
