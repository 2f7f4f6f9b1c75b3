/*
 * Runs a step-statistics screen with day, week and month tabs: three swipeable DailyViews with a
 * circular chart, an hourly bar chart and a week line chart, and for months three swipeable
 * CalendarViews above a year line chart. The selection lives in displayData, and the live count
 * comes from StepCache. onPause saves today's figures to number preferences, and loadInitialData
 * reads them back. Chart highlights, calendar taps, arrows, swipes and toolbar events change the
 * selection and redraw through updateDailyViews, animateGoals and updateYearChart. Boolean fields
 * carry animation timing across lifecycle callbacks, and the swipe listeners must exist before any
 * of their views are read.
 */
package com.melvetor.stepsapp.steps

import ads.AdsManager
import android.animation.Animator
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.airbnb.lottie.LottieAnimationView
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.ViewIds
import com.melvetor.stepsapp.bottomnavigation.OnBottomNavigationRefresh
import com.melvetor.stepsapp.model.DayInterval
import com.melvetor.stepsapp.model.DisplayData
import com.melvetor.stepsapp.model.HourInterval
import com.melvetor.stepsapp.model.MonthInterval
import com.melvetor.stepsapp.model.Stat
import com.melvetor.stepsapp.upgrade.UpgradeActivity
import com.melvetor.stepsapp.util.SwipeTouchListener
import com.melvetor.stepsapp.view.DailyView
import com.melvetor.stepsapp.view.GoalsView
import com.melvetor.stepsapp.view.calendar.CalendarView
import com.melvetor.stepsapp.view.chart.BarChartView
import com.melvetor.stepsapp.view.chart.ChartConstants
import com.melvetor.stepsapp.view.chart.ChartView
import com.melvetor.stepsapp.view.chart.LineChartView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import app.prefs.PreferenceKeys
import analytics2.StepCache
import app.util.UsageTracker
import app.util.Helper
import app.util.DateUtil
import app.util.DensityUtils
import app.util.ScreenMetricsProvider
import app.util.ThemePalette
import app.util.ViewVisibility
import java.text.DateFormat
import java.text.DateFormatSymbols
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.internal.Ref

/**
 * Registers itself as the highlight callback of the three charts, as the callback of the three
 * calendar views and as the toolbar fragment's callback, so the overrides below run when those
 * views report a highlight, a day tap or a tab change. Every view lookup goes through the private
 * findViewById at the bottom, which returns null once the fragment has no view.
 */
class StepsFragment : Fragment(), ChartView.HighlightCallback, CalendarView.CalendarViewCallback,
    ToolbarFragment.StepsFragmentCallback {

    /**
     * Written by refreshTab and onDayIntervalSelected. animateGoals reads it only after an
     * isInitialized check. In the month tab, onHighlightMoved and onHighlightReleased hand it back
     * to onDayIntervalSelected to restore the tapped calendar day after an hour highlight ends.
     */
    private lateinit var selectedDayInterval: DayInterval

    /**
     * Built in setupSwipeListeners. Its visible, left and right views are the three CalendarViews
     * that updateMonthSwipeViews fills with the selected month and its neighbours.
     */
    private lateinit var swipeTouchListenerMonthly: SwipeTouchListener

    /**
     * Built in setupSwipeListeners. Nearly every method casts its visible, left and right views to
     * DailyView, so they all depend on onActivityCreated having run first.
     */
    internal lateinit var swipeTouchListenerDaily: SwipeTouchListener

    /**
     * Created in onCreate, started by playAchievementSound and released in onDestroy; it must not
     * be touched after onDestroy.
     */
    private lateinit var mediaPlayer: MediaPlayer

    /**
     * The StepCache count taken in onDestroyView. applyChartAnimations skips the week-chart
     * animation when the current count still equals it. Until the first onDestroyView it is 0.
     */
    private var savedSteps: Int = 0

    /**
     * Set in onPause. It is cleared by applyChartAnimations, and on the month tab by refreshTab
     * and refreshDailyData. While it is set, onResume schedules refreshDailyData,
     * isReadyForUpdates returns false and applyChartAnimations forces the week animation when the
     * step count has changed.
     */
    private var wasPaused: Boolean = false

    /**
     * Each flag lets its chart play its intro animation once; showBarChart, showWeekChart and
     * updateYearChart check and then set them.
     */
    internal var barChartAnimated: Boolean = false
    private var weekChartAnimated: Boolean = false
    private var monthChartAnimated: Boolean = false

    /**
     * Hours of the selected day. applyChartAnimations fills it from selectedDay.hourIntervals, and
     * onDayIntervalSelected fills it from a calendar day. A bar-chart highlight index reads
     * straight into it.
     */
    private var hourIntervals: List<HourInterval>? = null

    /**
     * Set from outside through setSelectedIndex, and only passed on to callbacks.onChooseYear.
     */
    private var selectedIndex: Int = 0

    /**
     * Read from ScreenMetricsProvider in onViewCreated. It is given to both SwipeTouchListeners as
     * a float and is the top separator's full width, so it must be set before onActivityCreated
     * builds the listeners.
     */
    private var screenInfo: Int = 0

    /**
     * Lets onActivityCreated schedule its delayed first refresh only once; the posted task clears
     * it whether or not the fragment was visible.
     */
    private var firstLoad = true

    /**
     * False while a chart highlight is being dragged and true again on release. refreshDailyData
     * refreshes the tab only while it is true, so a live step update does not replace the day the
     * user is pointing at.
     */
    private var shouldSelectLatest = true

    /**
     * Set in onDestroyView. onCreateView then returns savedView instead of inflating again, and
     * onActivityCreated skips its setup. onResume refreshes and clears it, animateGoals uses it to
     * choose a delay, and onTabSelected lets a repeated tab through.
     */
    private var viewDestroyed: Boolean = false

    /**
     * The view kept in onDestroyView and handed back by onCreateView on the next creation, so its
     * child views and listeners carry over.
     */
    private var savedView: View? = null

    /**
     * Set from the tapped calendar day in onDayIntervalSelected and shown through formatDate in
     * month_name.
     */
    private var selectedDate: Date = Date()

    /**
     * Checked before the achievement sound is queued; the background task sets it after starting
     * the player.
     */
    private var soundPlayed: Boolean = false

    /**
     * False from showMonthView until the calendar container's appear animation ends. onTabSelected
     * ignores taps while it is false, so a tab switch cannot overlap that animation.
     */
    private var monthViewReady = true

    /**
     * Two-step state of the ads button: in HIDE a click calls onHideAds and switches to REMOVE,
     * and in REMOVE a click opens UpgradeActivity. updateRemoveAdsButton resets it to HIDE.
     */
    private var adsMode: AdsMode = AdsMode.HIDE

    /**
     * Set before playGoalAnimation loads the drawable and cleared in animateGoalIcon's finished
     * branch, so a second playGoalAnimation call does not start another load meanwhile.
     */
    private var goalAnimating: Boolean = false

    /**
     * Handed to whichever DailyView shows the newest day, through bindNavigation.
     */
    private var bottomNavigationRefresh: OnBottomNavigationRefresh? = null

    /**
     * Built with StepsApp.ready and holds weekData and monthData. Every selection index the
     * arrows, charts and swipes change lives here.
     */
    override val displayData: DisplayData = DisplayData(StepsApp.ready)

    /**
     * Created with this fragment and placed into R.id.toolbar in onViewCreated. Its selectedTab,
     * read through getSelectedTab, is the tab state every method here branches on.
     */
    internal val toolbarFragment: ToolbarFragment = ToolbarFragment()

    private var callbacks: Callbacks? = null

    /**
     * Whether the goal animation has run for the day. loadInitialData reads it from preferences
     * and resets it when the saved date is not today or StepsApp.ready is set. It becomes true
     * 3700 ms after the animation starts, saveTodayData stores it, and onResume uses it to set the
     * share button's progress to the end or the start.
     */
    private var animationFinished: Boolean = false

    /**
     * Makes animateGoals schedule at most one applyChartAnimations at a time; refreshTab also
     * skips its redraw while it is set. applyChartAnimations clears it, and so does animateGoals'
     * goal-reached branch, which schedules nothing.
     */
    private var chartUpdatePending: Boolean = false

    /**
     * True until the first applyChartAnimations. With viewDestroyed it decides whether
     * animateGoals waits and whether the week chart animates.
     */
    private var firstDraw: Boolean = true

    /**
     * HOUR pairs the bar chart with the circular chart, WEEK pairs the week line chart with it,
     * and MONTH shows the calendars with the year line chart.
     */
    enum class ChartTab {
        HOUR, WEEK, MONTH
    }

    companion object {

        fun create(): StepsFragment {
            return StepsFragment()
        }
    }

    /**
     * onTabSelected shows a fullscreen ad on the day and month tabs only when this is false. It
     * casts the host activity to MainActivity on every read.
     */
    private val isCheckMainActivity: Boolean
        get() {
            val mainActivity = activity as MainActivity
            return mainActivity.hasPremium()
        }

    /**
     * Returns null when the fragment currently has no view.
     */
    override fun getScrollView(): ScrollView? {
        return findViewById(ViewIds.scroll_view)
    }

    /**
     * Skips the call while the clip is already playing, so repeated goal triggers do not restart
     * it.
     */
    private fun playAchievementSound() {
        if (mediaPlayer.isPlaying) return
        mediaPlayer.start()
    }

    /**
     * Called twice per goal animation. While animationFinished is false it shows the overlay,
     * scrolls to the top, sizes it and starts the drawable. Once onGoalAnimationStarted has set
     * animationFinished, the second call clears the overlay and restores touch handling.
     */
    internal fun animateGoalIcon(animation: AnimationDrawable) {
        if (activity == null) return

        if (!animationFinished) {
            ViewVisibility.show(findViewById<AppCompatImageView>(ViewIds.animation_goal))

            val scrollView: ScrollView? = findViewById(ViewIds.scroll_view)
            scrollView?.smoothScrollTo(0, 0)

            val toolbarHeight = findViewById<FragmentContainerView>(ViewIds.toolbar)?.height ?: 0
            val chartWidth = findViewById<FrameLayout>(ViewIds.circularChartViewContainer)?.width ?: 0
            val chartHeight = findViewById<FrameLayout>(ViewIds.circularChartViewContainer)?.height ?: 0
            // The overlay is a square that fits the chart plus the toolbar above it. For example,
            // a toolbar 100 px high and a chart 600 px wide and 500 px high give size = min(600,
            // 600) = 600.
            val size = minOf(chartWidth, chartHeight + toolbarHeight)
            val imageViewLottie: AppCompatImageView? = findViewById(ViewIds.animation_goal)
            imageViewLottie?.let {
                it.layoutParams = ConstraintLayout.LayoutParams(size, size)
                val halfSize = size / 2f
                // Centres the square on the chart below the toolbar; with the numbers above,
                // translationY = 100 + 250 - 300 = 50 and translationX = 300 - 300 = 0.
                it.translationY = toolbarHeight + chartHeight / 2f - halfSize
                it.translationX = chartWidth / 2f - halfSize
                // Posting lets the new layout params take effect before the drawable starts and
                // before onGoalAnimationStarted checks the overlay's state.
                it.post {
                    animation.start()
                    onGoalAnimationStarted()
                }
            }
        } else {
            // Finished branch: clearing goalAnimating lets a later playGoalAnimation start again.
            goalAnimating = false

            val imageView: AppCompatImageView? = findViewById(ViewIds.animation_goal)
            imageView?.background = null

            ViewVisibility.hide(findViewById<AppCompatImageView>(ViewIds.animation_goal))

            // Undoes the disable done in onGoalAnimationStarted, in case this branch runs before
            // its 2800 ms task.
            swipeTouchListenerDaily.enable()
            val scrollView: ScrollView? = findViewById(ViewIds.scroll_view)
            // A listener that returns false lets the scroll view handle touches again, replacing
            // the blocking listener set in onGoalAnimationStarted.
            scrollView?.setOnTouchListener { _, _ -> false }

            val lottieAnimationView: LottieAnimationView? = findViewById(ViewIds.button_share)
            // When the share button exists and is not animating, it jumps to its last frame to
            // show its end state; a missing button makes the safe calls below do nothing.
            if (lottieAnimationView == null || !lottieAnimationView.isAnimating) {
                findViewById<LottieAnimationView>(ViewIds.button_share)?.frame =
                    findViewById<LottieAnimationView>(ViewIds.button_share)?.maxFrame?.toInt() ?: 0
            }
        }
    }

    /**
     * Setting the triple first matters because updateArrowAlphas passes the allowed directions to
     * this same listener.
     */
    private fun setDailySwipeViews(previous: DailyView, active: DailyView, next: DailyView) {
        swipeTouchListenerDaily.setSwipeViews(previous, active, next)
        updateArrowAlphas()
    }

    /**
     * The monthly counterpart of setDailySwipeViews, followed by updateMonthArrows.
     */
    private fun setMonthlySwipeViews(previous: CalendarView, active: CalendarView, next: CalendarView) {
        swipeTouchListenerMonthly.setSwipeViews(previous, active, next)
        updateMonthArrows()
    }

    /**
     * Does nothing once animationFinished is set, without a host or context, or while a drawable
     * load is in flight. When the goal is reached it loads and tints the frame animation off the
     * main thread and hands it to AnimationStartAction on the UI thread. Otherwise it clears any
     * leftover overlay and rewinds the share button.
     */
    private fun playGoalAnimation() {
        if (!animationFinished && activity != null && context != null && !goalAnimating) {
            if (hasReachedStepGoal()) {
                goalAnimating = true
                doAsync {
                    // A null context yields a null drawable, and then nothing is handed to the UI
                    // thread.
                    val animationDrawable = context?.let {
                        ContextCompat.getDrawable(it, R.drawable.animation_goal)
                    } as AnimationDrawable?
                    if (animationDrawable != null) {
                        // Tints every frame with the theme's accent colour while keeping each
                        // frame's alpha.
                        animationDrawable.setColorFilter(ThemePalette.forTheme(context).accentColor, PorterDuff.Mode.SRC_ATOP)
                        uiThread(AnimationStartAction(this@StepsFragment, animationDrawable))
                    }
                }
            } else {
                // Goal not reached, for example after the day changed: the overlay's background is
                // dropped.
                val animationGoal: AppCompatImageView? = findViewById(ViewIds.animation_goal)
                animationGoal?.background = null

                val buttonShare: LottieAnimationView? = findViewById(ViewIds.button_share)
                if (buttonShare != null) {
                    // Resetting animationFinished here lets the goal animation play again if the
                    // goal is reached later.
                    animationFinished = false

                    ViewVisibility.hide(findViewById<AppCompatImageView>(ViewIds.animation_goal))

                    if (!buttonShare.isAnimating) {
                        // Rewinds an idle share button to its first frame to match the unreached
                        // state.
                        buttonShare.frame = buttonShare.minFrame.toInt()
                    }
                }
            }
        }
    }

    /**
     * Called from showMonthView each time the month tab opens. It registers this fragment on all
     * three calendars, so a tap on any of them reaches onDayIntervalSelected.
     */
    private fun setCalendarCallbacks() {
        val calendarView1: CalendarView? = findViewById(ViewIds.calendarLayoutViewOne)
        calendarView1?.setCallback(this)

        val calendarView2: CalendarView? = findViewById(ViewIds.calendarLayoutViewTwo)
        calendarView2?.setCallback(this)

        val calendarView3: CalendarView? = findViewById(ViewIds.calendarLayoutViewThree)
        calendarView3?.setCallback(this)
    }

    private fun createDailySwipeListener() {
        // The listener reports whether a start was seen, so one gesture shifts the day exactly once.
        val swipeStarted = Ref.BooleanRef()
        // screenInfo is read here, so onViewCreated must have run before onActivityCreated builds
        // the listener.
        swipeTouchListenerDaily = SwipeTouchListener(screenInfo.toFloat()).also {
            it.setOnSwipeListener(WeekSwipeListener(swipeStarted, this))
        }
    }

    private fun createMonthlySwipeListener() {
        // A separate BooleanRef, so a daily gesture in progress cannot affect the monthly
        // listener's state.
        val swipeStarted = Ref.BooleanRef()
        swipeTouchListenerMonthly = SwipeTouchListener(screenInfo.toFloat()).also {
            it.setOnSwipeListener(MonthSwipeListener(swipeStarted, this))
        }
    }

    /**
     * Fills the seven weekday header cells from the locale's short weekday names. A locale whose
     * country code is pt takes its names from pt-BR. The column order follows Calendar's first day
     * of the week.
     */
    private fun setWeekdayNames() {
        val userLocale = Locale.getDefault()
        val country = userLocale.country.lowercase(Locale.ROOT)
        val fixedLocale = if (country == "pt") Locale("pt", "BR") else userLocale
        // shortWeekdays is indexed by the Calendar day constants, which is why it is read with
        // Calendar.MONDAY and the others instead of 0 to 6.
        val weekdays = DateFormatSymbols.getInstance(fixedLocale).shortWeekdays
        val firstDay = Calendar.getInstance().firstDayOfWeek

        // Any first day other than Monday, such as Saturday, falls to the Sunday-first order.
        if (firstDay == Calendar.MONDAY) {
            findViewById<TextView>(ViewIds.calendar_day_1)!!.text = weekdays[Calendar.MONDAY].uppercase(Locale.ROOT)
            findViewById<TextView>(ViewIds.calendar_day_2)!!.text = weekdays[Calendar.TUESDAY].uppercase(Locale.ROOT)
            findViewById<TextView>(ViewIds.calendar_day_3)!!.text = weekdays[Calendar.WEDNESDAY].uppercase(Locale.ROOT)
            findViewById<TextView>(ViewIds.calendar_day_4)!!.text = weekdays[Calendar.THURSDAY].uppercase(Locale.ROOT)
            findViewById<TextView>(ViewIds.calendar_day_5)!!.text = weekdays[Calendar.FRIDAY].uppercase(Locale.ROOT)
            findViewById<TextView>(ViewIds.calendar_day_6)!!.text = weekdays[Calendar.SATURDAY].uppercase(Locale.ROOT)
            findViewById<TextView>(ViewIds.calendar_day_7)!!.text = weekdays[Calendar.SUNDAY].uppercase(Locale.ROOT)
        } else {
            findViewById<TextView>(ViewIds.calendar_day_1)!!.text = weekdays[Calendar.SUNDAY].uppercase(Locale.ROOT)
            findViewById<TextView>(ViewIds.calendar_day_2)!!.text = weekdays[Calendar.MONDAY].uppercase(Locale.ROOT)
            findViewById<TextView>(ViewIds.calendar_day_3)!!.text = weekdays[Calendar.TUESDAY].uppercase(Locale.ROOT)
            findViewById<TextView>(ViewIds.calendar_day_4)!!.text = weekdays[Calendar.WEDNESDAY].uppercase(Locale.ROOT)
            findViewById<TextView>(ViewIds.calendar_day_5)!!.text = weekdays[Calendar.THURSDAY].uppercase(Locale.ROOT)
            findViewById<TextView>(ViewIds.calendar_day_6)!!.text = weekdays[Calendar.FRIDAY].uppercase(Locale.ROOT)
            findViewById<TextView>(ViewIds.calendar_day_7)!!.text = weekdays[Calendar.SATURDAY].uppercase(Locale.ROOT)
        }
    }

    /**
     * The listeners must exist before their views are set, because setting the views updates the
     * arrows, which call setAllowedDirections. The first view of each triple starts out visible.
     */
    private fun setupSwipeListeners() {
        createDailySwipeListener()

        val dailyViewOne: DailyView = findViewById(ViewIds.dailyViewOne)!!
        val dailyViewTwo: DailyView = findViewById(ViewIds.dailyViewTwo)!!
        val dailyViewThree: DailyView = findViewById(ViewIds.dailyViewThree)!!

        setDailySwipeViews(dailyViewOne, dailyViewTwo, dailyViewThree)

        createMonthlySwipeListener()
        val calendarViewOne = findViewById<CalendarView>(ViewIds.calendarLayoutViewOne)!!
        val calendarViewTwo = findViewById<CalendarView>(ViewIds.calendarLayoutViewTwo)!!
        val calendarViewThree = findViewById<CalendarView>(ViewIds.calendarLayoutViewThree)!!

        setMonthlySwipeViews(calendarViewOne, calendarViewTwo, calendarViewThree)

        // canScrollVertically(1) checks whether the content can still scroll down. When it can,
        // both swipe listeners start disabled; when it fits, they start enabled.
        val canScrollVertically = findViewById<ScrollView>(ViewIds.scroll_view)!!.canScrollVertically(1)
        if (canScrollVertically) {
            swipeTouchListenerDaily.disable()
            swipeTouchListenerMonthly.disable()
        } else {
            swipeTouchListenerDaily.enable()
            swipeTouchListenerMonthly.enable()
        }
    }

    /**
     * Opens the month tab. It shows the calendar block, registers the calendar callbacks, animates
     * the calendar in and the circular chart out, gives each calendar its height and then fills
     * the calendars with the selected month and its neighbours.
     */
    private fun showMonthView() {
        // Tab switching stays blocked until the withEndAction below calls onMonthHeaderDone.
        monthViewReady = false
        ViewVisibility.show(findViewById<LinearLayout>(ViewIds.monthViewContainer))
        ViewVisibility.show(findViewById<LinearLayout>(ViewIds.month_header))
        ViewVisibility.show(findViewById<CalendarView>(ViewIds.calendarLayoutViewOne))

        setCalendarCallbacks()

        val calendarViewContainer: FrameLayout? = findViewById(ViewIds.calendarViewContainer)
        calendarViewContainer?.let {
            it.scaleX = 1.2f
            it.scaleY = 1.2f
            it.alpha = 0f
            ViewVisibility.show(it)

            // ViewPropertyAnimator starts on the next frame without a start() call. The header
            // fades in when the animation begins, and the tab lock lifts when it ends.
            it.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .withLayer()
                .withStartAction { showMonthHeader() }
                .withEndAction { onMonthHeaderDone() }
        }

        // A container that has not been laid out yet reports 0. The fallback then takes the top
        // content height minus 56 dp, so a 1200 px container at density 2 gives 1200 - 112 = 1088
        // px.
        var availableHeight = findViewById<FrameLayout>(ViewIds.calendarViewContainer)!!.height
        if (availableHeight == 0) {
            availableHeight =
                findViewById<FrameLayout>(ViewIds.top_content_container)!!.height -
                    DensityUtils.dpToPx(56f, context).toInt()
        }
        findViewById<CalendarView>(ViewIds.calendarLayoutViewOne)!!.setAvailableHeight(availableHeight)
        findViewById<CalendarView>(ViewIds.calendarLayoutViewTwo)!!.setAvailableHeight(availableHeight)
        findViewById<CalendarView>(ViewIds.calendarLayoutViewThree)!!.setAvailableHeight(availableHeight)

        val circularChartViewContainer: FrameLayout? = findViewById(ViewIds.circularChartViewContainer)
        // The shrink-and-fade runs only if the circular chart is not already gone, and
        // hideCircularChart hides it when the animation ends.
        if (circularChartViewContainer != null
            && findViewById<FrameLayout>(ViewIds.circularChartViewContainer)!!.visibility != View.GONE
        ) {
            circularChartViewContainer.animate()
                .scaleX(0.8f)
                .scaleY(0.8f)
                .alpha(0f)
                .withLayer()
                .withEndAction { hideCircularChart(circularChartViewContainer) }
        }

        updateMonthSwipeViews()
    }

    /**
     * Schedules the chart and goal redraw after refreshTab or a period change. Only one redraw can
     * be pending, and StepsApp.debugEnabled turns every animation off. When the goal is reached
     * and its animation has not finished, only the goal stats are updated now. Otherwise
     * applyChartAnimations is posted to the main looper after a delay.
     */
    private fun animateGoals(
        animateWeekChart: Boolean,
        animateText: Boolean,
        hoursAnimation: Boolean,
        isLiveUpdate: Boolean
    ) {
        if (!chartUpdatePending) {
            chartUpdatePending = true

            var shouldAnimateWeekChart = animateWeekChart
            var shouldAnimateText = animateText
            var shouldAnimateHours = hoursAnimation
            if (StepsApp.debugEnabled) {
                shouldAnimateWeekChart = false
                shouldAnimateText = false
                shouldAnimateHours = false
            }

            // Goal-reached path: nothing is posted, so the pending flag is released here, and the
            // stats refresh immediately.
            if (!animationFinished && activity != null && context != null && hasReachedStepGoal()) {
                chartUpdatePending = false
                val goalsView = findViewById<GoalsView>(ViewIds.goalsView)
                if (goalsView != null && this::selectedDayInterval.isInitialized) {
                    goalsView.updateStats(
                        selectedDayInterval.calories.toInt(),
                        selectedDayInterval.distance.toInt(),
                        selectedDayInterval.activeMinutes.toInt(),
                        true,
                        shouldAnimateText,
                        GoalsView.StatStyle.Circle,
                        true
                    )
                }
            } else {
                val delay: Long
                // Index 6 is the last of the week's seven days. After a recreated view or on the
                // first draw, the redraw waits for the running chart animation plus 200 ms; with
                // an ANIMATION_DURATION of 1000 that is 1200 ms.
                if (displayData.weekData.currentDayIndex == 6) {
                    delay = if (viewDestroyed || firstDraw) ChartConstants.ANIMATION_DURATION.toLong() + 200 else 0L
                } else {
                    shouldAnimateWeekChart = false
                    delay = 0L
                }
                // The week chart animates only on a first draw or after the view was recreated,
                // and only with the newest day selected.
                if (!viewDestroyed && !firstDraw) {
                    shouldAnimateWeekChart = false
                }
                // Live updates never wait, so step counts appear as they arrive.
                val finalDelay = if (!isLiveUpdate) delay else 0L
                Handler(Looper.getMainLooper()).postDelayed({
                    applyChartAnimations(
                        shouldAnimateWeekChart,
                        isLiveUpdate,
                        shouldAnimateHours,
                        shouldAnimateText
                    )
                }, finalDelay)
            }
        }
    }

    /**
     * Used for every data refresh. The month tab only clears wasPaused, since its views are driven
     * by updateYearChart. The hour and week tabs redraw the daily views and record the selected
     * day before animateGoals, all skipped while a chart update is already pending.
     */
    private fun refreshTab(
        animateWeekChart: Boolean,
        animateDailyViews: Boolean,
        animateText: Boolean,
        isLiveUpdate: Boolean
    ) {
        // Passes null as the previous tab together with the current one.
        toolbarFragment.updateTabIndicator(null, toolbarFragment.getSelectedTab())
        if (toolbarFragment.getSelectedTab() != ChartTab.HOUR && toolbarFragment.getSelectedTab() != ChartTab.WEEK) {
            wasPaused = false
        } else if (!chartUpdatePending) {
            updateDailyViews(animateDailyViews)
            selectedDayInterval = displayData.weekData.selectedDay.dayInterval
            animateGoals(animateWeekChart, animateText, false, isLiveUpdate)
        }
    }

    /**
     * Compares the live StepCache count with the host's daily goal; with StepsApp.ready set, the
     * selected day's steps are used instead. Zero steps or a zero goal never count as reached. For
     * a goal of 10000, 10000 steps returns true and 9999 returns false.
     */
    private fun hasReachedStepGoal(): Boolean {
        val mainActivity = activity as MainActivity
        var steps = StepCache.getSteps()
        val goal = mainActivity.localUser.stepsPerDay
        if (StepsApp.ready) {
            steps = displayData.weekData.selectedDay.dayInterval.steps
        }
        return steps != 0 && goal != 0 && steps >= goal
    }

    /**
     * Moves the day or month selection one step back in left-to-right locales. In right-to-left
     * locales it moves forward instead, because onViewCreated mirrors the charts. Week indices
     * stay within 0 to 6 and month indices within 0 to 11; at an end the move is skipped and only
     * the trend values refresh.
     */
    private fun onPreviousPeriod() {
        if (!Helper.isRtlLocale()) {
            if (toolbarFragment.getSelectedTab() == ChartTab.WEEK || toolbarFragment.getSelectedTab() == ChartTab.HOUR) {
                val nextIndex = displayData.weekData.index - 1
                if (nextIndex >= 0) {
                    // selectChartItem selects the day and refreshes the views before the new index
                    // is written to weekData.index.
                    selectChartItem(findViewById<LineChartView>(ViewIds.weekLineChartView)!!, nextIndex)
                    displayData.weekData.index = nextIndex
                    animateWeekChart(false, true)
                }
            }
            if (toolbarFragment.getSelectedTab() == ChartTab.MONTH) {
                val nextIndex = displayData.monthData.selectedMonthIndex - 1
                if (nextIndex >= 0) {
                    selectChartItem(findViewById<LineChartView>(ViewIds.yearLineChartView)!!, nextIndex)
                    displayData.monthData.selectedMonthIndex = nextIndex
                    // onReset clears the calendar day selection and redraws the year chart and the
                    // month summary for the new month.
                    onReset()
                }
            }
        } else {
            if (toolbarFragment.getSelectedTab() == ChartTab.WEEK || toolbarFragment.getSelectedTab() == ChartTab.HOUR) {
                val nextIndex = displayData.weekData.index + 1
                if (nextIndex <= 6) {
                    selectChartItem(findViewById<LineChartView>(ViewIds.weekLineChartView)!!, nextIndex)
                    displayData.weekData.index = nextIndex
                    animateWeekChart(false, true)
                }
            }
            if (toolbarFragment.getSelectedTab() == ChartTab.MONTH) {
                val nextIndex = displayData.monthData.selectedMonthIndex + 1
                if (nextIndex <= 11) {
                    selectChartItem(findViewById<LineChartView>(ViewIds.yearLineChartView)!!, nextIndex)
                    displayData.monthData.selectedMonthIndex = nextIndex
                    onReset()
                }
            }
        }

        toolbarFragment.updateTrendValues()
    }

    /**
     * The mirror of onPreviousPeriod: forward in left-to-right locales and back in right-to-left
     * ones, with the same 0 to 6 and 0 to 11 bounds.
     */
    private fun onNextPeriod() {
        if (!Helper.isRtlLocale()) {
            if (toolbarFragment.getSelectedTab() == ChartTab.WEEK || toolbarFragment.getSelectedTab() == ChartTab.HOUR) {
                val nextIndex = displayData.weekData.index + 1
                if (nextIndex <= 6) {
                    selectChartItem(findViewById<LineChartView>(ViewIds.weekLineChartView)!!, nextIndex)
                    displayData.weekData.index = nextIndex
                    animateWeekChart(false, true)
                }
            }
            if (toolbarFragment.getSelectedTab() == ChartTab.MONTH) {
                val nextIndex = displayData.monthData.selectedMonthIndex + 1
                if (nextIndex <= 11) {
                    selectChartItem(findViewById<LineChartView>(ViewIds.yearLineChartView)!!, nextIndex)
                    displayData.monthData.selectedMonthIndex = nextIndex
                    onReset()
                }
            }
        } else {
            if (toolbarFragment.getSelectedTab() == ChartTab.WEEK || toolbarFragment.getSelectedTab() == ChartTab.HOUR) {
                val nextIndex = displayData.weekData.index - 1
                if (nextIndex >= 0) {
                    selectChartItem(findViewById<LineChartView>(ViewIds.weekLineChartView)!!, nextIndex)
                    displayData.weekData.index = nextIndex
                    animateWeekChart(false, true)
                }
            }
            if (toolbarFragment.getSelectedTab() == ChartTab.MONTH) {
                val nextIndex = displayData.monthData.selectedMonthIndex - 1
                if (nextIndex >= 0) {
                    selectChartItem(findViewById<LineChartView>(ViewIds.yearLineChartView)!!, nextIndex)
                    displayData.monthData.selectedMonthIndex = nextIndex
                    onReset()
                }
            }
        }
        toolbarFragment.updateTrendValues()
    }

    /**
     * Fills the three DailyViews from weekData: the visible one gets the selected day, and the
     * side ones get the neighbouring days only when those days can be selected. It then refreshes
     * the arrows. It needs swipeTouchListenerDaily, so it must run after setupSwipeListeners.
     */
    internal fun updateDailyViews(animate: Boolean) {
        val weekData = displayData.weekData
        val interval = weekData.selectedDay.dayInterval

        val currentDayView = swipeTouchListenerDaily.visibleView as DailyView
        val previousDayView = swipeTouchListenerDaily.leftView as DailyView
        val nextDayView = swipeTouchListenerDaily.rightView as DailyView

        // Newest day: without StepsApp.ready the live StepCache count replaces the stored steps.
        // The view is bound to the bottom navigation, and the goal animation is checked here.
        // Older days are shown idle.
        if (weekData.currentDayIndex == 6) {
            if (!StepsApp.ready) {
                interval.steps = StepCache.getSteps()
            }

            currentDayView.bindNavigation(bottomNavigationRefresh)
            playGoalAnimation()
        } else {
            currentDayView.showIdle()
        }
        currentDayView.setInterval(interval, animate, animate)

        if (weekData.canSelectOneDayEarlier()) {
            previousDayView.setInterval(weekData.dayBeforeSelectedDay.dayInterval)
        }

        if (weekData.canSelectOneDayLater()) {
            nextDayView.setInterval(weekData.dayAfterSelectedDay.dayInterval)
        }
        updateArrowAlphas()
    }

    /**
     * Brings the three DailyViews in line with the selected day after a week-chart highlight ends.
     * weekData.index is synced to currentDayIndex. On the hour and week tabs the view showing the
     * newest day is bound to the navigation: the visible view when position is 6, or the
     * right-hand view when it is 5. On the month tab no binding or idle call is made for the
     * visible or next view.
     */
    fun updateWeekSwipeViews() {
        val weekData = displayData.weekData
        val interval = weekData.selectedDay.dayInterval
        val weekPosition = weekData.currentDayIndex
        displayData.weekData.index = weekPosition

        val currentDayView = swipeTouchListenerDaily.visibleView as DailyView
        // The visible view animates its first change but not its second, unlike the side views,
        // which are set without flags.
        currentDayView.setInterval(interval, true, false)
        if (toolbarFragment.getSelectedTab() == ChartTab.WEEK) {
            if (weekPosition == 6) {
                currentDayView.bindNavigation(bottomNavigationRefresh)
            } else {
                currentDayView.showIdle()
            }
        }
        if (toolbarFragment.getSelectedTab() == ChartTab.HOUR) {
            if (weekPosition == 6) {
                currentDayView.bindNavigation(bottomNavigationRefresh)
            } else {
                currentDayView.showIdle()
            }
        }

        val previousDayView = swipeTouchListenerDaily.leftView as DailyView
        val dayBefore = weekData.dayBeforeSelectedDay
        if (dayBefore != null) {
            previousDayView.setInterval(dayBefore.dayInterval)
            // The previous day can never be the newest, so it is always idle.
            previousDayView.showIdle()
        }

        val nextDayView = swipeTouchListenerDaily.rightView as DailyView
        val dayAfter = weekData.dayAfterSelectedDay
        if (dayAfter != null) {
            nextDayView.setInterval(dayAfter.dayInterval)
            if (toolbarFragment.getSelectedTab() == ChartTab.WEEK) {
                if (weekPosition == 5) {
                    nextDayView.bindNavigation(bottomNavigationRefresh)
                } else {
                    nextDayView.showIdle()
                }
            }
            if (toolbarFragment.getSelectedTab() == ChartTab.HOUR) {
                if (weekPosition == 5) {
                    nextDayView.bindNavigation(bottomNavigationRefresh)
                } else {
                    nextDayView.showIdle()
                }
            }
        }
    }

    /**
     * Dims the day arrow that cannot move to 0.2, leaves movable arrows at 0.4 and passes the
     * matching allowed-direction value to the daily swipe listener. With the newest day selected
     * in a left-to-right locale, the next arrow is 0.2, the previous is 0.4 and 8 is passed. In
     * right-to-left the same day gives previous 0.2, next 0.4 and 4, matching the mirrored charts.
     */
    private fun updateArrowAlphas() {
        val weekData = displayData.weekData
        val arrowPreviousDay = findViewById<AppCompatImageView>(ViewIds.arrow_previous_day)
        val arrowNextDay = findViewById<AppCompatImageView>(ViewIds.arrow_next_day)

        if (arrowPreviousDay == null || arrowNextDay == null) {
            return
        }

        val isReverseLayout = Helper.isRtlLocale()
        if (!isReverseLayout) {
            if (weekData.canSelectOneDayEarlier() && weekData.canSelectOneDayLater()) {
                arrowPreviousDay.alpha = 0.4f
                arrowNextDay.alpha = 0.4f
                swipeTouchListenerDaily.setAllowedDirections(12)
            } else if (weekData.canSelectOneDayLater()) {
                arrowPreviousDay.alpha = 0.2f
                arrowNextDay.alpha = 0.4f
                swipeTouchListenerDaily.setAllowedDirections(4)
            } else {
                arrowPreviousDay.alpha = 0.4f
                arrowNextDay.alpha = 0.2f
                swipeTouchListenerDaily.setAllowedDirections(8)
            }
        } else {
            if (weekData.canSelectOneDayEarlier() && weekData.canSelectOneDayLater()) {
                arrowPreviousDay.alpha = 0.4f
                arrowNextDay.alpha = 0.4f
                swipeTouchListenerDaily.setAllowedDirections(12)
            } else if (!weekData.canSelectOneDayLater()) {
                arrowPreviousDay.alpha = 0.2f
                arrowNextDay.alpha = 0.4f
                swipeTouchListenerDaily.setAllowedDirections(4)
            } else {
                arrowPreviousDay.alpha = 0.4f
                arrowNextDay.alpha = 0.2f
                swipeTouchListenerDaily.setAllowedDirections(8)
            }
        }
    }

    /**
     * Always asks for the week-chart animation as a non-live update; animateGoals can still turn
     * it off.
     */
    internal fun animateWeekChart(animateText: Boolean, hoursAnimation: Boolean) {
        animateGoals(true, animateText, hoursAnimation, false)
    }

    /**
     * Logs the week view as the first screen shown and prepares the achievement sound, which
     * onDestroy releases.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val contentType = UsageTracker.ContentType.ACTIVITY_SCREEN_FLOW
        UsageTracker.logViewItem(
            "WeekView",
            contentType,
            UsageTracker.Category.INSIGHTS,
            mapOf(contentType.title to "WeekView")
        )

        mediaPlayer = MediaPlayer.create(context, R.raw.achieved_action)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // A view kept from onDestroyView is reused instead of inflating a fresh layout, so the
        // later setup in onActivityCreated is skipped for it.
        if (viewDestroyed) return savedView
        // CHANGING makes size changes inside the container animate, not only added or removed
        // children.
        container?.layoutTransition?.enableTransitionType(android.animation.LayoutTransition.CHANGING)
        return inflater.inflate(R.layout.fragment_steps, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The callback is set before the transaction, which commits asynchronously, so the toolbar
        // can reach this fragment from its own lifecycle.
        toolbarFragment.setCallback(this)
        // The child manager: R.id.toolbar is in this fragment's view, which may go before the commit runs.
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.toolbar, toolbarFragment)
        transaction.commit()
        // The toolbar's share and year buttons take the theme's accent colour once it is attached.
        doAsync { uiThread(ShareColorAction(this@StepsFragment, this)) }
        screenInfo = ScreenMetricsProvider.getScreenInfo(activity)

        findViewById<ScrollView>(ViewIds.scroll_view)!!.viewTreeObserver.addOnScrollChangedListener {
            updateTopSeparator()
        }

        // Mirroring the three charts is why onPreviousPeriod, onNextPeriod and both arrow updaters
        // swap directions in right-to-left locales.
        if (Helper.isRtlLocale()) {
            findViewById<BarChartView>(ViewIds.barChartView)!!.scaleX = -1f
            findViewById<LineChartView>(ViewIds.weekLineChartView)!!.scaleX = -1f
            findViewById<LineChartView>(ViewIds.yearLineChartView)!!.scaleX = -1f
        }

        // The day and month arrows share onPreviousPeriod and onNextPeriod, which decide by the
        // selected tab what to move.
        findViewById<AppCompatImageView>(ViewIds.arrow_previous_day)?.setOnClickListener { clickedView ->
            onPrevDayClick(clickedView)
        }
        findViewById<AppCompatImageView>(ViewIds.arrow_next_day)?.setOnClickListener { clickedView ->
            onNextDayClick(clickedView)
        }
        findViewById<AppCompatImageView>(ViewIds.arrow_previous_month)?.setOnClickListener { clickedView ->
            onPrevMonthClick(clickedView)
        }
        findViewById<AppCompatImageView>(ViewIds.arrow_next_month)?.setOnClickListener { clickedView ->
            onNextMonthClick(clickedView)
        }
        setWeekdayNames()
    }

    private fun onPrevDayClick(@Suppress("UNUSED_PARAMETER") view: View) {
        onPreviousPeriod()
    }

    private fun onNextDayClick(@Suppress("UNUSED_PARAMETER") view: View) {
        onNextPeriod()
    }

    private fun onPrevMonthClick(@Suppress("UNUSED_PARAMETER") view: View) {
        onPreviousPeriod()
    }

    private fun onNextMonthClick(@Suppress("UNUSED_PARAMETER") view: View) {
        onNextPeriod()
    }

    /**
     * Widens the top separator with the scroll position up to full width at 100 px of scroll. A
     * scrollY of 50 gives half of screenInfo, and anything past 100 stays at full width. The
     * toolbar's own separator gets the raw scrollY.
     */
    private fun updateTopSeparator() {
        val scrollView = findViewById<ScrollView>(ViewIds.scroll_view) ?: return
        toolbarFragment.setTopSeparatorAlpha(scrollView.scrollY)
        val scroll = scrollView.scrollY / 100f
        val multiplier = if (scroll > 1f) 1f else scroll
        val separator = findViewById<View>(ViewIds.top_separator)!!
        val params = separator.layoutParams
        params.width = (screenInfo * multiplier).toInt()
        separator.requestLayout()
    }

    /**
     * Does nothing when the circular chart is already visible. Otherwise it fades out the month
     * block if it is showing, hiding its container when that animation ends. It then pops the
     * circular chart in from 60% scale and zero alpha.
     */
    private fun showCircularChart() {
        val circularChartViewContainer = findViewById<FrameLayout>(ViewIds.circularChartViewContainer)!!
        if (circularChartViewContainer.visibility != View.VISIBLE) {
            val monthViewContainer = findViewById<LinearLayout>(ViewIds.monthViewContainer)
            if (monthViewContainer != null && monthViewContainer.visibility != View.GONE) {
                findViewById<LinearLayout>(ViewIds.month_header_text)!!.animate().alpha(0f).withLayer()
                findViewById<LinearLayout>(ViewIds.short_week_days)!!.animate().alpha(0f).withLayer()
                findViewById<FrameLayout>(ViewIds.calendarViewContainer)!!.animate()
                    .scaleX(1.2f)
                    .scaleY(1.2f)
                    .alpha(0f)
                    .withLayer()
                    .withEndAction { hideMonthViewContainer() }
            }
            circularChartViewContainer.visibility = View.VISIBLE
            circularChartViewContainer.scaleX = 0.6f
            circularChartViewContainer.scaleY = 0.6f
            circularChartViewContainer.alpha = 0f
            circularChartViewContainer.animate().scaleX(1f).scaleY(1f).alpha(1f).withLayer()
        }
    }

    /**
     * Switches to the week line chart only if it is not already visible, and plays its intro
     * animation the first time.
     */
    private fun showWeekChart() {
        val weekLineChartView = findViewById<LineChartView>(ViewIds.weekLineChartView)!!
        if (weekLineChartView.visibility != View.VISIBLE) {
            findViewById<LineChartView>(ViewIds.weekLineChartView)?.visibility = View.VISIBLE
            findViewById<LineChartView>(ViewIds.yearLineChartView)?.visibility = View.GONE
            findViewById<BarChartView>(ViewIds.barChartView)?.visibility = View.GONE
            if (!weekChartAnimated) {
                findViewById<LineChartView>(ViewIds.weekLineChartView)!!.playIntroAnimation()
                weekChartAnimated = true
            }
        }
    }

    /**
     * Switches to the bar chart only if it is not already visible, and plays its intro the first
     * time.
     */
    private fun showBarChart() {
        val barChartView = findViewById<BarChartView>(ViewIds.barChartView)!!
        if (barChartView.visibility != View.VISIBLE) {
            findViewById<LineChartView>(ViewIds.weekLineChartView)!!.visibility = View.GONE
            findViewById<LineChartView>(ViewIds.yearLineChartView)!!.visibility = View.GONE
            barChartView.visibility = View.VISIBLE
            if (!barChartAnimated) {
                barChartView.playIntroAnimation()
                barChartAnimated = true
            }
        }
    }

    private fun hideCircularChart(thisApply: FrameLayout) {
        ViewVisibility.hide(thisApply)
    }

    /**
     * Started by showMonthView's container animation; both header rows fade in from zero alpha.
     */
    private fun showMonthHeader() {
        val monthHeaderText = findViewById<LinearLayout>(ViewIds.month_header_text)
        monthHeaderText?.let {
            it.alpha = 0f
            ViewVisibility.show(it)
            it.animate().alpha(1f).withLayer()
        }
        val monthHeaderShort = findViewById<LinearLayout>(ViewIds.short_week_days)
        monthHeaderShort?.let {
            it.alpha = 0f
            ViewVisibility.show(it)
            it.animate().alpha(1f).withLayer()
        }
    }

    private fun onMonthHeaderDone() {
        monthViewReady = true
    }

    /**
     * Runs when showCircularChart's fade-out ends. The header rows stay out of view, and the
     * container leaves the layout.
     */
    private fun hideMonthViewContainer() {
        ViewVisibility.makeInvisible(findViewById<LinearLayout>(ViewIds.month_header_text))
        ViewVisibility.makeInvisible(findViewById<LinearLayout>(ViewIds.short_week_days))
        findViewById<LinearLayout>(ViewIds.monthViewContainer)?.visibility = View.GONE
    }

    /**
     * Cross-fades the share button and the choose-year button over 150 ms by scaling and fading
     * between 0 and 1; it returns at once when the share button already matches. The end listeners
     * swap the day arrows with the month arrows. setListener replaces any listener a previous call
     * left on the same animator.
     */
    private fun setShareButtonVisible(visible: Boolean) {
        val shareButtonVisible = findViewById<LottieAnimationView>(ViewIds.button_share)!!.visibility == View.VISIBLE
        if (shareButtonVisible == visible) {
            return
        }
        val shareAlpha = if (visible) 1f else 0f
        val chooseYearAlpha = if (!visible) 1f else 0f
        val duration = 150L

        findViewById<LottieAnimationView>(ViewIds.button_share)!!.animate()
            .alpha(shareAlpha)
            .scaleX(shareAlpha)
            .scaleY(shareAlpha)
            .setDuration(duration)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    // Only the hiding direction acts here; showing relies on onAnimationStart
                    // making the share button visible.
                    if (!visible) {
                        findViewById<LottieAnimationView>(ViewIds.button_share)?.visibility = View.GONE
                        ViewVisibility.show(findViewById<AppCompatImageView>(ViewIds.arrow_previous_month))
                        ViewVisibility.show(findViewById<AppCompatImageView>(ViewIds.arrow_next_month))
                        ViewVisibility.hide(findViewById<AppCompatImageView>(ViewIds.arrow_next_day))
                        ViewVisibility.hide(findViewById<AppCompatImageView>(ViewIds.arrow_previous_day))
                    }
                }

                override fun onAnimationStart(animation: Animator) {
                    findViewById<LottieAnimationView>(ViewIds.button_share)!!.visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            }).start()

        findViewById<AppCompatImageButton>(ViewIds.buttonChooseYear)!!.animate()
            .alpha(chooseYearAlpha)
            .scaleX(chooseYearAlpha)
            .scaleY(chooseYearAlpha)
            .setDuration(duration)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    // Swaps back to the day arrows only when share is being shown and the fragment
                    // is still visible when the fade ends.
                    if (isVisible && visible) {
                        findViewById<AppCompatImageButton>(ViewIds.buttonChooseYear)!!.visibility = View.GONE
                        ViewVisibility.show(findViewById<AppCompatImageView>(ViewIds.arrow_next_day))
                        ViewVisibility.show(findViewById<AppCompatImageView>(ViewIds.arrow_previous_day))
                        ViewVisibility.makeInvisible(findViewById<AppCompatImageView>(ViewIds.arrow_previous_month))
                        ViewVisibility.makeInvisible(findViewById<AppCompatImageView>(ViewIds.arrow_next_month))
                    }
                }

                // Made visible at the start of both directions, so a fade-out is actually seen
                // before it becomes gone.
                override fun onAnimationStart(animation: Animator) {
                    findViewById<AppCompatImageButton>(ViewIds.buttonChooseYear)!!.visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            }).start()
    }

    /**
     * Runs once the goal overlay's drawable has started. It plays the achievement sound in the
     * background, and while the drawable runs it blocks scrolling and swiping. After 2800 ms input
     * returns and the share button stops repeating. After 3700 ms animationFinished is set, which
     * sends the next animateGoalIcon call down its clean-up branch, and the share button plays.
     */
    private fun onGoalAnimationStarted() {
        if (!animationFinished) {
            if (!soundPlayed) {
                doAsync {
                    playAchievementSound()
                    soundPlayed = true
                }
            }
            val animationGoal = findViewById<AppCompatImageView>(ViewIds.animation_goal) ?: return
            if (animationGoal.visibility == View.VISIBLE) {
                val goalDrawable = animationGoal.drawable as AnimationDrawable
                if (goalDrawable.isRunning) {
                    // Block scrolling and swiping while the goal animation runs
                    findViewById<ScrollView>(ViewIds.scroll_view)!!.setOnTouchListener { _, _ -> true }
                    swipeTouchListenerDaily.disable()
                    Handler(Looper.getMainLooper()).postDelayed({
                        swipeTouchListenerDaily.enable()
                        findViewById<LottieAnimationView>(ViewIds.button_share)?.repeatCount = 0
                        findViewById<ScrollView>(ViewIds.scroll_view)?.setOnTouchListener { _, _ -> false }
                    }, 2800L)
                    Handler(Looper.getMainLooper()).postDelayed({
                        animationFinished = true
                        val shareButton = findViewById<LottieAnimationView>(ViewIds.button_share)
                        if (shareButton != null && !shareButton.isAnimating) {
                            shareButton.playAnimation()
                        }
                    }, 3700L)
                }
            }
        }
    }

    /**
     * Skipped for a reused view. Otherwise the swipe listeners are built before loadInitialData
     * reads their views, the charts report highlights here, and the first full refresh waits one
     * chart animation length. firstLoad is cleared even when the fragment was not visible then.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!viewDestroyed) {
            setupSwipeListeners()
            loadInitialData()
            findViewById<BarChartView>(ViewIds.barChartView)!!.highlightCallback = this
            findViewById<LineChartView>(ViewIds.weekLineChartView)!!.highlightCallback = this
            findViewById<LineChartView>(ViewIds.yearLineChartView)!!.highlightCallback = this
            if (firstLoad) {
                Handler().postDelayed({
                    if (isVisible) {
                        refreshData(true, true, true)
                    }

                    firstLoad = false
                }, ChartConstants.ANIMATION_DURATION.toLong())
            }
        }
    }

    /**
     * Puts the share button at its end or start frame to match animationFinished and announces
     * app-started on the local broadcast bus. A recreated view refreshes at once; a view that was
     * only paused refreshes its daily data after one chart animation length.
     */
    override fun onResume() {
        super.onResume()

        if (animationFinished) {
            findViewById<LottieAnimationView>(ViewIds.button_share)?.progress = 1.0f
        } else {
            findViewById<LottieAnimationView>(ViewIds.button_share)?.progress = 0.0f
        }
        val startedIntent = Intent("app-started")
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(startedIntent)

        refreshViewsAsync()

        if (viewDestroyed) {
            refreshData(true, false, false)
            viewDestroyed = false
        } else if (wasPaused) {
            Handler().postDelayed({
                refreshDailyData(false)
            }, ChartConstants.ANIMATION_DURATION.toLong())
        }

        viewDestroyed = false

        // The share listeners are cleared before one is added, so resumes do not stack them, and
        // the listener removes itself at the animation's end.
        findViewById<LottieAnimationView>(ViewIds.button_share)?.setAnimation(R.raw.share)
        findViewById<LottieAnimationView>(ViewIds.button_share)?.removeAllAnimatorListeners()
        findViewById<LottieAnimationView>(ViewIds.button_share)?.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                findViewById<LottieAnimationView>(ViewIds.button_share)?.removeAllAnimatorListeners()
            }

            // When the share animation starts, the visible daily chart is filled, the goal overlay
            // is cleared and the week chart and stats animate.
            override fun onAnimationStart(animation: Animator) {
                val currentDayView = swipeTouchListenerDaily.visibleView as DailyView
                currentDayView.circularChartView.progress = ChartConstants.FULL_PROGRESS
                findViewById<AppCompatImageView>(ViewIds.animation_goal)?.let { animationGoal ->
                    animationGoal.setImageDrawable(null)
                    animationGoal.background = null
                    ViewVisibility.hide(animationGoal)
                }
                animateWeekChart(true, false)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
    }

    /**
     * Flags the pause for onResume and applyChartAnimations, saves today's figures and refreshes
     * the toolbar's trends view.
     */
    override fun onPause() {
        super.onPause()

        wasPaused = true

        saveTodayData()
        toolbarFragment.refreshTrendsView()
    }

    /**
     * Remembers the step count and the view, so the next onCreateView can return this view and
     * applyChartAnimations can tell whether steps changed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewDestroyed = true
        savedSteps = StepCache.getSteps()
        savedView = view
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer.release()
    }

    /**
     * Shows the saved figures before fresh data arrives. The numbers come from preferences and
     * default to zero; with StepsApp.ready all four daily values become zero. The goal-animation
     * flag is kept only for today's saved date. Outside the month tab the visible DailyView, the
     * goals and the week chart are filled from these values.
     */
    private fun loadInitialData() {
        var steps = PreferenceKeys.numberPrefs().getCurrentSteps(requireContext(), 0)
        val storedDistance = PreferenceKeys.numberPrefs().getCurrentDistance(requireContext(), 0f)
        val storedActiveMinutes = PreferenceKeys.numberPrefs().getCurrentActiveMinutes(requireContext(), 0L)
        var calories = PreferenceKeys.numberPrefs().getCurrentCalories(requireContext(), 0f)
        val timestamp = PreferenceKeys.numberPrefs().getCurrentDate(requireContext(), 0L)

        var distance = 0f
        var activeMinutes = 0L
        if (StepsApp.ready) {
            steps = 0
            calories = 0f
        } else {
            distance = storedDistance
            activeMinutes = storedActiveMinutes
        }

        val dayInterval = DayInterval()
        dayInterval.timestamp = timestamp
        dayInterval.steps = steps
        dayInterval.distance = distance
        dayInterval.activeMinutes = activeMinutes
        dayInterval.calories = calories

        animationFinished = PreferenceKeys.numberPrefs().isGoalAnimationDone(requireContext(), false)

        if (StepsApp.ready) {
            animationFinished = false
        }

        // The saved timestamp is in seconds. Any other day resets the flag, so the goal animation
        // can play again.
        val isToday = DateUtil.isTimestampSecondsToday(timestamp)
        if (!isToday) {
            animationFinished = false
        }

        if (toolbarFragment.getSelectedTab() != ChartTab.MONTH) {
            if (isToday) {
                // Returns early when the swipe listener does not exist yet, which skips the
                // week-chart fill below as well.
                if (!this::swipeTouchListenerDaily.isInitialized) {
                    return
                }
                val currentDayView = swipeTouchListenerDaily.visibleView as DailyView
                currentDayView.bindNavigation(bottomNavigationRefresh)
                currentDayView.setInterval(dayInterval, false, false)
                findViewById<GoalsView>(ViewIds.goalsView)!!.updateStats(
                    calories.toInt(),
                    distance.toInt(),
                    activeMinutes.toInt(),
                    false,
                    false,
                    GoalsView.StatStyle.Circle,
                    true
                )
            }

            val intervalList = ArrayList<DayInterval>()
            val now = System.currentTimeMillis() / 1000

            for (i in 0 until 7) {
                val weekdayInterval = DayInterval()
                // Day i sits (6 - i) day lengths before now, so i = 0 is six days back and i = 6
                // is now. The same index is used for the stored weekday steps.
                weekdayInterval.timestamp = now - (6 - i) * DayInterval.DAY_INTERVAL
                weekdayInterval.steps = if (StepsApp.ready) {
                    0
                } else {
                    PreferenceKeys.numberPrefs().getWeekDaySteps(requireContext(), i, 0)
                }

                intervalList.add(weekdayInterval)
                timber.log.Timber.d("${weekdayInterval.timestamp} -> Steps ${weekdayInterval.steps}")
            }

            findViewById<LineChartView>(ViewIds.weekLineChartView)!!.setDailyGraph(intervalList, false)
        }
    }

    /**
     * Writes today's figures with the live StepCache count, the date, the goal-animation flag and
     * each week day's steps. Each week day is stored under its position in dayIntervals, the same
     * index loadInitialData reads back.
     */
    private fun saveTodayData() {
        val dayInterval = DayInterval.getToday()
        dayInterval.steps = StepCache.getSteps()

        PreferenceKeys.numberPrefs().setCurrentSteps(requireContext(), dayInterval.steps)
        PreferenceKeys.numberPrefs().setCurrentDistance(requireContext(), dayInterval.distance)
        PreferenceKeys.numberPrefs().setCurrentActiveMinutes(requireContext(), dayInterval.activeMinutes)
        PreferenceKeys.numberPrefs().setCurrentCalories(requireContext(), dayInterval.calories)
        PreferenceKeys.numberPrefs().setCurrentDate(requireContext(), dayInterval.timestamp)
        PreferenceKeys.numberPrefs().setGoalAnimationDone(requireContext(), animationFinished)

        var index = 0
        for (weeklyDayInterval in displayData.weekData.dayIntervals) {
            PreferenceKeys.numberPrefs().setWeekDaySteps(requireContext(), index, weeklyDayInterval.steps)
            index++
        }
    }

    /**
     * A fresh highlight is handled as a complete select-and-release through selectChartItem.
     */
    override fun onHighlightStarted(chart: ChartView, index: Int) {
        selectChartItem(chart, index)
    }

    /**
     * Follows a chart drag. On the week chart the index must be non-null and selects that day for
     * the visible view and the goals. On the year chart a non-null index selects the month and
     * redraws. On the bar chart the index picks an hour from hourIntervals; a null index restores
     * the tapped calendar day on the month tab, or refreshes without animation elsewhere. Live
     * refreshes stay blocked until release.
     */
    override fun onHighlightMoved(chart: ChartView, index: Int?) {
        val activeView = swipeTouchListenerDaily.visibleView as DailyView
        if (chart == findViewById<LineChartView>(ViewIds.weekLineChartView)) {
            findViewById<LineChartView>(ViewIds.weekLineChartView)!!.isHighlighting = true

            displayData.weekData.setSelectedDayIndex(index!!)
            val interval = displayData.weekData.selectedDay.dayInterval

            activeView.setInterval(interval, true, false)
            findViewById<GoalsView>(ViewIds.goalsView)!!.updateStats(
                interval.calories.toInt(),
                interval.distance.toInt(),
                interval.activeMinutes.toInt(),
                true,
                false,
                GoalsView.StatStyle.Circle,
                true
            )
        } else if (chart == findViewById<LineChartView>(ViewIds.yearLineChartView)) {
            findViewById<LineChartView>(ViewIds.yearLineChartView)!!.isHighlighting = true

            if (index != null) {
                displayData.monthData.setSelectedMonthIndex(index)
                updateMonthSwipeViews()
                updateYearChart(false)
            }
        } else if (chart == findViewById<BarChartView>(ViewIds.barChartView)) {
            findViewById<BarChartView>(ViewIds.barChartView)!!.isHighlighting = true

            if (index != null) {
                val hourInterval = hourIntervals!![index]
                activeView.setInterval(hourInterval, true, false)
                // In the month tab the hour stats use StatStyle.None and are not clickable; the
                // other tabs keep the circle style.
                if (toolbarFragment.getSelectedTab() == ChartTab.MONTH) {
                    findViewById<GoalsView>(ViewIds.goalsView)!!.updateStats(
                        hourInterval.calories.toInt(),
                        hourInterval.distance.toInt(),
                        hourInterval.activeMinutes.toInt(),
                        true,
                        false,
                        GoalsView.StatStyle.None,
                        false
                    )
                } else {
                    findViewById<GoalsView>(ViewIds.goalsView)!!.updateStats(
                        hourInterval.calories.toInt(),
                        hourInterval.distance.toInt(),
                        hourInterval.activeMinutes.toInt(),
                        true,
                        false,
                        GoalsView.StatStyle.Circle,
                        true
                    )
                }

                findViewById<TextView>(ViewIds.month_steps_count)!!.text =
                    NumberFormat.getInstance().format(hourInterval.steps)
            } else if (toolbarFragment.getSelectedTab() == ChartTab.MONTH) {
                onDayIntervalSelected(selectedDayInterval)
            } else {
                refreshData(false, false, false)
            }
        }
        shouldSelectLatest = false

        toolbarFragment.updateTrendValues()
    }

    /**
     * Ends a chart drag. The bar chart restores the selected day, or the tapped calendar day on
     * the month tab. The week chart resyncs the swipe views, and the year chart updates the month
     * arrows. Day arrows are refreshed for every chart, and live refreshes are allowed again.
     */
    override fun onHighlightReleased(chart: ChartView) {
        val activeView = swipeTouchListenerDaily.visibleView as DailyView
        if (chart == findViewById<BarChartView>(ViewIds.barChartView)) {
            findViewById<BarChartView>(ViewIds.barChartView)!!.isHighlighting = false

            val interval = displayData.weekData.selectedDay.dayInterval
            activeView.setInterval(interval, false, false)
            if (toolbarFragment.getSelectedTab() == ChartTab.MONTH) {
                onDayIntervalSelected(selectedDayInterval)
            } else {
                findViewById<GoalsView>(ViewIds.goalsView)!!.updateStats(
                    interval.calories.toInt(),
                    interval.distance.toInt(),
                    interval.activeMinutes.toInt(),
                    false,
                    false,
                    GoalsView.StatStyle.Circle,
                    true
                )
            }
        } else if (chart == findViewById<LineChartView>(ViewIds.weekLineChartView)) {
            findViewById<LineChartView>(ViewIds.weekLineChartView)!!.isHighlighting = false
            updateWeekSwipeViews()
        } else if (chart == findViewById<LineChartView>(ViewIds.yearLineChartView)) {
            findViewById<LineChartView>(ViewIds.yearLineChartView)!!.isHighlighting = false
            updateMonthArrows()
        }

        updateArrowAlphas()
        shouldSelectLatest = true
    }

    /**
     * Performs a full tap on a chart item: it highlights and selects the index, then releases at
     * once. On the week chart it selects the day and binds the navigation when index is 6; the bar
     * and year charts go through onHighlightMoved. The visible DailyView then shows the selected
     * day before onHighlightReleased runs.
     */
    fun selectChartItem(chart: ChartView, index: Int) {
        val activeView = swipeTouchListenerDaily.visibleView as DailyView
        if (chart == findViewById<LineChartView>(ViewIds.weekLineChartView)) {
            findViewById<LineChartView>(ViewIds.weekLineChartView)!!.isHighlighting = true
            displayData.weekData.setSelectedDayIndex(index)
            val interval = displayData.weekData.selectedDay.dayInterval
            findViewById<GoalsView>(ViewIds.goalsView)!!.updateStats(
                interval.calories.toInt(),
                interval.distance.toInt(),
                interval.activeMinutes.toInt(),
                false,
                false,
                GoalsView.StatStyle.Circle,
                true
            )
            if (index == 6) {
                activeView.bindNavigation(bottomNavigationRefresh)
            } else {
                activeView.showIdle()
            }
        } else if (chart == findViewById<BarChartView>(ViewIds.barChartView)) {
            findViewById<BarChartView>(ViewIds.barChartView)!!.isHighlighting = true
            onHighlightMoved(chart, index)
        } else if (chart == findViewById<LineChartView>(ViewIds.yearLineChartView)) {
            findViewById<LineChartView>(ViewIds.yearLineChartView)!!.isHighlighting = true
            onHighlightMoved(chart, index)
        }
        activeView.setInterval(displayData.weekData.selectedDay.dayInterval)
        onHighlightReleased(chart)
        toolbarFragment.updateTrendValues()
    }

    /**
     * Fills the month average, the month total and the capitalised short month name from the
     * selected month, but only when the month views exist. With StepsApp.ready the average and
     * total are replaced by fixed numbers.
     */
    fun updateMonthSummary() {
        val selectedMonthInterval = displayData.monthData.selectedMonthInterval
        val calendar = Calendar.getInstance()
        calendar.timeZone = TimeZone.getTimeZone("utc")
        calendar.timeInMillis = selectedMonthInterval.timestamp * 1000

        if (findViewById<TextView>(ViewIds.month_average) != null) {
            val stepsAverage = selectedMonthInterval.stepsAverage
            findViewById<TextView>(ViewIds.month_average)!!.text = String.format(
                "%s %s",
                getString(R.string.average),
                NumberFormat.getInstance().format(stepsAverage)
            )
            findViewById<TextView>(ViewIds.month_steps_count)!!.text =
                NumberFormat.getInstance().format(selectedMonthInterval.steps)

            findViewById<TextView>(ViewIds.month_name)!!.text =
                selectedMonthInterval.monthNameShort.capitalize()

            if (StepsApp.ready) {
                findViewById<TextView>(ViewIds.month_average)!!.text = String.format(
                    "%s %s",
                    getString(R.string.average),
                    NumberFormat.getInstance().format(9264L)
                )
                findViewById<TextView>(ViewIds.month_steps_count)!!.text =
                    NumberFormat.getInstance().format(209359L)
            }
        }
    }

    fun currentDisplayData(): DisplayData {
        return displayData
    }

    fun getToolbarFragment(): ToolbarFragment {
        return toolbarFragment
    }

    /**
     * Ignored while the month view is still animating in, and ignored for the tab already shown
     * unless the view was recreated. The indicator gets the old tab before setSelectedTab stores
     * the new one. Each branch sets the button alphas, the charts and the share or year button,
     * then refreshes and logs the screen. The day and month tabs show a fullscreen ad without
     * premium.
     */
    override fun onTabSelected(tab: ChartTab) {
        if (!monthViewReady) return
        if (!viewDestroyed && toolbarFragment.getSelectedTab() == tab) return
        toolbarFragment.updateTabIndicator(toolbarFragment.getSelectedTab(), tab)
        toolbarFragment.setSelectedTab(tab)
        callbacks?.onTabChanged()
        when (tab) {
            ChartTab.HOUR -> {
                findViewById<TextView>(ViewIds.buttonDay)?.alpha = 1f
                findViewById<TextView>(ViewIds.buttonWeek)?.alpha = 0.5f
                findViewById<TextView>(ViewIds.buttonMonth)?.alpha = 0.5f
                showBarChart()
                showCircularChart()
                setShareButtonVisible(true)
                refreshData(true, false, false)
                // Set after the refresh, so a later showBarChart never replays the intro.
                barChartAnimated = true
                val contentType = UsageTracker.ContentType.ACTIVITY_SCREEN_FLOW
                UsageTracker.logViewItem(
                    "DayView",
                    contentType,
                    UsageTracker.Category.INSIGHTS,
                    hashMapOf(contentType.title to "DayView")
                )
                if (!isCheckMainActivity) {
                    AdsManager.showFullscreenAd(
                        requireContext(),
                        AdsManager.FullscreenAdType.DEFAULT
                    )
                }
            }
            ChartTab.WEEK -> {
                findViewById<TextView>(ViewIds.buttonDay)?.alpha = 0.5f
                findViewById<TextView>(ViewIds.buttonWeek)?.alpha = 1f
                findViewById<TextView>(ViewIds.buttonMonth)?.alpha = 0.5f
                showWeekChart()
                showCircularChart()
                setShareButtonVisible(true)
                // The daily views animate only when weekChartAnimated is still false after
                // showWeekChart has run.
                refreshData(true, !weekChartAnimated, false)
                weekChartAnimated = true
                val contentType = UsageTracker.ContentType.ACTIVITY_SCREEN_FLOW
                UsageTracker.logViewItem(
                    "WeekView",
                    contentType,
                    UsageTracker.Category.INSIGHTS,
                    hashMapOf(contentType.title to "WeekView")
                )
            }
            ChartTab.MONTH -> {
                callbacks?.onMonthTabSelected()
                findViewById<TextView>(ViewIds.buttonDay)?.alpha = 0.5f
                findViewById<TextView>(ViewIds.buttonWeek)?.alpha = 0.5f
                findViewById<TextView>(ViewIds.buttonMonth)?.alpha = 1f
                findViewById<AppCompatImageButton>(ViewIds.buttonChooseYear)?.setOnClickListener { view ->
                    onChooseYearClick(view)
                }
                // showMonthView blocks further tab switches until its animation ends, and
                // updateYearChart then animates the year graph only the first time.
                showMonthView()
                showYearChart()
                setShareButtonVisible(false)
                updateYearChart(true)
                monthChartAnimated = true
                val contentType = UsageTracker.ContentType.ACTIVITY_SCREEN_FLOW
                UsageTracker.logViewItem(
                    "MonthView",
                    contentType,
                    UsageTracker.Category.INSIGHTS,
                    hashMapOf(contentType.title to "MonthView")
                )
                if (!isCheckMainActivity) {
                    AdsManager.showFullscreenAd(
                        requireContext(),
                        AdsManager.FullscreenAdType.DEFAULT
                    )
                }
                // The goal overlay is hidden so it does not show over the calendar.
                ViewVisibility.hide(findViewById<AppCompatImageView>(ViewIds.animation_goal))
            }
        }

        // Runs after every successful tab switch.
        toolbarFragment.updateTrendValues()
    }

    private fun onChooseYearClick(@Suppress("UNUSED_PARAMETER") view: View) {
        callbacks?.onChooseYear(selectedIndex)
    }

    /**
     * Reloads the week in every tab. Outside the month tab it redraws only when the newest day is
     * selected and no highlight is being dragged; isLiveUpdate passes through to skip delays. The
     * month tab only clears wasPaused.
     */
    fun refreshDailyData(isLiveUpdate: Boolean) {
        reloadWeekData()
        if (toolbarFragment.getSelectedTab() != ChartTab.MONTH) {
            if (displayData.weekData.currentDayIndex == 6 && shouldSelectLatest) {
                refreshTab(true, true, true, isLiveUpdate)
            }
        } else {
            wasPaused = false
        }
    }

    private fun reloadWeekData() {
        // Keeps the selected position across the reload.
        val previousDayOfWeek = displayData.weekData.currentDayIndex
        displayData.reloadWeeklyData()

        displayData.weekData.setSelectedDayIndex(previousDayOfWeek)
    }

    /**
     * A refresh that is never a live update, so animateGoals may delay it.
     */
    private fun refreshData(animateWeekChart: Boolean, animateDailyViews: Boolean, animateText: Boolean) {
        refreshTab(animateWeekChart, animateDailyViews, animateText, false)
    }

    fun setCallbacks(callbacks: Callbacks?) {
        this.callbacks = callbacks
    }

    fun setSelectedIndex(selectedIndex: Int) {
        this.selectedIndex = selectedIndex
    }

    fun setBottomNavigationRefresh(bottomNavigationRefresh: OnBottomNavigationRefresh?) {
        this.bottomNavigationRefresh = bottomNavigationRefresh
    }

    /**
     * False while the view is destroyed, while the fragment is hidden and between onPause and the
     * next applyChartAnimations.
     */
    fun isReadyForUpdates(): Boolean {
        return !viewDestroyed && isVisible && !wasPaused
    }

    /**
     * The background block does nothing but hop back to the UI thread, so updateDailyViews runs on
     * a later main-thread turn.
     */
    fun refreshViewsAsync() {
        doAsync {
            uiThread {
                updateDailyViews(false)
            }
        }
    }

    /**
     * Cycles HOUR, WEEK, MONTH and back to HOUR, with every switch going through onTabSelected's
     * guards.
     */
    fun switchToNextTab() {
        when (toolbarFragment.getSelectedTab()) {
            ChartTab.HOUR -> onTabSelected(ChartTab.WEEK)
            ChartTab.WEEK -> onTabSelected(ChartTab.MONTH)
            ChartTab.MONTH -> onTabSelected(ChartTab.HOUR)
            else -> {
            }
        }
    }

    /**
     * A calendar day was tapped; the argument must not be null. It becomes the selected day:
     * steps, goals in the Center style and the selection on all three calendars. Its hours go to
     * the bar chart, animated, and its date to the month title.
     */
    override fun onDayIntervalSelected(dayInterval: DayInterval?) {
        selectedDayInterval = dayInterval!!
        findViewById<TextView>(ViewIds.month_steps_count)!!.text =
            NumberFormat.getInstance().format(dayInterval.steps)
        findViewById<GoalsView>(ViewIds.goalsView)!!.updateStats(
            dayInterval.calories.toInt(),
            dayInterval.distance.toInt(),
            dayInterval.activeMinutes.toInt(),
            false,
            false,
            GoalsView.StatStyle.Center,
            false
        )
        findViewById<CalendarView>(ViewIds.calendarLayoutViewOne)!!.setSelectedDayInterval(dayInterval)
        findViewById<CalendarView>(ViewIds.calendarLayoutViewTwo)!!.setSelectedDayInterval(dayInterval)
        findViewById<CalendarView>(ViewIds.calendarLayoutViewThree)!!.setSelectedDayInterval(dayInterval)

        hourIntervals = dayInterval.hours

        findViewById<BarChartView>(ViewIds.barChartView)!!.setHours(hourIntervals, true)
        showBarChart()

        selectedDate = dayInterval.date
        findViewById<TextView>(ViewIds.month_name)!!.text = formatDate(selectedDate)
    }

    /**
     * Clears the day selection on all three calendars and returns to the year chart with the
     * month's summary.
     */
    override fun onReset() {
        findViewById<CalendarView>(ViewIds.calendarLayoutViewOne)!!.setSelectedDayInterval(null)
        findViewById<CalendarView>(ViewIds.calendarLayoutViewTwo)!!.setSelectedDayInterval(null)
        findViewById<CalendarView>(ViewIds.calendarLayoutViewThree)!!.setSelectedDayInterval(null)

        showYearChart()
        updateYearChart(false)
        updateMonthSummary()
    }

    /**
     * Slides and fades the month trend card, and only on the month tab. IN shows the card and runs
     * for half the toolbar's duration, fading in while sliding down from 20% of the parent height
     * above. OUT runs for the duration plus 50 ms and reverses that. With a 400 ms duration, IN
     * takes 200 ms and OUT takes 450 ms; fillAfter keeps the final state.
     */
    override fun animateTrendCard(type: ToolbarFragment.AnimDirection) {
        if (toolbarFragment.getSelectedTab() != ChartTab.MONTH) return
        val animationSet = AnimationSet(true)
        animationSet.fillAfter = true
        var fromAlpha = 1f
        var toAlpha = 0f
        val fromYDelta: Float
        val toYDelta: Float
        if (type == ToolbarFragment.AnimDirection.IN) {
            ViewVisibility.show(findViewById<FrameLayout>(ViewIds.month_trends))
            animationSet.duration = toolbarFragment.getDurationMs() / 2
            fromAlpha = 0f
            toAlpha = 1f
            fromYDelta = -0.2f
            toYDelta = 0f
        } else {
            animationSet.duration = toolbarFragment.getDurationMs() + 50
            fromYDelta = 0f
            toYDelta = -0.2f
        }

        val slideUpTranslation =
            TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, fromYDelta,
                Animation.RELATIVE_TO_PARENT, toYDelta
            )

        val fadeAnimation =
            AlphaAnimation(
                fromAlpha,
                toAlpha
            )
        // The trend text runs the same fade on its own, started before the set.
        findViewById<TextView>(ViewIds.month_trends_text)!!.startAnimation(fadeAnimation)

        animationSet.addAnimation(slideUpTranslation)
        animationSet.addAnimation(fadeAnimation)

        ViewVisibility.show(findViewById<FrameLayout>(ViewIds.month_trends))
        findViewById<FrameLayout>(ViewIds.month_trends)!!.startAnimation(animationSet)
    }

    /**
     * Expanding the trends runs onStepsClick, and collapsing runs onChallengesClick.
     */
    override fun onTrendsExpanded() = onStepsClick()

    override fun onTrendsCollapsed() = onChallengesClick()

    /**
     * Hides the trend card without removing it from the layout.
     */
    override fun onTrendsReset() {
        findViewById<FrameLayout>(ViewIds.month_trends)?.let { ViewVisibility.makeInvisible(it) }
    }

    /**
     * Month tab only. It turns the three trend rows edge-on to -90 degrees over 200 ms and then
     * redraws the year chart. updateComparison later reads that -90 rotation to tell that the rows
     * are folded away.
     */
    fun onChallengesClick() {
        if (toolbarFragment.getSelectedTab() != ChartTab.MONTH) return

        fun arrowAnimator(trendsView: View?, rotation: Float) {
            val animator = trendsView?.animate()
            if (animator != null) {
                animator.rotationX(rotation)
                animator.setDuration(200)
                animator.start()
            }
        }

        arrowAnimator(
            findViewById<GoalsView>(ViewIds.goalsView)
                ?.getCaloriesStatView()
                ?.findViewById<LinearLayout>(ViewIds.trends),
            -90f
        )

        arrowAnimator(
            findViewById<GoalsView>(ViewIds.goalsView)
                ?.getDistanceStatView()
                ?.findViewById<LinearLayout>(ViewIds.trends),
            -90f
        )

        arrowAnimator(
            findViewById<GoalsView>(ViewIds.goalsView)
                ?.getDurationStatView()
                ?.findViewById<LinearLayout>(ViewIds.trends),
            -90f
        )
        updateMonthView()
    }

    /**
     * Month tab only. It snaps the three trend rows to -90 degrees, with pivotY 1 for calories and
     * duration and -1 for distance. It then shows them, rotates them flat over 200 ms and replaces
     * the goals with the month averages.
     */
    fun onStepsClick() {

        fun trendsPivotSetter(trendsView: View?, pivotY: Float, rotation: Float) {
            trendsView?.rotationX = rotation
            trendsView?.pivotY = pivotY
        }

        if (toolbarFragment.getSelectedTab() != ChartTab.MONTH) return

        findViewById<GoalsView>(ViewIds.goalsView)?.let { goalsView ->
            trendsPivotSetter(goalsView.getCaloriesStatView()?.findViewById<LinearLayout>(ViewIds.trends), 1f, -90f)
            trendsPivotSetter(goalsView.getDistanceStatView()?.findViewById<LinearLayout>(ViewIds.trends), -1f, -90f)
            trendsPivotSetter(goalsView.getDurationStatView()?.findViewById<LinearLayout>(ViewIds.trends), 1f, -90f)

            ViewVisibility.show(goalsView.getCaloriesStatView()?.findViewById<LinearLayout>(ViewIds.trends))
            ViewVisibility.show(goalsView.getDistanceStatView()?.findViewById<LinearLayout>(ViewIds.trends))
            ViewVisibility.show(goalsView.getDurationStatView()?.findViewById<LinearLayout>(ViewIds.trends))

            fun trendsRotationAnimator(trendsView: View?, rotation: Float) {
                val animator = trendsView?.animate()
                if (animator != null) {
                    animator.rotationX(rotation)
                    animator.setDuration(200)
                    animator.start()
                }
            }

            trendsRotationAnimator(
                goalsView.getCaloriesStatView()?.findViewById<LinearLayout>(ViewIds.trends),
                0f
            )

            trendsRotationAnimator(
                goalsView.getDistanceStatView()?.findViewById<LinearLayout>(ViewIds.trends),
                0f
            )

            trendsRotationAnimator(
                goalsView.getDurationStatView()?.findViewById<LinearLayout>(ViewIds.trends),
                0f
            )
        }

        updateMonthGoals()
    }

    /**
     * Paints the three trend rows for the month comparison. A negative value gets the down icon in
     * the down colour, or in the neutral colour when its flag is set. Zero or positive gets the up
     * icon and colour, and the flag is not used. Distance and duration are shown as absolute
     * values, and positives get a plus sign. It ends by refreshing whichever month view matches
     * the rows' rotation.
     */
    override fun updateComparison(
        caloriesComparison: Int, addPlus0: Boolean, distanceComparison: Int,
        addPlus1: Boolean, durationComparison: Int, addPlus2: Boolean
    ) {
        val colorTrendDown = ContextCompat.getColor(requireContext(), R.color.ST_trendDown)
        val colorTrendDownNeutral = ContextCompat.getColor(requireContext(), R.color.bar_trend_down_neutral)
        val colorTrendUp = ContextCompat.getColor(requireContext(), R.color.ST_trendUp)

        // Looks up a stat's trend row afresh on each call and yields null when the GoalsView, the
        // stat view or the row is missing.
        fun trendsOf(statView: (GoalsView) -> RelativeLayout?): LinearLayout? =
            findViewById<GoalsView>(ViewIds.goalsView)?.let(statView)?.findViewById(ViewIds.trends)

        // color2 is used when the flag is set, color1 otherwise
        fun trendChecker(
            statView: (GoalsView) -> RelativeLayout?,
            useColor2: Boolean,
            color1: Int,
            color2: Int,
            icon: Int
        ) {
            trendsOf(statView)?.findViewById<AppCompatImageView>(ViewIds.trend_icon)?.setImageResource(icon)
            val color = if (useColor2) color2 else color1
            trendsOf(statView)?.findViewById<AppCompatImageView>(ViewIds.trend_icon)
                ?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            trendsOf(statView)?.findViewById<TextView>(ViewIds.trend_value)?.setTextColor(color)
        }

        val caloriesStatView: (GoalsView) -> RelativeLayout? = { it.getCaloriesStatView() }
        val distanceStatView: (GoalsView) -> RelativeLayout? = { it.getDistanceStatView() }
        val durationStatView: (GoalsView) -> RelativeLayout? = { it.getDurationStatView() }

        if (caloriesComparison < 0) {
            trendChecker(caloriesStatView, addPlus0, colorTrendDown, colorTrendDownNeutral, R.drawable.icon_trend_down)
        } else {
            trendChecker(caloriesStatView, false, colorTrendUp, colorTrendUp, R.drawable.icon_trend_up)
        }

        val distanceTrendComparison: Int
        if (distanceComparison < 0) {
            distanceTrendComparison = -distanceComparison
            trendChecker(distanceStatView, addPlus1, colorTrendDown, colorTrendDownNeutral, R.drawable.icon_trend_down)
        } else {
            trendChecker(distanceStatView, false, colorTrendUp, colorTrendUp, R.drawable.icon_trend_up)
            distanceTrendComparison = distanceComparison
        }

        val durationTrendComparison: Int
        if (durationComparison < 0) {
            durationTrendComparison = -durationComparison
            trendChecker(durationStatView, addPlus2, colorTrendDown, colorTrendDownNeutral, R.drawable.icon_trend_down)
        } else {
            trendChecker(durationStatView, false, colorTrendUp, colorTrendUp, R.drawable.icon_trend_up)
            durationTrendComparison = durationComparison
        }

        var trendCal = Stat(
            Stat.StatType.calories,
            caloriesComparison.toDouble()
        ).getFormattedValue(context).toText()
        var trendDistance = Stat(
            Stat.StatType.distance,
            distanceTrendComparison.toDouble()
        ).getFormattedValue(context).toText()
        // The duration figure is multiplied by 60 before formatting, so 12 becomes 720 and, being
        // positive, gets the plus sign below.
        var trendDuration = Stat(
            Stat.StatType.duration,
            (durationTrendComparison * 60).toDouble()
        ).getFormattedValue(context).toText()

        if (caloriesComparison > 0) {
            trendCal = "+$trendCal"
        }
        if (distanceComparison > 0) {
            trendDistance = "+$trendDistance"
        }
        if (durationComparison > 0) {
            trendDuration = "+$trendDuration"
        }

        trendsOf(caloriesStatView)?.findViewById<TextView>(ViewIds.trend_value)?.text = trendCal

        trendsOf(distanceStatView)?.findViewById<TextView>(ViewIds.trend_value)?.text = trendDistance

        trendsOf(durationStatView)?.findViewById<TextView>(ViewIds.trend_value)?.text = trendDuration

        // Rows not folded to -90 are open, so the month averages are shown; folded rows send the
        // view back to the year chart.
        if (trendsOf(durationStatView)?.rotationX != -90f) {
            updateMonthGoals()
        } else {
            updateMonthView()
        }
    }

    /**
     * Builds the trend sentence from string resources: the steps average is always shown, followed
     * by the equal, positive or negative phrase. Only the positive cases add the motivation text.
     * Html.fromHtml turns any markup in those strings into styled text.
     */
    override fun updateTrendTexts(
        isPositive: Boolean,
        isEqual: Boolean,
        stepsAverage: String,
        stepsTrend: String,
        motivation: String
    ) {
        fun trendTextChecker(textResource: TextView?) {
            if (isPositive) {
                if (isEqual) {
                    textResource?.text = Html.fromHtml(
                        getString(R.string.trend_subtitle_steps, stepsAverage)
                                + " " + getString(R.string.trend_subtitle_month_equal) + " "
                                + motivation
                    )
                } else {
                    textResource?.text = Html.fromHtml(
                        getString(R.string.trend_subtitle_steps, stepsAverage)
                                + " " + getString(R.string.trend_subtitle_month_positive, stepsTrend)
                                + " " + motivation
                    )
                }
            } else {
                if (isEqual) {
                    textResource?.text = Html.fromHtml(
                        getString(R.string.trend_subtitle_steps, stepsAverage)
                                + " " + getString(R.string.trend_subtitle_month_equal)
                    )
                } else {
                    textResource?.text = Html.fromHtml(
                        getString(R.string.trend_subtitle_steps, stepsAverage)
                                + " " + getString(R.string.trend_subtitle_month_negative, stepsTrend)
                    )
                }
            }
        }
        if (findViewById<TextView>(ViewIds.month_trends_text) != null) {
            trendTextChecker(findViewById(ViewIds.month_trends_text))
        }
    }

    fun updateMonthView() {
        if (toolbarFragment.getSelectedTab() == ChartTab.MONTH) {
            updateYearChart(false)
        }
    }

    /**
     * Month tab only, and only while the calories trend row is visible. It shows the month's
     * calorie, distance and duration averages without goals. The values are truncated to whole
     * numbers.
     */
    private fun updateMonthGoals() {
        if (toolbarFragment.getSelectedTab() == ChartTab.MONTH) {
            val trendsVisible = findViewById<GoalsView>(ViewIds.goalsView)?.getCaloriesStatView()
                ?.findViewById<LinearLayout>(ViewIds.trends)?.visibility == View.VISIBLE
            if (trendsVisible) {
                val caloriesStat = Stat(
                    Stat.StatType.calories,
                    displayData.monthData.selectedMonthInterval.caloriesAverage.toDouble()
                )
                val distanceStat = Stat(
                    Stat.StatType.distance,
                    displayData.monthData.selectedMonthInterval.distanceAverage.toDouble()
                )
                val durationStat = Stat(
                    Stat.StatType.duration,
                    displayData.monthData.selectedMonthInterval.durationAverageInMunutes.toDouble()
                )
                findViewById<GoalsView>(ViewIds.goalsView)!!.updateStats(
                    caloriesStat.value.toInt(),
                    distanceStat.value.toInt(),
                    durationStat.value.toInt(),
                    false,
                    false,
                    GoalsView.StatStyle.None,
                    false
                )
            }
        }
    }

    /**
     * MonthInterval.month is 1-based and Calendar months are 0-based, so month 3 becomes index 2,
     * March. The day is set to the 1st in UTC. set(year, month, day) leaves the current time of
     * day in place.
     */
    private fun setCalendarStartDate(calendarView: View, selectedMonthInterval: MonthInterval) {
        val calendar = Calendar.getInstance()
        calendar.timeZone = TimeZone.getTimeZone("utc")
        calendar.set(selectedMonthInterval.year, selectedMonthInterval.month - 1, 1)
        (calendarView as CalendarView).setStartDate(calendar.time)
    }

    /**
     * Shows the ads button only when asked, the app is not pro and ads are not disabled. Showing
     * resets it to its HIDE step, and the button fades in over 1000 ms. If ads are disabled,
     * nothing changes. In every other case it fades out over 1000 ms and is then hidden.
     */
    fun updateRemoveAdsButton(isVisible: Boolean) {
        val context = context ?: return

        if (isVisible && !StepsApp.getInstance().isPro()) {
            if (!Helper.hasAdsDisabled(context)) {
                adsMode = AdsMode.HIDE
                val addsRemoveBtn = findViewById<AppCompatButton>(ViewIds.removeAds)
                if (addsRemoveBtn != null) {
                    addsRemoveBtn.text = getString(R.string.hide_ads)
                    addsRemoveBtn.setOnClickListener { view -> onRemoveAdsClick(view) }
                    ViewVisibility.show(addsRemoveBtn)
                    addsRemoveBtn.animate()?.alpha(1f)?.duration = 1000
                }
            }
        } else {
            findViewById<AppCompatButton>(ViewIds.removeAds)?.animate()
                ?.alpha(0f)
                ?.withEndAction {
                    ViewVisibility.hide(findViewById<AppCompatButton>(ViewIds.removeAds))
                }?.duration = 1000
        }
    }

    /**
     * The first click calls onHideAds and relabels the button, and the second opens the upgrade
     * screen with the remove-ads source name.
     */
    private fun onRemoveAdsClick(@Suppress("UNUSED_PARAMETER") view: View) {
        if (adsMode == AdsMode.REMOVE) {
            UsageTracker.logRemoveAdsActivation()
            UpgradeActivity.start(
                requireContext(),
                UsageTracker.EventNames.getScreenFlowAdName(UsageTracker.EventNames.ScreenFlowAd.REMOVE_ADS)
            )
        } else {
            callbacks?.onHideAds()
            findViewById<AppCompatButton>(ViewIds.removeAds)?.text = getString(R.string.remove_ads)
            adsMode = AdsMode.REMOVE
        }
    }

    /**
     * Draws the year graph, animating only on the first call that asks for it, highlights the
     * selected month and shows its totals without goals. With StepsApp.ready fixed numbers are
     * shown instead. It also clears the day selection on the visible calendar, so
     * swipeTouchListenerMonthly must already exist.
     */
    fun updateYearChart(animate: Boolean) {
        findViewById<LineChartView>(ViewIds.yearLineChartView)
            ?.setMonthGraph(displayData.monthData.monthIntervals, animate && !monthChartAnimated)
        monthChartAnimated = true
        val monthData = displayData.monthData
        val selectedMonthInterval = monthData.selectedMonthInterval
        val selectedMonthIndex = monthData.selectedMonthIndex
        findViewById<LineChartView>(ViewIds.yearLineChartView)?.setHighlightIndex(selectedMonthIndex)
        if (!StepsApp.ready) {
            findViewById<GoalsView>(ViewIds.goalsView)?.updateStatsForMonth(
                selectedMonthInterval.calories.toInt(),
                selectedMonthInterval.distance.toInt(),
                selectedMonthInterval.activeMinutes.toInt(),
                false,
                false,
                GoalsView.StatStyle.None,
                false
            )
        } else {
            findViewById<GoalsView>(ViewIds.goalsView)?.updateStatsForMonth(
                12547,
                151000,
                2220,
                false,
                false,
                GoalsView.StatStyle.None,
                false
            )
        }
        (swipeTouchListenerMonthly.visibleView as CalendarView).setSelectedDayInterval(null)
    }

    /**
     * A month swipe leaves the selected day: the year chart comes back in place of its hours.
     */
    internal fun prepareMonthSwipe() {
        showYearChart()
    }

    /**
     * Hides the bar and week charts so only the year line chart shows.
     */
    fun showYearChart() {
        findViewById<BarChartView>(ViewIds.barChartView)!!.visibility = View.GONE
        findViewById<LineChartView>(ViewIds.yearLineChartView)!!.visibility = View.VISIBLE
        findViewById<LineChartView>(ViewIds.weekLineChartView)!!.visibility = View.GONE
    }

    /**
     * Month counterpart of updateArrowAlphas, with the same alphas, the same allowed-direction
     * values and the same mirroring; it stops early if either arrow is missing.
     */
    fun updateMonthArrows() {
        val monthData = displayData.monthData
        val arrowPreviousMonth = findViewById<AppCompatImageView>(ViewIds.arrow_previous_month)
        if (arrowPreviousMonth != null) {
            val arrowNextMonth = findViewById<AppCompatImageView>(ViewIds.arrow_next_month)
            if (arrowNextMonth != null) {
                val isReverseLayout = Helper.isRtlLocale()
                if (!isReverseLayout) {
                    if (monthData.canSelectOneMonthEarlier() && monthData.canSelectOneMonthLater()) {
                        arrowPreviousMonth.alpha = 0.4f
                        arrowNextMonth.alpha = 0.4f
                        swipeTouchListenerMonthly.setAllowedDirections(12)
                    } else if (monthData.canSelectOneMonthLater()) {
                        arrowPreviousMonth.alpha = 0.2f
                        arrowNextMonth.alpha = 0.4f
                        swipeTouchListenerMonthly.setAllowedDirections(4)
                    } else {
                        arrowPreviousMonth.alpha = 0.4f
                        arrowNextMonth.alpha = 0.2f
                        swipeTouchListenerMonthly.setAllowedDirections(8)
                    }
                } else {
                    if (monthData.canSelectOneMonthEarlier() && monthData.canSelectOneMonthLater()) {
                        arrowPreviousMonth.alpha = 0.4f
                        arrowNextMonth.alpha = 0.4f
                        swipeTouchListenerMonthly.setAllowedDirections(12)
                    } else if (!monthData.canSelectOneMonthLater()) {
                        arrowPreviousMonth.alpha = 0.2f
                        arrowNextMonth.alpha = 0.4f
                        swipeTouchListenerMonthly.setAllowedDirections(4)
                    } else {
                        arrowPreviousMonth.alpha = 0.4f
                        arrowNextMonth.alpha = 0.2f
                        swipeTouchListenerMonthly.setAllowedDirections(8)
                    }
                }
            }
        }
    }

    /**
     * Medium date in the default locale, formatted in UTC so the shown day matches the UTC dates
     * used for the calendars.
     */
    private fun formatDate(date: Date): String {
        val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()) as SimpleDateFormat
        dateFormat.timeZone = TimeZone.getTimeZone("utc")
        return dateFormat.format(date)
    }

    /**
     * The visible calendar starts at the selected month and the side calendars at the neighbouring
     * months when they exist; then the summary is refreshed. A missing neighbour leaves that
     * calendar unchanged.
     */
    fun updateMonthSwipeViews() {
        val monthData = displayData.monthData

        val visibleView = swipeTouchListenerMonthly.visibleView
        setCalendarStartDate(visibleView, monthData.selectedMonthInterval)

        val previousMonthInterval = monthData.monthBeforeSelectedMonth
        if (previousMonthInterval != null) {
            setCalendarStartDate(swipeTouchListenerMonthly.leftView, previousMonthInterval)
        }

        val nextMonthInterval = monthData.monthAfterSelectedMonth
        if (nextMonthInterval != null) {
            setCalendarStartDate(swipeTouchListenerMonthly.rightView, nextMonthInterval)
        }

        updateMonthSummary()
    }

    /**
     * Applies only on the month tab, where the trend card exists.
     */
    override fun setBarColor(color: Int) {
        if (toolbarFragment.getSelectedTab() != ChartTab.MONTH) return
        findViewById<FrameLayout>(ViewIds.month_trends)!!.setBackgroundColor(color)
    }

    /**
     * Implemented by the host; every call goes through the nullable callbacks field, so an unset
     * host is skipped.
     */
    interface Callbacks {
        fun onHideAds()
        fun onChooseYear(index: Int)
        fun onTabChanged()
        fun onMonthTabSelected()
    }

    /**
     * Runs after animateGoals' delay. The week animation is dropped unless the newest day is
     * selected and the step count differs from savedSteps, and it is forced on after a pause. With
     * savedSteps at 4200, a count of 4200 never animates, while 4350 after a pause does. The week
     * tab redraws its line chart; every other tab gets the selected day's hours on the bar chart.
     */
    private fun applyChartAnimations(
        animateWeekChart: Boolean,
        isLiveUpdate: Boolean,
        hoursAnimation: Boolean,
        animateText: Boolean
    ) {
        var shouldAnimateWeekChart = animateWeekChart
        if (displayData.weekData.currentDayIndex != 6) {
            shouldAnimateWeekChart = false
        } else if (StepCache.getSteps() == savedSteps) {
            shouldAnimateWeekChart = false
        } else if (wasPaused) {
            shouldAnimateWeekChart = true
        }

        val weekData = displayData.weekData
        val selectedDay = weekData.selectedDay
        val interval = weekData.selectedDay.dayInterval
        hourIntervals = selectedDay.hourIntervals
        val weekLineChartView = findViewById<LineChartView>(ViewIds.weekLineChartView)
        if (weekLineChartView != null && toolbarFragment.getSelectedTab() == ChartTab.WEEK) {
            // Live updates redraw the week chart only on every hundredth step
            if (!isLiveUpdate || selectedDay.dayInterval.steps % 100 == 0) {
                // For example, a live update at 4300 steps redraws, while one at 4301 keeps the
                // current graph.
                weekLineChartView.setDailyGraph(weekData.dayIntervals, shouldAnimateWeekChart)
                weekLineChartView.setHighlightIndex(weekData.currentDayIndex)
            }
        } else {
            findViewById<BarChartView>(ViewIds.barChartView)?.setHours(hourIntervals, hoursAnimation)
        }
        // The month tab keeps its own month stats, so the daily goals are left alone there.
        if (toolbarFragment.getSelectedTab() != ChartTab.MONTH) {
            findViewById<GoalsView>(ViewIds.goalsView)?.updateStats(
                interval.calories.toInt(),
                interval.distance.toInt(),
                interval.activeMinutes.toInt(),
                true,
                animateText,
                GoalsView.StatStyle.Circle,
                true
            )
        }

        // Clearing chartUpdatePending lets the next animateGoals schedule again, and clearing
        // wasPaused makes the fragment count as ready for updates.
        firstDraw = false
        chartUpdatePending = false
        wasPaused = false
    }

    /**
     * Returns null once the fragment has no view, which is why most lookups use safe calls or !!.
     */
    private fun <T : View> findViewById(id: Int): T? {
        return view?.findViewById(id)
    }

    enum class AdsMode {
        HIDE, REMOVE
    }
}

/**
 * These file-private adapters give other classes' properties and methods the names used above and
 * add no logic of their own.
 */
private fun ToolbarFragment.getSelectedTab() = selectedTab

private fun ToolbarFragment.setSelectedTab(tab: StepsFragment.ChartTab) {
    selectedTab = tab
}

private fun ToolbarFragment.getDurationMs() = durationMs

private fun ToolbarFragment.setCallback(callback: ToolbarFragment.StepsFragmentCallback) {
    this.callback = callback
}

/**
 * The swipe listener's current middle view, named visibleView here.
 */
private val SwipeTouchListener.visibleView: View
    get() = activeView

private fun DailyView.bindNavigation(refresh: OnBottomNavigationRefresh?) = bindBottomNavigationRefresh(refresh)

private fun StepCache.getSteps() = steps

private fun GoalsView.getCaloriesStatView() = caloriesStatView

private fun GoalsView.getDistanceStatView() = distanceStatView

private fun GoalsView.getDurationStatView() = durationStatView

private fun BarChartView.setHours(hours: List<HourInterval>?, animate: Boolean) = setHourlyData(hours, animate)

/**
 * Forwards every argument unchanged to updateStatsWithoutGoals, which updateYearChart uses for
 * month totals.
 */
private fun GoalsView.updateStatsForMonth(
    calories: Int, distance: Int, duration: Int, animateIn: Boolean, animateOut: Boolean,
    style: GoalsView.StatStyle, clickable: Boolean
) = updateStatsWithoutGoals(calories, distance, duration, animateIn, animateOut, style, clickable)
