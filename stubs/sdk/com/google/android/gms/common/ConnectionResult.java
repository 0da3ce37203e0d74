/* Stand-in for Google Play services base (com.google.android.gms.common): the status code callers compare with. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
