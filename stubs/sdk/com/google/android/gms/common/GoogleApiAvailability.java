/* Stand-in for Google Play services base (com.google.android.gms.common): Play services count as available
 * unless a test's own call sets another status for the next check. */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static Integer nextStatus;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Test hook: the next availability check answers this status (e.g. 1 = missing); reset after use. */
    public static void setNextStatus(int status) {
        nextStatus = status;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        Integer status = nextStatus;
        nextStatus = null;
        return status != null ? status : ConnectionResult.SUCCESS;
    }
}
