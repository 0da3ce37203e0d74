/*
 * Tracks every created but not yet destroyed activity through lifecycle callbacks, so code without
 * an Activity reference can finish all open instances of a class. The list is filled only after
 * register has been called on the Application, and reads and writes to it are synchronized.
 */
package com.q1.common.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities of the app, so that those of one class can be finished from elsewhere.
 */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {

    /**
     * A single instance, so registering it again never produces a second tracker.
     */
    private static final ActivityManager sInstance = new ActivityManager();

    private final List<Activity> mActivities = new ArrayList<>();

    public static ActivityManager getInstance() {
        return sInstance;
    }

    /**
     * Unregistering first keeps a repeated register from adding the same callback twice, which
     * would call add twice per activity.
     */
    public void register(Application application) {
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * The class must match exactly, so subclasses of cls are left open. Iterating a copy keeps the
     * loop valid if the list changes while activities are finished.
     */
    public synchronized void finishActivity(Class<? extends Activity> cls) {
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only activities created after register are ever tracked.
        mActivities.add(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        mActivities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
