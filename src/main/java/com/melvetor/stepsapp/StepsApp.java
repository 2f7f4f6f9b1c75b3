/*
 * Application class that holds the process-wide instance and starts the app's subsystems once
 * privacy consent exists. onCreate records the instance and calls init only when consent was
 * already given; otherwise SplashActivity calls init after agreement. init runs a fixed sequence:
 * persistence and SDK setup, launch-state flags, notifications, purchases, crash handling, then
 * database, localization, account, sync and lifecycle observers. Several steps fetch preference
 * accessors reflectively from static methods of one class and skip their work when that lookup
 * fails. A crash or a low-memory signal sets a restart alarm two seconds out.
 */
package com.melvetor.stepsapp;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;
import androidx.work.WorkManager;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.raizlabs.android.dbflow.config.FlowManager;
import app.database.AppDatabase;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.melvetor.shared.challenges.ChallengesManager;
import com.melvetor.shared.database.Database;
import com.melvetor.stepsapp.account.AccountManager;
import com.melvetor.stepsapp.account.LocalUser;
import com.melvetor.stepsapp.account.UserSegmentsManager;
import com.melvetor.stepsapp.challenges.settings.ChallengeSettings;
import com.melvetor.stepsapp.notifications.NotificationManager;
import com.melvetor.stepsapp.restart.CoreRestartBroadcastReceiver;
import com.melvetor.stepsapp.sync.SyncManager;

import ads.AdsManager;

import analytics2.HistoricalStepsFixer;
import analytics2.StepCache;

import app.challenges3.DefaultChallengesManager;

import app.database.FileRoomDatabase;

import app.prefs.PackageStore;
import app.prefs.DeviceProfile;
import app.prefs.PremiumStore;

import app.util.ActivityCounter;
import app.util.AppStateKt;
import app.util.FeatureFlags;
import app.util.SubscriptionPeriod;
import app.util.StoreType;
import app.util.WakeLockManager;

import io.sentry.Sentry;
import io.sentry.SentryLevel;
import io.sentry.SentryOptions;
import io.sentry.android.core.SentryAndroid;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.android.timber.SentryTimberIntegration;

import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

import org.trade.saturn.stark.privacy.PrivacyClient;

import com.melvetor.stepsapp.account.LocalUserStore;

public class StepsApp extends MultiDexApplication {
    /**
     * Set in onCreate, so getInstance returns null before Application.onCreate has run.
     */
    private static StepsApp instance = null;

    public AccountManager accountManager = null;
    public boolean inForeground;
    public SyncManager syncManager = null;
    public ChallengesManager challengesManager = null;
    public static boolean ready = false;
    public static boolean firstRun = false;
    public static boolean debugEnabled;
    /**
     * Seeded from the stored user in init; isPro falls back to it when no application context is
     * available.
     */
    public static Boolean isProCached = false;

    public static SubscriptionPeriod consentState = SubscriptionPeriod.NONE;
    public static StoreType purchaseProvider = StoreType.REVENUECAT;
    /**
     * Written only by OfferingsCallback: null until offerings arrive, and set back to null on an
     * error.
     */
    public static Offerings offerings = null;
    /**
     * Resets a user to defaults: not pro, theme limited to 2 or 3, calorie goal 300, distance goal
     * 3000.0, duration goal 1800 seconds. It then saves the user to both stores and turns sync off
     * when the package store accessor can be obtained.
     */
    public static void initUser(Activity activity, LocalUser user) {
        user.isPro = false;
        // Any value outside 2..3 becomes 3; for example theme 0 or 5 becomes 3, while 2 stays 2.
        if (user.theme < 2 || user.theme > 3) {
            user.theme = 3;
        }

        user.dailyCaloriesGoal = 300;
        user.setDistanceGoal(3000.0);
        // 30 * 60 = 1800 seconds.
        user.dailyDurationGoal = 30 * 60;

        LocalUserStore.save(activity, user);
        AppStateKt.saveUser(activity, user);

        PackageStore.Access packageAccess = getPackageStoreAccess();
        // A null accessor means the reflective lookup failed, and the sync preferences are left as
        // they were.
        if(null != packageAccess){
            packageAccess.setSyncEnabled(activity, false);
            packageAccess.setSyncWifiOnly(activity, false);
            packageAccess.setSyncInterval(activity, 0L);
        }
    }

    /**
     * Invokes the static no-argument method packageStore of PreferenceKeys by reflection (hence
     * invoke(null)); any reflection failure is printed and null is returned.
     */
    private static PackageStore.Access getPackageStoreAccess(){
        PackageStore.Access packageAccess = null;
       try{
            packageAccess = (PackageStore.Access) Class.forName("app.prefs.PreferenceKeys").
                    getDeclaredMethod("packageStore").
                    invoke(null);
       } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
           e.printStackTrace();
       }
       return packageAccess;
    }

    public static StepsApp getInstance() { return instance; }

    // Logs the crash, schedules a restart and kills the process
    public void handleCrash(Thread t, Throwable e) {
        Timber.e(e);
        // The restart alarm has to be set before the process is killed, because nothing runs after
        // that.
        scheduleRestart();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * The trace sample rate comes from feature flags; the Timber integration sends ERROR and above
     * as events and INFO and above as breadcrumbs.
     */
    public static void configureSentry(SentryAndroidOptions options) {
        options.setTracesSampleRate(FeatureFlags.getPerformanceMonitoringSampleRate());
        options.addIntegration(new SentryTimberIntegration(SentryLevel.ERROR, SentryLevel.INFO));
        options.setRelease("4.3.4-264");
        options.setEnvironment("production");
    }

    /**
     * ProcessLifecycleOwner reports the app as a whole, so onResume and onPause here track the
     * whole app entering and leaving the foreground rather than a single activity.
     */
    private void registerAppLifecycle() {

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {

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
                StepsApp.this.inForeground = false;
            }

            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onResume(owner);
                StepsApp.this.inForeground = true;
                // Each return to the foreground resets the ad shown count and has the step cache
                // check whether the day has changed.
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

        });
    }

    private void registerChallengeObserver() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ChallengeSettings());
    }

    /**
     * A first install date of 0 marks a first run: the current time is stored, auto-start is
     * turned off and flagC is cleared. On later runs flagC is false when the legacy-conversion
     * flag is on, and otherwise follows the auto-start preference, which defaults to true. If the
     * reflective lookup fails, the method returns and leaves firstRun and flagC unchanged.
     */
    private void initLaunchState() {
        PremiumStore.Access premiumAccess = null;
        try {
            premiumAccess = (PremiumStore.Access) Class.forName("app.prefs.PreferenceKeys").
                    getDeclaredMethod("premiumStore").
                    invoke(null);
        }catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            return;
        }
        if (null != premiumAccess && premiumAccess.getFirstInstallDate(getApplicationContext()) == 0) {
            premiumAccess.setFirstInstallDate(getApplicationContext(), System.currentTimeMillis());
            premiumAccess.setAutoStart(getApplicationContext(), false);
            StepsApp.firstRun = true;
            AppStateKt.flagC = false;
        } else {
            StepsApp.firstRun = false;
            boolean isConvertLegacyToAbo=false;
            try {
                isConvertLegacyToAbo = FeatureFlags.isConvertLegacyToAbo();
            }catch (NullPointerException ne){
                Timber.e(ne);
                isConvertLegacyToAbo = true;
            }
            if (isConvertLegacyToAbo) {
                AppStateKt.flagC = false;
            } else {
                AppStateKt.flagC = premiumAccess.isAutoStart(getApplicationContext(), true);
            }
        }
    }

    private void scheduleRestart() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The alarm fires 2000 ms after now on the elapsed-realtime clock, and the WAKEUP type
        // wakes the device if it is asleep.
        long delay = 2000L;

        alarmManager.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delay,
                CoreRestartBroadcastReceiver.getCrashIntent(this)
        );
    }

    /**
     * Copies values from the stored LocalUser into AccountManager only where the account's value
     * is missing, so values the account already has are kept. The manager is then registered as a
     * process lifecycle observer.
     */
    private void initAccount() {
        accountManager = new AccountManager(this);

        LocalUser user = LocalUserStore.get(this);

        // If account is not initialized properly, migrate from user data
        if (accountManager.getInstallationId() == null || accountManager.getInstallationId().isEmpty()) {
            accountManager.setInstallationId(user.installId);
        }

        if (accountManager.getAccessToken() == null || accountManager.getAccessToken().isEmpty()) {
            accountManager.setAccessToken(user.token);
        }

        // Only an unset (null) push setting is filled in from tosAgreed; an explicit false is
        // kept.
        if ((accountManager.getPushEnabled() == null)) {
            accountManager.setPushEnabled(user.tosAgreed);
        }

        ProcessLifecycleOwner.get().getLifecycle().addObserver(accountManager);
    }

    /**
     * challengesManager is created before the reflective lookup, so it exists even when the method
     * returns early. Examples: region "US" with label "" stays "US"; region "US" with label "DE"
     * becomes "DE" and the label is cleared; a null region with label "" becomes "".
     */
    private void initLocalization() {
        challengesManager = new DefaultChallengesManager(this, Locale.getDefault());
        PremiumStore.Access premiumAccess = null;
        try {
            premiumAccess = (PremiumStore.Access) Class.forName("app.prefs.PreferenceKeys").
                    getDeclaredMethod("premiumStore").
                    invoke(null);
        }catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            return;
        }
        String label = premiumAccess.getChallengesRegion(getApplicationContext(), "");

        String region = challengesManager.getRegion();

        // The stored label replaces the region when no region is set, or when the
        // label is non-empty and differs. The label is then cleared so it is applied once.
        if (region == null || (!TextUtils.isEmpty(label) && !label.equals(region))) {
            challengesManager.setRegion(label);
            premiumAccess.clearChallengesRegion(getApplicationContext());
        }
    }

    public Database database = null;

    private void initDatabase() {
        database = new FileRoomDatabase(this, "StepsApp");
    }

    private void initSentry() {
        SentryAndroid.init(this, new SentryConfigurator());
    }
    private void initSync() {
        syncManager = new SyncManager(WorkManager.getInstance(this));
        ProcessLifecycleOwner.get().getLifecycle().addObserver(syncManager);
    }

    private void initUserSegments() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new UserSegmentsManager());
    }

    /**
     * Can only turn the wake lock on: it does so when the pause button is not shown and fallback
     * tracking is in use, and otherwise leaves the setting as it was.
     */
    private void initWakeLockDefault() {
        DeviceProfile.Access pauseFlagAccess = null;
        try {
            pauseFlagAccess = (DeviceProfile.Access) Class.forName("app.prefs.PreferenceKeys").
                    getDeclaredMethod("pauseFlagSource").
                    invoke(null);
        }catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            return;
        }
        boolean pauseButtonShown = pauseFlagAccess.isPauseButtonShown(this, false);
        // When the pause button is shown, the wake lock is never enabled here.
        if (pauseButtonShown) {
            return;
        }
        if (AppStateKt.usesFallbackTracking(this)) {
            WakeLockManager.setEnabled(this, true);
        }
    }

    @SuppressWarnings("Convert2Lambda")
    public final class SentryConfigurator implements Sentry.OptionsConfiguration {

        @Override
        public final void configure(SentryOptions options) {
            StepsApp.configureSentry((SentryAndroidOptions) options);
        }
    }

    public void scheduleHourlyNotification() {
        // One-shot delay of one hour (3,600,000 ms). Each call creates a new Timer,
        // and the task calls this again, which forms the hourly chain.
        new Timer().schedule(new NotificationTask(), DateUtils.HOUR_IN_MILLIS);
    }

    /**
     * Runs on the Timer's background thread. It shows the notification only from 9:00 to 20:59; at
     * 21:00 or 8:59 it skips. It always reschedules, so the chain keeps going through the night.
     */
    class NotificationTask extends TimerTask {
        @Override
        public void run() {
            if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 9 &&
                    Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 21) {
                NotificationManager.showHourlyNotification(getApplicationContext());
            }

            scheduleHourlyNotification();
        }
    }

    public boolean isInForeground() {
        return inForeground;
    }

    /**
     * Reads the stored user when an application context exists, and otherwise returns the value
     * cached during init.
     */
    public Boolean isPro() {
        if (getApplicationContext() != null) {
            LocalUser user = LocalUserStore.get(StepsApp.getInstance());
            return user.isPro;
        } else {
            return isProCached;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before init so that code called during init can reach the app through
        // getInstance.
        instance = this;

        if (PrivacyClient.isPrivacyAgreed(this)) {
            init();
        }
    }

    @Override
    public void onLowMemory() {
        // Only sets the restart alarm; the process is not killed here.
        scheduleRestart();
        super.onLowMemory();
    }

    class OfferingsCallback implements ReceiveOfferingsCallback {
        @Override
        public void onError(PurchasesError error) {
            offerings = null;
        }

        @Override
        public void onReceived(Offerings revenuecatOfferings) {
            offerings = revenuecatOfferings;
        }
     }

    /**
     * Runs once consent exists, called from onCreate or from SplashActivity.
     */
    public void init() {
        FlowManager.init(this, new AppDatabase());
        FirebaseApp.initializeApp(this);
        initLaunchState();
        FacebookSdk.setAutoInitEnabled(false);

        ready = false;
        initPlaceholderOne();
        NotificationManager.createChannels(this);
        scheduleHourlyNotification();
        // Caches the stored pro flag for isPro to use when no application context is available.
        isProCached = LocalUserStore.get(this).isPro;
        registerActivityLifecycleCallbacks(new ActivityCounter());

        purchaseProvider = AppStateKt.getPurchaseProvider();
        // Only the RevenueCat provider configures purchases; offerings are requested
        // asynchronously and arrive through OfferingsCallback.
        if (purchaseProvider.equals(StoreType.REVENUECAT)) {
            Purchases.setDebugLogsEnabled(true);
            Purchases.configure(new PurchasesConfiguration.Builder(this, "REVENUECAT_API_KEY").build());
            Purchases.getSharedInstance().getOfferings(new StepsApp.OfferingsCallback());
        }

        FeatureFlags.fetchRemoteConfig();

        initWakeLockDefault();
        // From here on, any uncaught exception on a thread without its own handler goes to
        // handleCrash, which restarts the process.
        Thread.setDefaultUncaughtExceptionHandler(this::handleCrash);
        initSentry();
        initDatabase();
        initLocalization();
        initAccount();
        initSync();
        initUserSegments();
        registerChallengeObserver();
        registerAppLifecycle();
        HistoricalStepsFixer.Companion.launchFixSteps();
        initPlaceholderTwo();
        // The restart alarm is scheduled again on each run of init.
        CoreRestartBroadcastReceiver.scheduleRestartAlarm(this);
    }

    private void initPlaceholderOne() {
    }

    private void initPlaceholderTwo() {
    }
}
