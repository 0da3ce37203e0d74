/* Stand-in for the HappyHour channel SDK (com.happyhour.mobilesdk): the start-up permission check; it asks the
 * activity for the start-up permissions the app lacks (none unless a test names them) and reports whether they were
 * granted once the activity's answer is handed to onRequestPermissionsResult. */
package com.happyhour.mobilesdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionApply {

    public static final int REQUEST_CODE = 6002;

    private static final PermissionApply sInstance = new PermissionApply();
    private static String[] sNextStartPermissions = new String[0];
    private PermissionCallBack.PermissionCallBackListener mPending;

    public static PermissionApply getInstance() {
        return sInstance;
    }

    /** The next start-up check needs these permissions. Used once. */
    public static void setNextStartPermissions(String... permissions) {
        sNextStartPermissions = permissions;
    }

    public void initPermission() {
    }

    public void checkStartMustPermission(Activity activity, PermissionCallBack.PermissionCallBackListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : sNextStartPermissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        sNextStartPermissions = new String[0];
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onPCBResult(true);
            }
            return;
        }
        mPending = listener;
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || mPending == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        PermissionCallBack.PermissionCallBackListener listener = mPending;
        mPending = null;
        listener.onPCBResult(granted);
    }
}
