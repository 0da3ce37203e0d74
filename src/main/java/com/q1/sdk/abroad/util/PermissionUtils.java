/*
 * Checks runtime permissions against the SDK's stored context, so Q1Sdk must hold a context before
 * the first call.
 */
package com.q1.sdk.abroad.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.q1.sdk.abroad.core.Q1Sdk;

public class PermissionUtils {

    /**
     * Whether the app holds the permission.
     */
    public static boolean hasPermission(String permission) {
        Context context = Q1Sdk.sharedInstance().getContext();
        // Uses this process's own pid and uid, so the answer is about the app itself.
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
