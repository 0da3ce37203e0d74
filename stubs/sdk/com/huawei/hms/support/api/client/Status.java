/* Stand-in for Huawei HMS (com.huawei.hms.support.api.client): a status code and message, and optionally an
 * intent (resolution) the caller starts for a result. */
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class Status {

    private final int statusCode;
    private final String errorString;
    private final Intent resolution;

    public Status(int statusCode, String errorString) {
        this(statusCode, errorString, null);
    }

    public Status(int statusCode, String errorString, Intent resolution) {
        this.statusCode = statusCode;
        this.errorString = errorString;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorString() {
        return errorString;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution == null) {
            throw new IntentSender.SendIntentException("no resolution");
        }
        activity.startActivityForResult(resolution, requestCode);
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", errorString=" + errorString + "}";
    }
}
