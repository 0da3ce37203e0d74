/*
 * Exposes the AppsFlyer device ID; the implementation returns an empty string until initialised.
 */
package com.q1.sdk.abroad.ad.ext;

import android.content.Context;

public interface IAppsflyerExt {

    String getAppsFlyerUID(Context context);

}
