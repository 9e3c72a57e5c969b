package com.solbenix.utilities.helpers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.solbenix.utilities.SuperApplication;

import java.lang.ref.WeakReference;

/**
 * Counts the started activities to tell when the app is in the background. When the user comes
 * back after the app lock timeout, and an app lock is set, it raises SuperApplication's background
 * flag: the screen that resumes then opens Confirm_AppLock.
 */
public class ActivityLifeCycleCallBacks implements Application.ActivityLifecycleCallbacks {

    private static ActivityLifeCycleCallBacks instance;

    private SuperApplication application;
    private int activitiesStarted;
    private long backgroundSince;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    /** The callbacks of the running application: a new application (process) starts with none started. */
    public static ActivityLifeCycleCallBacks get() {
        // A new SuperApplication (a new process) gets fresh callbacks, so no count or background
        // time carries over from the previous one.
        if (instance == null || instance.application != SuperApplication.get()) {
            instance = new ActivityLifeCycleCallBacks();
            instance.application = SuperApplication.get();
        }
        return instance;
    }

    public int getActivitiesStarted() {
        return activitiesStarted;
    }

    /** The activity in front (last resumed), or null. */
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the first start after every activity has stopped counts as a return.
        // backgroundSince stays 0 until all activities first stop, so the launch itself never
        // locks.
        if (activitiesStarted == 0 && backgroundSince > 0) {
            SuperApplication application = SuperApplication.get();
            // elapsedRealtime counts deep sleep too, so time with the screen off counts toward the
            // timeout.
            if (application.getAppLock() != null
                    && SystemClock.elapsedRealtime() - backgroundSince >= application.getAppLockTimeout()) {
                application.setAppUnlocked(false);
                application.setAppInBackground(true);
            }
            // Cleared on every return, locked or not, so the next return is timed from its own
            // background period.
            backgroundSince = 0;
        }
        activitiesStarted++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activitiesStarted--;
        // Zero means no activity is visible, so the background time starts here.
        if (activitiesStarted == 0) {
            backgroundSince = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Held weakly so a finished activity can still be collected.
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
