/*
 * Holds a StepsApp and copies the process foreground state into it, doing the same work as the
 * anonymous observer in StepsApp.registerAppLifecycle. onResume sets inForeground, resets the ad
 * shown count and has the step cache check for a day change; onPause clears the flag. It acts only
 * after it has been added to a Lifecycle.
 */
package com.melvetor.stepsapp;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import ads.AdsManager;

import analytics2.StepCache;

class StepsAppLifecycleObserver implements DefaultLifecycleObserver {

    /**
     * The app whose public inForeground field these callbacks write.
     */
    final StepsApp app;

    StepsAppLifecycleObserver(StepsApp app) {
        this.app = app;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
        // Cleared when the app leaves the foreground, so isInForeground returns false.
        app.inForeground = false;
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
        // Set first, then the same ad count reset and day check as in StepsApp's own observer.
        app.inForeground = true;
        AdsManager.resetShownCount();
        StepCache.INSTANCE.checkDayRollover(true);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }
}
