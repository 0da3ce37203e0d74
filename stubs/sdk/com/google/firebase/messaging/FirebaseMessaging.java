/* Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): the token is derived from the running app's
 * package name; a test makes the next getToken fail with setNextTokenError. */
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.app.Application;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private static Exception nextTokenError;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        Exception error;
        synchronized (FirebaseMessaging.class) {
            error = nextTokenError;
            nextTokenError = null;
        }
        if (error != null) return Task.forException(error);
        Application app = ActivityThread.currentApplication();
        if (app == null) return Task.forException(new IllegalStateException("Default FirebaseApp is not initialized"));
        String pkg = app.getPackageName();
        return Task.forResult("fcm:" + UUID.nameUUIDFromBytes(pkg.getBytes(StandardCharsets.UTF_8)));
    }

    // ---- test hook ----

    /** The next getToken answers a failed task with this exception (null clears it). */
    public static synchronized void setNextTokenError(Exception e) {
        nextTokenError = e;
    }
}
