/*
 * Declares only callbacks with no return value, so the listener holds no state; the parameters
 * (source, theme, metric, longClick) carry what the row chose, and the host decides what each call
 * does.
 */
package com.melvetor.stepsapp.util;

/**
 * Actions of the settings rows, implemented by the screen that hosts the settings list.
 */
public interface OnSettingsChangeListener {

    void showPro(String source);

    void onThemeSelected(int theme);

    void onSettingChanged();

    void onUnitsChanged(boolean metric);

    void onContact(boolean longClick);

    void onBodyMeasurements();

    void onBodyMeasurementsLongClick();

    void onGoogleFit();

    void onShare();

    void onImport();

    void onExport();

    void onRate();

    void onFollowFacebook();

    void onFollowTwitter();

    void onFollowInstagram();

    void onBlog();

    void onTip();

    void onHelp();

    void onWhatsNew();

    void onMoreDailyGoals();

    void onTerms();

    void onPrivacy();

    void onNotifications();

    void onPro();
}
