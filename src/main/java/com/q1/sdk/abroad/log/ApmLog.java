/*
 * Implements ILog by forwarding each call to the APM module's LogUtils, using the fixed AbroadSDK
 * tag when no tag is given.
 */
package com.q1.sdk.abroad.log;

public class ApmLog implements ILog {
    /**
     * Tag used only by the one-argument methods.
     */
    private final String TAG = "AbroadSDK";

    @Override
    public void i(String tag, String msg) {
        com.q1.sdk.apm.log.LogUtils.i(tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        com.q1.sdk.apm.log.LogUtils.d(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        com.q1.sdk.apm.log.LogUtils.w(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        com.q1.sdk.apm.log.LogUtils.e(tag, msg);
    }

    @Override
    public void i(Object msg) {
        // String.valueOf turns a null msg into the text "null" instead of throwing.
        com.q1.sdk.apm.log.LogUtils.i(TAG, String.valueOf(msg));
    }

    @Override
    public void d(Object msg) {
        com.q1.sdk.apm.log.LogUtils.d(TAG, String.valueOf(msg));
    }

    @Override
    public void w(Object msg) {
        com.q1.sdk.apm.log.LogUtils.w(TAG, String.valueOf(msg));
    }

    @Override
    public void e(Object msg) {
        com.q1.sdk.apm.log.LogUtils.e(TAG, String.valueOf(msg));
    }
}
