// Stand-in for the org.trade.saturn privacy SDK (not served by Maven Central): shows the consent question in a
// dialog and stores the answer; only an agreement is stored, so a refusal asks again on the next start.
package org.trade.saturn.stark.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public final class PrivacyClient {
    private static final String PREFS = "saturn_privacy";
    private static final String AGREED = "agreed";

    private PrivacyClient() {
    }

    public static boolean isPrivacyAgreed(Context context) {
        return prefs(context).getBoolean(AGREED, false);
    }

    public static void showPrivacy(Activity activity, String appName, PrivacyListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Privacy")
                .setMessage(appName + " processes your data as its privacy policy describes. Do you agree?")
                .setCancelable(false)
                .setPositiveButton("Agree", (dialog, which) -> {
                    prefs(activity).edit().putBoolean(AGREED, true).apply();
                    listener.onAgreed();
                })
                .setNegativeButton("Disagree", (dialog, which) -> listener.onDisAgreed())
                .show();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
