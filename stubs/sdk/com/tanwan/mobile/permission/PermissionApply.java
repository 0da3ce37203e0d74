/* Stand-in for the Tanwan channel SDK (com.tanwan.mobile): the start-up permission check; it asks for nothing
 * and reports the permissions granted. */
package com.tanwan.mobile.permission;

import android.app.Activity;

public class PermissionApply {

    private static final PermissionApply sInstance = new PermissionApply();

    public static PermissionApply getInstance() {
        return sInstance;
    }

    public void initPermission() {
    }

    public void checkStartMustPermission(Activity activity, PermissionCallBack.PermissionCallBackListener listener) {
        if (listener != null) {
            listener.onPCBResult(true);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
