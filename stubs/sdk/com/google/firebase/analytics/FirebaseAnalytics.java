/* Stand-in for Firebase Analytics (com.google.firebase.analytics): keeps every logged event, with the default
 * event parameters merged in as Firebase sends them. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    public static final class Event {
        public static final String PURCHASE = "purchase";
    }

    public static final class Param {
        public static final String CONTENT = "content";
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
    }

    private static FirebaseAnalytics instance;

    private final List<LoggedEvent> loggedEvents = new ArrayList<>();
    private Bundle defaultEventParameters;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        Bundle merged = defaultEventParameters == null ? new Bundle() : new Bundle(defaultEventParameters);
        if (params != null) merged.putAll(params);
        loggedEvents.add(new LoggedEvent(name, merged));
    }

    /** Null clears the defaults. */
    public synchronized void setDefaultEventParameters(Bundle parameters) {
        defaultEventParameters = parameters == null ? null : new Bundle(parameters);
    }

    // ---- observable state ----

    public synchronized List<LoggedEvent> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(loggedEvents));
    }

    public synchronized Bundle getDefaultEventParameters() {
        return defaultEventParameters;
    }

    public static synchronized void reset() {
        instance = null;
    }

    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }
}
