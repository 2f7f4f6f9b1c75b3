/*
 * Keeps process-wide counts of activity lifecycle events and derives from them whether any
 * activity is currently visible. The four counters are static, so every instance of this callback
 * class adds to the same totals. isInForeground reads only the started and stopped counts.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityCounter implements Application.ActivityLifecycleCallbacks {

    /**
     * True while more starts than stops have been counted. For example, after two starts and one
     * stop, 2 > 1 gives true; once the second stop arrives, 2 > 2 gives false.
     */
    public static boolean isInForeground() {
        return startedCount > stoppedCount;
    }

    private static int startedCount;
    private static int stoppedCount;
    private static int resumedCount;
    private static int pausedCount;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        pausedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stoppedCount++;
    }

    @Override
    public void onActivitySaveInstanceState(Activity p_Activity, Bundle p_Bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity p_Activity) {

    }
}
