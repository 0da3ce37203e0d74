/* Stand-in for the HappyHour channel SDK (com.happyhour.mobilesdk): the listener told whether the start-up permissions are granted. */
package com.happyhour.mobilesdk.permission;

public class PermissionCallBack {

    public interface PermissionCallBackListener {
        void onPCBResult(boolean b);
    }
}
