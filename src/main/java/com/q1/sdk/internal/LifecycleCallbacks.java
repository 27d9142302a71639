/*
 * Forwards each activity's resume and pause to AnalyticsManager so attribution can track the
 * foreground activity. The other lifecycle events are received but do nothing.
 */
package com.q1.sdk.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells the attribution SDK when the game's activities resume and pause.
 */
class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityResumed(Activity activity) {
        // Called for every activity in the application, not only the SDK's own pages.
        AnalyticsManager.getInstance().onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pairs with onActivityResumed, so each resume is later followed by a pause report for the
        // same activity.
        AnalyticsManager.getInstance().onPause(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
