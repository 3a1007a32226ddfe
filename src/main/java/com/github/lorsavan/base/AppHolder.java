/*
 * init must run once with the Application, before any getInstance call, which returns null until
 * then; it stores the holder and registers it for activity callbacks. Each resume replaces the
 * held activity. The weak reference lets a held activity be collected, so getCurrentActivity can
 * return null.
 */
package com.github.lorsavan.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Holds the application and the activity that was resumed last, until that activity is
 * destroyed.
 */
public class AppHolder implements Application.ActivityLifecycleCallbacks {
    private static AppHolder instance;
    private final Application application;
    /**
     * Starts as an empty reference, so getCurrentActivity returns null rather than throwing before
     * the first resume.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private AppHolder(Application application) {
        this.application = application;
    }

    public static void init(@NonNull Application application) {
        instance = new AppHolder(application);
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static AppHolder getInstance() {
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Clears only when the destroyed activity is the one held: after A then B resume,
        // destroying A keeps B.
        if (currentActivity.get() == activity) {
            currentActivity.clear();
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }
}
