/* Stand-in for the Tanwan channel SDK (com.tanwan.mobile): Facebook link sharing; nothing is posted. */
package com.tanwan.mobile.haiwai;

import android.app.Activity;
import android.util.Log;

public class FaceBookShareControl {

    private static final FaceBookShareControl sInstance = new FaceBookShareControl();

    public static FaceBookShareControl getInstance() {
        return sInstance;
    }

    public void sharelink(Activity activity, String contentUrl, String contentTitle, String contentDescription) {
        Log.d("TwPlatform", "sharelink " + contentUrl + " " + contentTitle);
    }
}
