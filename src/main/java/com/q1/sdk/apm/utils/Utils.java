/*
 * Finds the Application through the SDK's two init paths.
 */
package com.q1.sdk.apm.utils;

import android.app.Application;

import com.q1.sdk.apm.base.Q1InitProvider;
import com.q1.sdk.apm.core.Q1ApmSDK;

public class Utils {
    /**
     * The application given to Q1ApmSDK.init, else the one Q1InitProvider started in; null before both.
     */
    public static Application getApp() {
        if (Q1ApmSDK.mApplication != null) {
            return Q1ApmSDK.mApplication;
        }
        if (Q1InitProvider.context != null) {
            // getApplicationContext gives the Application, which is why the cast holds for the
            // provider's context.
            return (Application) Q1InitProvider.context.getApplicationContext();
        }
        return null;
    }
}
