/* Stand-in for the AppsFlyer Android SDK 6.x (com.appsflyer): keeps the key it starts with and the events it logs. */
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String REVENUE = "af_revenue";
    public static final String CURRENCY = "af_currency";
}
