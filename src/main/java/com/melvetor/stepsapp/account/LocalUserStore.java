package com.melvetor.stepsapp.account;

import android.content.Context;

import app.prefs.PreferenceKeys;

import javax.annotation.Nullable;

/**
 * Keeps the app's LocalUser as JSON under the user key (UserKey), and the last user whose
 * segments were reported (UserSegmentsManager) under UserSegmentsKey.
 */
public final class LocalUserStore {

    private LocalUserStore() {
    }

    /**
     * The stored user, or the default user while none is stored.
     */
    public static LocalUser get(Context context) {
        String json = PreferenceKeys.textPrefs().getUserJson(context, null);
        return json == null ? LocalUser.getDefault() : LocalUser.fromJson(json);
    }

    public static void save(Context context, LocalUser user) {
        PreferenceKeys.textPrefs().setUserJson(context, user.getJsonString());
    }

    /**
     * The user last reported to the analytics segments, or null before the first report.
     */
    @Nullable
    public static LocalUser getSaved(Context context) {
        String json = PreferenceKeys.textPrefs().getSegmentsUserJson(context, null);
        return json == null ? null : LocalUser.fromJson(json);
    }

    public static void setSaved(Context context, LocalUser user) {
        PreferenceKeys.textPrefs().setSegmentsUserJson(context, user.getJsonString());
    }
}
