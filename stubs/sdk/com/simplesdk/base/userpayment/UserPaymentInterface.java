/* Stand-in for the simplesdk channel SDK (com.simplesdk): sign-in and payment, as SimpleNativeAndroidSDK.getUserPaymentInterface() hands them out. */
package com.simplesdk.base.userpayment;

import android.app.Activity;

public interface UserPaymentInterface {
    void loginWithTypeAsync(LOGIN_TYPE type, SDKCallback<LoginResult> callback);

    void getUserInfoAsync(SDKCallback<UserInfoResult> callback);

    void logout();

    void onResume(Activity activity);

    void onPause(Activity activity);

    void startPaymentWithEnvId(String productId, String orderId, String envId, SDKCallback<StartPaymentResult> callback);

    void setGoogleListenerCallback(GoogleListenerCallback callback);
}
