package com.q1.common.app;

import android.content.Context;

/**
 * Holds the application Context for the common library. The SDK's start hands it in.
 */
public class ContextManager {

    /**
     * Stays null until init has run.
     */
    private static Context sContext;

    /**
     * Prefers the application context so no Activity is held; the given context is the fallback
     * when that is null.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
