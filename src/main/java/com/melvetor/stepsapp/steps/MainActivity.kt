/*
 * Hosts the main screen: it swaps a steps page, a goals page and settings into one container,
 * keeps a bottom tab bar and an optional ad banner, and routes launch intents, notification extras
 * and links to challenge detail, the browser or the tracking pause switch. onCreate builds the
 * fragments and wires their callbacks through an attach listener, and onPause and onResume pair
 * the local step-count receiver. Each resume also rewrites the Google Fit setting from a feature
 * flag and, once onboarding is finished, starts step syncing after the activity-recognition
 * permission and queues delayed popup and upgrade screens. The pendingChallengeLink flag is shared
 * state: a link sets it, which opens challenge detail at once and the goals tab on the next resume
 * after onboarding.
 */
package com.melvetor.stepsapp.steps

import ads.AdsFragment
import ads.AdsManager
import analytics2.TrackingSwitch
import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import appstate.PremiumActivity
import browser.BrowserLauncher
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.adapter.YearPickerAdapter
import com.melvetor.stepsapp.ads.AdsCallback
import com.melvetor.stepsapp.bottomnavigation.OnBottomNavigationClick
import com.melvetor.stepsapp.bottomnavigation.OnBottomNavigationRefresh
import com.melvetor.stepsapp.challenges.detail.ChallengeDetailActivity
import com.melvetor.stepsapp.core.CoreService
import com.melvetor.stepsapp.model.MonthInterval
import com.melvetor.stepsapp.notifications.MotivationAlarmReceiver
import com.melvetor.stepsapp.onboarding.OnBoardingActivity
import com.melvetor.stepsapp.popup.PopupActivity
import com.melvetor.stepsapp.restart.CoreRestartBroadcastReceiver
import com.melvetor.stepsapp.setup.SetupActivity
import com.melvetor.stepsapp.sync.google.fit.GoogleFitActivity
import com.melvetor.stepsapp.sync.google.fit.GoogleFitSyncService
import com.melvetor.stepsapp.upgrade.UpgradeActivity
import app.consent.PrivacyConsent
import app.dailygoals.GoalsChallengesFragment
import app.databinding.ActivityMainBinding
import ui.fitsync.FitSyncFailedView
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import app.prefs.PreferenceKeys
import onboarding.AppSessionTracker
import settingsui.SettingsFragment
import app.tabs.MainTab
import app.tabs.MainTabsFragment
import timber.log.Timber
import app.ui.Destination
import app.ui.GoalViewModel
import app.ui.LinkType
import app.ui.NotificationAction
import app.ui.YearPickerFragment
import app.update.UpdateChecker
import com.melvetor.stepsapp.account.LocalUserStore
import app.util.UsageTracker
import app.util.UsageTracker.EventNames
import app.util.UsageTracker.EventNames.InHouseAd
import app.util.FeatureFlags
import app.util.RomDetector
import app.util.UriNormalizer
import app.util.googleFitModeEnabled
import app.util.hide
import app.util.isActivityRecognitionGranted
import app.util.isInForeground
import app.util.ActivityHelper.prepare
import app.util.show
import java.util.Calendar

class MainActivity : PremiumActivity(), OnBottomNavigationClick,
    AdsCallback, StepsFragment.Callbacks, YearPickerAdapter.OnChooseYearClick,
    OnBottomNavigationRefresh {
    private lateinit var binding: ActivityMainBinding
    private lateinit var stepsFragment: StepsFragment
    /**
     * Set once SetupActivity has been started, so the last check in needsSetup fails for the rest
     * of this activity instance and setup is not launched again on later resumes.
     */
    private var setupLaunched = false
    /**
     * True when the latest link targets challenges; openChallengeDetail does nothing while it is
     * false, and onResume clears it after opening the goals tab.
     */
    private var pendingChallengeLink = false
    /**
     * Registered for the local "step-count-update" broadcast only between onResume and onPause;
     * broadcasts arriving while the steps fragment reports it is not ready are ignored rather than
     * queued.
     */
    private val stepCountReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (stepsFragment.isReadyForUpdates()) {
                stepsFragment.refreshDailyData(true)
            }
        }
    }
    /**
     * Registered while the activity is constructed, as the result API requires. A denial does
     * nothing here; the next onResume finds the permission still missing and asks again.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                startStepSync()
            }
        }

    // The view model is built with the application instance as its only constructor argument.
    val viewModel: GoalViewModel by viewModels {
        object : ViewModelProvider.Factory {
            /**
             * Found by reflection, so the view model class needs a public constructor taking
             * exactly an Application, or getConstructor throws.
             */
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                modelClass.getConstructor(Application::class.java).newInstance(StepsApp.getInstance())
        }
    }

    private fun handleDynamicLink(intent: Intent) {
        // The listeners are bound to this activity, so Firebase drops them when it stops; the
        // resolved link is only logged.
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(this) { onDynamicLinkSuccess(it) }
            .addOnFailureListener(this) { onDynamicLinkFailure(it) }
    }

    private fun onDynamicLinkFailure(e: Exception) {
        Timber.tag("DEEPLINK").w("getDynamicLink:onFailure")
    }

    private fun onDynamicLinkSuccess(pendingDynamicLinkData: PendingDynamicLinkData?) {
        // Both a missing result and a result without a link are logged as Uri.EMPTY.
        val deepLink = if (pendingDynamicLinkData != null) {
            pendingDynamicLinkData.link ?: Uri.EMPTY
        } else {
            Uri.EMPTY
        }
        Timber.tag("DEEPLINK").w("Deeplink: %s", deepLink.toString())
    }

    override fun onNotPro() {
        // Both purchase outcomes refresh the view model, whose progressVisible observer in
        // onCreate then shows or hides the banner.
        super.onNotPro()
        viewModel.refreshProgress()
    }

    override fun onProConfirmed() {
        super.onProConfirmed()
        viewModel.refreshProgress()
    }

    override fun onYearChosen(year: Int) {
        // The chosen value is either a calendar year or the resource id of history_last12months;
        // that id selects index 0 and the last twelve months, while a year such as 2023 is used
        // both as the selected index and as the year whose months are loaded.
        if (year == R.string.history_last12months) {
            stepsFragment.setSelectedIndex(0)
            stepsFragment.currentDisplayData().setMonthData(MonthInterval.getMonthStatsOfLastYear())
        } else {
            stepsFragment.setSelectedIndex(year)
            stepsFragment.currentDisplayData().setMonthData(MonthInterval.getMonthStatsForYear(year))
        }
        stepsFragment.updateMonthSwipeViews()
        stepsFragment.updateMonthArrows()
        stepsFragment.updateYearChart(true)
        // Looked up by the same tag onChooseYear shows the picker under, so the picker closes
        // after a choice.
        val yearPickerFragment = supportFragmentManager.findFragmentByTag(
            "year_picker_fragment",
        )
        if (yearPickerFragment != null) {
            supportFragmentManager.beginTransaction().remove(yearPickerFragment).commit()
        }
    }

    override fun onAdLoaded() {
        // Hides the banner container; the progressVisible observer also calls this when the banner
        // should not be visible.
        binding.adsBanner.hide()
    }

    override fun onHideAds() {
        binding.adsBanner.hide()
    }

    override fun onChooseYear(selectedYear: Int) {
        val fragment = YearPickerFragment.newInstance().apply {
            setSelectedYear(selectedYear)
        }
        // The tag must match the one onYearChosen looks up to remove the picker.
        fragment.show(supportFragmentManager, "year_picker_fragment")
    }

    override fun onStepsClick() {
        stepsFragment.getToolbarFragment().expand()
        stepsFragment.onStepsClick()
    }

    override fun onChallengesClick() {
        stepsFragment.getToolbarFragment().collapse()
        stepsFragment.onChallengesClick()
    }

    override fun onProfileClick() {
        stepsFragment.switchToNextTab()
    }

    override fun onGoalsClick() {
        // Puts back the steps fragment created in onCreate rather than a new one; allowing state
        // loss lets this run after state is saved, at the cost of losing the swap on restore.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainerView, stepsFragment)
            .commitAllowingStateLoss()
    }

    override fun openGoals(isFourTabs: Boolean) {
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.fragmentContainerView,
                GoalsChallengesFragment.newInstance(isFourTabs, EventNames.ScreenFlowAd.GOALS_SETTING),
            )
            .commitAllowingStateLoss()
    }

    /**
     * Refresh requests from the steps fragment only reselect the tab in the bottom bar.
     */
    override fun onRefresh(mainTab: MainTab) = openTab(mainTab)

    fun openTab(selectedTab: MainTab) {
        // When the bottom bar is not yet attached under its tag, the selection is silently
        // skipped.
        val navigationFragment = supportFragmentManager.findFragmentByTag(
            "BottomNavigationFragment",
        )
        if (navigationFragment is MainTabsFragment) {
            navigationFragment.setSelectedTab(selectedTab)
        }
    }

    override fun onAdFailed(eventId: String) {
        // Opens the upgrade screen labelled with the ad's event id; onResume reuses this for the
        // intermittent upgrade prompt.
        val inHouseAdId = eventId ?: "None"
        UpgradeActivity.start(this, inHouseAdId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Handle the splash screen transition.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A fresh steps fragment replaces whatever the container holds, including one restored
        // after recreation, and is kept in the field that the click handlers use.
        stepsFragment = StepsFragment.create().apply {
            setBottomNavigationRefresh(this@MainActivity)
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainerView, stepsFragment)
            .commit()
        supportFragmentManager.beginTransaction()
            .replace(R.id.bottomBar, MainTabsFragment(), "BottomNavigationFragment")
            .commit()
        // Fragment transactions commit asynchronously, so this listener, added after the commits,
        // still sees the steps and tab fragments attach and hands them this activity as their
        // listener; ad fragments added later by showAdsBanner get wired the same way.
        supportFragmentManager.addFragmentOnAttachListener { _, fragment ->
            if (fragment is StepsFragment) {
                fragment.setCallbacks(this)
            }
            if (fragment is MainTabsFragment) {
                fragment.setNavigationListener(this)
            }
            if (fragment is AdsFragment) {
                fragment.setAdsCallback(this)
            }
        }
        // Visible progress means the banner is shown; otherwise it is hidden through onAdLoaded,
        // and the remove-ads button follows the same value.
        viewModel.progressVisible.observe(this) { isVisible: Boolean ->
            if (isVisible) {
                showAdsBanner()
            } else {
                onAdLoaded()
            }
            stepsFragment.updateRemoveAdsButton(isVisible)
        }
        intent?.extras?.let {
            handleIntentExtras(it)
        }
        // A link whose last path segment is "challenges" sets the pending flag and opens challenge
        // detail, and the goals tab follows on resume; any other last segment, such as "profile",
        // clears the flag and nothing opens.
        intent?.data?.let {
            val segments = it.pathSegments
            val lastPart = segments.lastOrNull()
            pendingChallengeLink = lastPart == "challenges"
            openChallengeDetail(it)
        }
        // Runs once per creation: ad setup, an initial progress refresh that drives the banner
        // observer, the consent flow and the retention alarm.
        AdsManager.initAds(applicationContext as Application)
        viewModel.refreshProgress()
        PrivacyConsent.start(this)
        scheduleMotivationAlarm()
    }

    // Notifications reopen this activity with SINGLE_TOP, which hands their extras in here.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        intent.extras?.let {
            handleIntentExtras(it)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with registerStepReceiver in onResume, so no step broadcasts reach this screen
        // while it is paused.
        unregisterStepReceiver()
        prepare(this)
    }

    override fun onResume() {
        super.onResume()
        // The Google Fit preference is rewritten before startStepSync below reads it.
        registerStepReceiver()
        toggleGoogleFitMode()
        // Reads the current intent, which onNewIntent replaces, so the dynamic link is resolved
        // again on every resume.
        intent?.let {
            handleDynamicLink(it)
        }
        // Posted before the onboarding check below, so it also runs for users who have not
        // finished onboarding; showOnboarding itself returns when onboarding is done, and the 1500
        // ms delay is skipped if the screen has left the foreground.
        Handler(Looper.getMainLooper()).postDelayed({
            if (isInForeground) {
                showOnboarding()
            }
        }, 1500)
        if (!localUser.isOnboardingFinished) {
            return
        }
        // Cleared after use so the goals tab opens once per link; this is reached only after
        // onboarding is finished, so an earlier link waits until then.
        // The tab is selected first: selecting it opens the goals page, which the challenges page
        // then replaces.
        if (pendingChallengeLink) {
            openTab(MainTab.GOALS)
            openGoals(true)
            pendingChallengeLink = false
        }
        // With the permission granted, syncing starts at once; otherwise the launcher's callback
        // starts it on approval.
        if (isActivityRecognitionGranted(this)) {
            startStepSync()
        } else {
            permissionLauncher.launch(Manifest.permission.ACTIVITY_RECOGNITION)
        }
        Handler(Looper.getMainLooper()).postDelayed({
            if (isInForeground) {
                PopupActivity.start(this, LocalUserStore.get(this).isPro)
            }
        }, 1500)
        UpdateChecker.checkForUpdate(this)

        // shouldShowUpgrade stores the current time whenever it returns true, so the interval
        // counts from the resume that decided to prompt, not from when the delayed screen appears.
        if (shouldShowUpgrade()) {
            Handler(Looper.getMainLooper()).postDelayed({
                if (isInForeground) {
                    onAdFailed(EventNames.getInHouseAdName(InHouseAd.INTERMITTENT))
                }
            }, 1500)
        }
    }

    private fun startStepSync() {
        // The failed-sync flag wins over Google Fit mode: a failed last sync shows the banner and
        // falls back to the core service, Fit mode alone starts the Fit sync service, and neither
        // starts the core service. The restart alarm is scheduled in all three cases.
        val store = PreferenceKeys.premiumStore()
        val isGoogleFitMode = store.isGoogleFitSyncEnabled(this)
        val isGoogleFitBannerVisible = store.isGoogleFitLastSyncFailed(this)
        UsageTracker.logEvent(
            "GoogleFit",
            mapOf(
                Pair(
                    "Sync_Mode",
                    isGoogleFitMode.toString(),
                ),
            ),
        )

        if (isGoogleFitBannerVisible) {
            showGoogleFitBanner()

            CoreService.startService(this)
        } else if (isGoogleFitMode) {
            GoogleFitSyncService.startService(this)
        } else {
            CoreService.startService(this)
        }
        CoreRestartBroadcastReceiver.scheduleRestartAlarm(this)

        // Setup opens only after the sync service has started; needsSetup can also start the
        // battery prompt as a side effect.
        if (needsSetup()) {
            startActivity(SetupActivity.createIntent(this))
            setupLaunched = true
        }
    }

    private fun openChallengeDetail(data: Uri) {
        // Only acts while the pending flag is set; the uri is normalised before challenge detail
        // receives it.
        if (pendingChallengeLink) {
            val url = UriNormalizer.normalize(data)
            ChallengeDetailActivity.startWithDeepLink(this, url)
        }
    }

    private fun handleIntentExtras(it: Bundle) {
        if (it.getBoolean(
                "fromNotification",
                false,
            )
        ) {
            UsageTracker.logRetentionDays(this)
        }
        // A push's data arrives as string extras (FMService).
        val notificationId = it.getString(
            NotificationAction.NOTIFICATION_ID.getName(),
        )?.toIntOrNull() ?: -1
        if (notificationId >= 0) {
            when (notificationId) {
                4 -> UsageTracker.logWeeklyReport()
                6 -> UsageTracker.logProgressReport()
            }
        }
        val isPause = it.getBoolean(
            NotificationAction.ACTION_PAUSE.getName(),
            false,
        )
        val isResume = it.getBoolean(
            NotificationAction.ACTION_RESUME.getName(),
            false,
        )
        // When both pause and resume are set, pause wins.
        if (isPause) {
            TrackingSwitch.setPaused(baseContext, true)
        } else if (isResume) {
            TrackingSwitch.setPaused(baseContext, false)
        }
        val actionType = it.getString("type")
        if (actionType != null) {
            UsageTracker.logPushChannel(actionType)
            // The type is lowercased before matching, so only lowercase names returned by getName
            // can match; an unknown type is logged and otherwise ignored.
            when (actionType.lowercase()) {
                LinkType.BLOG.getName() -> {
                    openContent(it.getString(LinkType.BLOG.content), true)
                }

                LinkType.LINK.getName() -> {
                    openContent(it.getString(LinkType.LINK.content))
                }

                LinkType.DEEPLINK.getName() -> {
                    val data = Uri.parse(it.getString(LinkType.DEEPLINK.content))
                    pendingChallengeLink = true
                    openChallengeDetail(data)
                }
            }
        }
        // When challenges are disabled only a toast appears; otherwise a leading slash is stripped
        // before parsing, so "/challenges/42" becomes the relative uri "challenges/42".
        if (it.getBoolean(Destination.CHALLENGES.getName(), false)) {
            if (!StepsApp.getInstance().challengesManager.isEnabled) {
                Toast.makeText(applicationContext, R.string.challenges_not_available, Toast.LENGTH_SHORT).show()
            } else {
                val deeplink = it.getString(Destination.CHALLENGES.deepLink)
                if (deeplink != null) {
                    val deeplinkModified = deeplink.removePrefix("/")
                    pendingChallengeLink = true
                    val data = Uri.parse(deeplinkModified)
                    openChallengeDetail(data)
                }
            }
        }
    }

    // In-app content is shown from the settings tab; other links need a non-empty url.
    private fun openContent(url: String?, inApp: Boolean = false) {
        // The blog path first swaps the container to settings and selects the settings tab, then
        // passes the url to the launcher even when null or empty.
        if (inApp) {
            onHomeClick()
            openTab(MainTab.SETTINGS)
            BrowserLauncher.openBlogPost(this, url)
        } else {
            if (url.isNullOrEmpty()) {
                return
            }
            BrowserLauncher.openUrl(this, url)
        }
    }

    override fun onHomeClick() {
        // Replaces whatever page is in the container with a new settings fragment; allowing state
        // loss lets this run from intent handling after state is saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainerView, SettingsFragment.newInstance())
            .commitAllowingStateLoss()
    }

    override fun onMonthTabSelected() {
        // Long clicks in the bottom bar are enabled while the month tab is selected and disabled
        // again by onTabChanged.
        val navigationFragment = supportFragmentManager.findFragmentByTag(
            "BottomNavigationFragment",
        )
        if (navigationFragment is MainTabsFragment) {
            navigationFragment.enableLongClick()
        }
    }

    override fun onTabChanged() {
        val navigationFragment = supportFragmentManager.findFragmentByTag(
            "BottomNavigationFragment",
        )
        if (navigationFragment is MainTabsFragment) {
            navigationFragment.disableLongClick()
        }
    }

    fun showAdsBanner() {
        // Each call replaces the banner slot with a new ad fragment, which the attach listener
        // from onCreate wires to this activity's ad callbacks.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.adsBanner,
                AdsFragment(),
            ).commit()
        binding.adsBanner.show()
    }

    /**
     * With days at 0 or below any existing alarm is cancelled. Otherwise, for example, with days 3
     * and hour 19 on the 10th, the first alarm is the 13th at 19:00 and repeats every three days.
     * RTC alarms do not wake the device and are delivered when it next wakes.
     */
    private fun scheduleMotivationAlarm() {
        val days = FeatureFlags.getAppRetentionExpiredDays()
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        val alarmIntent = MotivationAlarmReceiver.getPendingIntent(this)

        if (days <= 0) {
            alarmManager.cancel(alarmIntent)
            return
        }

        val hour = FeatureFlags.getAppRetentionEventTime().toInt()

        val calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }

        calendar.add(Calendar.DAY_OF_MONTH, days.toInt())
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        alarmManager.setRepeating(
            AlarmManager.RTC,
            calendar.timeInMillis,
            AlarmManager.INTERVAL_DAY * days,
            alarmIntent,
        )
    }

    private fun unregisterStepReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
            stepCountReceiver,
        )
    }

    private fun registerStepReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(
            stepCountReceiver,
            IntentFilter("step-count-update"),
        )
    }

    private fun toggleGoogleFitMode() {
        // Runs on every resume and overwrites both the in-memory switch and the stored setting, so
        // the feature flag alone decides the Fit mode that startStepSync reads.
        if (FeatureFlags.isConvertLegacyToAbo()) {
            googleFitModeEnabled = false
            PreferenceKeys.premiumStore()
                .setGoogleFitSyncEnabled(this, false)
        } else {
            googleFitModeEnabled = true
            PreferenceKeys.premiumStore()
                .setGoogleFitSyncEnabled(this, true)
        }
    }

    private fun needsSetup(): Boolean {
        // A stored one-shot request is consumed here: it returns true once and is cleared.
        // Otherwise a custom ROM whose battery prompt was not yet shown gets that prompt and no
        // setup; any other device needs setup only if onboarding is finished, setup was not
        // launched in this instance, no setup time is stored and the prompt was never shown.
        val inMemoryRequest = PreferenceKeys.boolPrefs()
            .getIgnoreBatteryOptimisation(this, false)
        if (inMemoryRequest) {
            PreferenceKeys.boolPrefs().setIgnoreBatteryOptimisation(this, false)
            return true
        }
        val promptShown = PreferenceKeys.premiumStore()
            .isBatteryPromptShown(this, false)
        val setupShown =
            PreferenceKeys.premiumStore().getSetupLastShown(this, 0L) != 0L
        if (!promptShown && RomDetector.isCustomRom()) {
            AppSessionTracker.promptBatteryOptimisation(
                this,
            )
        }
        val onboardingFinished = localUser.isOnboardingFinished
        return onboardingFinished && !setupLaunched && !setupShown && !promptShown &&
            !RomDetector.isCustomRom()
    }

    private fun shouldShowUpgrade(): Boolean {
        // Pro users and a disabled flag never prompt. The last prompt time defaults to the install
        // date, and the elapsed days are a float: with an interval of 3, a gap of 2.5 days returns
        // false, while 3.2 days stores the current time and returns true.
        if (localUser.isPro) {
            return false
        }
        val isIntermittent = FeatureFlags.isIntermittentPurchaseScreenEnabled()
        if (!isIntermittent) {
            return false
        }
        val installTime = PreferenceKeys.premiumStore()
            .getFirstInstallDate(this)
        var lastPromptTime = PreferenceKeys.premiumStore().getInterval(this, installTime)
        val currentTimeMillis = System.currentTimeMillis()
        val interferenceLimitDays = FeatureFlags.getIntermittentPurchaseScreenInterval()

        if ((currentTimeMillis - lastPromptTime) /
            (24f * 60 * 60 * 1000) < interferenceLimitDays
        ) {
            return false
        }
        lastPromptTime = currentTimeMillis
        PreferenceKeys.premiumStore().setInterval(this, lastPromptTime)
        return true
    }

    private fun showGoogleFitBanner() {
        // The view id is generated because the ConstraintSet can only reference views that have an
        // id. The banner spans the width and sits above the bottom edge with the default margin. A
        // tap removes it, clears the failed-sync flag so startStepSync stops showing it, and opens
        // the Google Fit screen.
        FitSyncFailedView(this).also { errorView ->
            errorView.listener = View.OnClickListener {
                binding.root.removeView(errorView)
                PreferenceKeys.premiumStore()
                    .setGoogleFitLastSyncFailed(this, false)
                val visit = GoogleFitActivity.createIntent(this)
                startActivity(visit)
            }
            errorView.id = View.generateViewId()
            binding.root.addView(errorView,
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ))
            ConstraintSet().also { set ->
                set.clone(binding.root)
                set.connect(
                    errorView.id,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    resources.getDimensionPixelSize(R.dimen.default_margin),
                )
                set.connect(
                    errorView.id,
                    ConstraintSet.START,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.START,
                )
                set.connect(
                    errorView.id,
                    ConstraintSet.END,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.END,
                )
            }.applyTo(binding.root)
        }
    }

    private fun showOnboarding() {
        // Returns early once onboarding is finished, which keeps the delayed call from onResume
        // from reopening onboarding on every resume.
        if (localUser.isOnboardingFinished) {
            return
        }

        val intent: Intent = OnBoardingActivity.newIntent(this)
        startActivity(intent)
    }
}
