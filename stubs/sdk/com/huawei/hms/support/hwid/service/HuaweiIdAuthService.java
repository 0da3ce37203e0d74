/* Stand-in for Huawei ID sign-in (com.huawei.hms.support.hwid.service): gives the sign-in intent the caller
 * starts for a result; the intent carries the app's package name and whether an id token was asked for, which
 * HuaweiIdAuthManager.parseAuthResultFromIntent reads back. */
package com.huawei.hms.support.hwid.service;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;

public class HuaweiIdAuthService {

    private final Activity activity;
    private final HuaweiIdAuthParams params;

    public HuaweiIdAuthService(Activity activity, HuaweiIdAuthParams params) {
        this.activity = activity;
        this.params = params;
    }

    public Intent getSignInIntent() {
        return new Intent("com.huawei.hms.account.action.SIGN_IN")
                .putExtra("packageName", activity.getPackageName())
                .putExtra("idToken", params.isIdToken());
    }

    /**
     * Signs nothing out and succeeds at once, unlike the SDK, which ends the app's Huawei ID
     * sign-in.
     */
    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}
