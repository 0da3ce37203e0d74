/* Stand-in for the Tanwan channel SDK (com.tanwan.mobile): the listener told whether the start-up permissions are granted. */
package com.tanwan.mobile.permission;

public class PermissionCallBack {

    public interface PermissionCallBackListener {
        void onPCBResult(boolean b);
    }
}
