package com.mivitra.taxidriver.client.core.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the activity last resumed (trackActivity, called from every onResume) and whether the app
 * is in the foreground. The app goes to the background when its last started activity stops, or
 * when the system reports the UI hidden; it comes back with the next tracked activity.
 */
public class LifecycleTracker implements ComponentCallbacks2, Application.ActivityLifecycleCallbacks {

    public interface LifecycleListener {
        void onAppEnteredBackground();

        void onAppEnteredForeground(Intent activityIntent);
    }

    private final List<LifecycleListener> listeners = new CopyOnWriteArrayList<>();
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private boolean callbacksRegistered;
    private int startedActivities;
    private boolean foreground;

    public LifecycleTracker() {
    }

    public void registerListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    /**
     * The activity in front, or null when none is alive.
     */
    public Context getContext() {
        return currentActivity.get();
    }

    public boolean isAppIsInForeground() {
        return foreground;
    }

    public void trackActivity(Intent intent, Activity activity) {
        if (!callbacksRegistered) {
            // The first tracked activity is already started when the callbacks are registered.
            callbacksRegistered = true;
            startedActivities = 1;
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
        currentActivity = new WeakReference<>(activity);
        if (!foreground) {
            foreground = true;
            for (LifecycleListener listener : listeners) {
                listener.onAppEnteredForeground(intent);
            }
        }
    }

    private void enterBackground() {
        if (foreground) {
            foreground = false;
            for (LifecycleListener listener : listeners) {
                listener.onAppEnteredBackground();
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
        if (startedActivities == 0 && !activity.isChangingConfigurations()) {
            enterBackground();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            enterBackground();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
