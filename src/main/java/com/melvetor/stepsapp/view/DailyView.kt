/*
 * Shows one day's or one hour's steps as a circular chart, a counting label, a walking figure and
 * a details line, with pause and resume controls on today's view. setInterval sets the date and
 * goal for a DayInterval, or a time range for an HourInterval, then passes the count to
 * applySteps. The setters of orientation, detailsStart, detailsEnd, goalSteps and date re-render
 * the text, so assigning them is enough. The walking animation loops between scheduleFrame and
 * advanceFrame on the main looper, gated by animating. Pause state is written through
 * TrackingSwitch and read back from the pause flag source by updateControls.
 */
package com.melvetor.stepsapp.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.databinding.DailyLayoutBinding
import app.prefs.PreferenceKeys
import app.tabs.MainTab
import app.util.DateUtil
import app.util.hide
import app.util.makeInvisible
import app.util.show
import app.widget.ChartDataSource
import analytics2.TrackingSwitch
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.bottomnavigation.OnBottomNavigationRefresh
import com.melvetor.stepsapp.model.BaseInterval
import com.melvetor.stepsapp.model.DayInterval
import com.melvetor.stepsapp.model.HourInterval
import com.melvetor.stepsapp.view.chart.ChartConstants
import com.melvetor.stepsapp.view.chart.CircularChartView
import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import com.melvetor.stepsapp.account.LocalUserStore

class DailyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Chooses how the details text is laid out: HORIZONTAL puts both parts on one line, VERTICAL
     * stacks them on two.
     */
    private enum class Orientation {
        HORIZONTAL, VERTICAL
    }

    /**
     * Optional listener told to refresh the STEPS tab after each pause or resume; when it is null
     * that notice is simply skipped.
     */
    var onBottomNavigationRefresh: OnBottomNavigationRefresh? = null
    /**
     * Last count passed to applySteps; the walking animation plays only when a new count differs
     * from it.
     */
    private var steps = 0
    /**
     * True from startWalkingAnimation until advanceFrame stops the drawable; while set, a new
     * start is ignored and showStaticWalkingFrame leaves the running frames alone.
     */
    private var animating = false
    /**
     * Guards the chart and label update in applySteps, so a call that re-enters applySteps during
     * that update skips it instead of recursing.
     */
    private var updating = false
    /**
     * All three formatters use UTC rather than the device zone, so a Date built from a timestamp
     * prints its UTC clock value; timestamp 36000 prints 10:00 in the 24-hour format on any
     * device.
     */
    private val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    private val timeFormat24 = SimpleDateFormat("HH:mm", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    private val timeFormat12 = SimpleDateFormat("h:mm a", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    private val binding = DailyLayoutBinding.inflate(LayoutInflater.from(context), this)
    private var walkingAnimation: AnimationDrawable? = null
    private var orientation = Orientation.VERTICAL
        set(value) {
            field = value
            updateDetailsText()
        }
    /**
     * The two halves of the details line; each assignment rebuilds the whole text through
     * updateDetailsText.
     */
    private var detailsStart = ""
        set(value) {
            field = value
            updateDetailsText()
        }
    private var detailsEnd = ""
        set(value) {
            field = value
            updateDetailsText()
        }
    /**
     * Initializers do not run custom setters, so this stored goal is read without showing any goal
     * text; that text first appears when setInterval assigns it again for a DayInterval.
     */
    private var goalSteps = LocalUserStore.get(context).stepsPerDay
        set(value) {
            field = value
            updateGoalText()
        }
    private var date = Date()
        set(value) {
            field = value
            updateDateText()
        }

    val circularChartView: CircularChartView
        get() = binding.circularChartView

    /**
     * Posts one advanceFrame check 111 ms later on the main looper; with advanceFrame this forms
     * the polling loop that ends the looping drawable.
     */
    private fun scheduleFrame(anim: AnimationDrawable) {
        Handler(Looper.getMainLooper()).postDelayed(
            { advanceFrame(anim, this@DailyView) },
            111L
        )
    }

    // Keeps polling until the last frame is shown or the animation has been cancelled.
    private fun advanceFrame(anim: AnimationDrawable, view: DailyView) {
        // The loop ends on the drawable's final frame once a check sees that frame as current.
        val lastIndex = anim.numberOfFrames - 1
        val lastFrame = anim.getFrame(lastIndex)
        if (anim.current != lastFrame && view.animating) {
            view.scheduleFrame(anim)
        } else {
            anim.stop()
            view.animating = false
        }
    }

    /**
     * Turns an HourInterval's second-based timestamp into a "start - end" range for the second
     * half of the details line; the first half keeps whatever date text was last set. Timestamp
     * 36000 starts the range at 10:00 in 24-hour format or 10:00 AM in 12-hour format.
     */
    private fun showHourRange(interval: HourInterval) {
        val start = Date(interval.timestamp * 1000L)
        // The end is the start plus HourInterval.HOUR_INTERVAL seconds, scaled to milliseconds
        // like the start.
        val end = Date((interval.timestamp + HourInterval.HOUR_INTERVAL) * 1000L)

        val is24h = android.text.format.DateFormat.is24HourFormat(context)
        val startStr = (if (is24h) timeFormat24 else timeFormat12).format(start)
        val endStr = (if (is24h) timeFormat24 else timeFormat12).format(end)
        detailsEnd = String.format("%s - %s", startStr, endStr)
    }

    /**
     * Sets the chart speed, starts or freezes the walking figure, pushes the count to the chart
     * and label, then restyles the controls: today goes through updateControls, any other date
     * through showIdle, which hides the pause button.
     */
    private fun applySteps(steps: Int, tracking: Boolean, animate: Boolean) {
        binding.circularChartView.animationDuration = if (animate) ChartConstants.ANIMATED else ChartConstants.INSTANT
        // The walking animation is only played above API level 26.
        val shouldAnimate = animate && Build.VERSION.SDK_INT > Build.VERSION_CODES.O
        // Skipping equal counts keeps a refresh with unchanged data from replaying the figure;
        // both branches do nothing while an animation is already running.
        if (shouldAnimate && this.steps != steps) {
            loadWalkingAnimation()
            startWalkingAnimation()
        } else {
            showStaticWalkingFrame()
        }
        this.steps = steps
        if (!updating) {
            updating = true
            binding.circularChartView.setStepsAnimated(steps, tracking)
            if (binding.circularChartView.animationDuration == ChartConstants.CHART_PAIRED) {
                binding.currentStepCountTxt.startTime = ChartConstants.TEXT_PAIRED
            }
            binding.currentStepCountTxt.showSteps(steps, shouldAnimate)
            updating = false
        }
        if (!DateUtil.isDateToday(date)) {
            showIdle()
        } else {
            updateControls()
        }
    }

    /**
     * Inflates a fresh drawable on each call, picked by the stored gender flag; the cast throws
     * unless the resource is an AnimationDrawable.
     */
    private fun loadWalkingAnimation() {
        val store = LocalUserStore.get(context)
        val walkingAnimationId = if (store.genderMale) R.drawable.ic_walking_male else R.drawable.ic_walking_female
        walkingAnimation = (ResourcesCompat.getDrawable(resources, walkingAnimationId, null)) as AnimationDrawable
    }

    /**
     * Shows the first still frame for the stored gender, but only when no animation is running, so
     * it never replaces the live drawable.
     */
    private fun showStaticWalkingFrame() {
        if (animating) return
        val store = LocalUserStore.get(context)
        val frame = if (store.genderMale) R.drawable.walking_male_00 else R.drawable.walking_female_00
        binding.genderImg.setImageDrawable(ContextCompat.getDrawable(context, frame))
    }

    /**
     * Puts the freshly loaded drawable on the figure, raises it above its siblings and defers the
     * start to the image view's message queue, so it runs on a later turn of the main thread with
     * the drawable already in place.
     */
    private fun startWalkingAnimation() {
        if (animating) return
        animating = true
        val imageView = binding.genderImg
        imageView.setImageDrawable(walkingAnimation)
        imageView.visibility = View.VISIBLE
        imageView.bringToFront()
        imageView.post { startFrameAnimation(imageView, this@DailyView) }
    }

    /**
     * Reads the drawable back from the view, sets it to loop and starts it, then begins the
     * advanceFrame polling that stops it on its last frame.
     */
    private fun startFrameAnimation(imageView: AppCompatImageView, view: DailyView) {
        val anim = imageView.drawable as AnimationDrawable
        anim.isOneShot = false
        anim.start()
        view.scheduleFrame(anim)
    }

    /**
     * Persists the new pause state, asks the chart data source to refresh and notifies the bottom
     * navigation, if bound, for the STEPS tab.
     */
    private fun setPaused(paused: Boolean) {
        TrackingSwitch.setPaused(context, paused)
        ChartDataSource.requestRefresh()
        onBottomNavigationRefresh?.onRefresh(MainTab.STEPS)
    }

    /**
     * Labels today and yesterday with string resources and other dates with the medium UTC date
     * format, then titlecases the first character so a lowercase word starts with a capital; an
     * empty string passes through unchanged.
     */
    private fun updateDateText() {
        val base = when {
            DateUtil.isDateToday(date) -> context.getString(R.string.today)
            DateUtil.isDateYesterday(date) -> context.getString(R.string.yesterday)
            else -> dateFormat.format(date)
        }
        detailsStart = if (base.isEmpty()) {
            base
        } else {
            val first = base[0]
            val head = if (first.isLowerCase()) {
                first.titlecase(Locale.getDefault())
            } else {
                first.toString()
            }
            head + base.substring(1)
        }
    }

    /**
     * Runs on every setter change, so the text always reflects the latest pair and orientation.
     */
    private fun updateDetailsText() {
        binding.detailsTxt.let { tv ->
            when (orientation) {
                Orientation.HORIZONTAL -> {
                    tv.setLines(1)
                    tv.text = String.format("%s  •  %s", detailsStart, detailsEnd)
                }
                Orientation.VERTICAL -> {
                    tv.setLines(2)
                    tv.text = String.format("%s\n%s", detailsStart, detailsEnd)
                }
            }
        }
    }

    private fun updateGoalText() {
        // Uppercases the label with the root locale so casing does not vary with the device
        // language, then appends the goal in the default number format, e.g. 10000 as 10,000 in an
        // English locale.
        val goal = context.getString(R.string.goal).uppercase(Locale.ROOT)
        detailsEnd = String.format("%s %s", goal, NumberFormat.getInstance().format(goalSteps.toLong()))
    }

    /**
     * Shows the pause controls only when the pause-button flag is on, else falls back to showIdle.
     * When paused it dims chart, count and details to half opacity, hides the figure, shows the
     * paused indicator and turns the main button into resume; otherwise it restores full opacity
     * and makes the button pause again. Listeners are re-set on each call, so they match the state
     * just read.
     */
    private fun updateControls() {
        val pauseFlags = PreferenceKeys.pauseFlagSource()
        if (!pauseFlags.isPauseButtonShown(context, false)) {
            showIdle()
        } else {
            orientation = Orientation.HORIZONTAL
            binding.pauseBtn.show()
            if (pauseFlags.isPaused(context, false)) {
                binding.circularChartView.setAlpha(0.5f)
                binding.pausedBtn.show()
                binding.pausedBtn.setOnClickListener { view -> onPausedIndicatorClick(view) }
                binding.genderImg.makeInvisible()
                binding.currentStepCountTxt.setAlpha(0.5f)
                binding.detailsTxt.setAlpha(0.5f)
                binding.pauseBtn.setImageResource(R.drawable.ic_iconresumemain)
                binding.pauseBtn.setOnClickListener(OnClickListener { view -> onResumeClick(view) })
            } else {
                binding.circularChartView.setAlpha(1.0f)
                binding.pausedBtn.makeInvisible()
                binding.pausedBtn.setOnClickListener(null)
                binding.genderImg.show()
                binding.currentStepCountTxt.setAlpha(1.0f)
                binding.detailsTxt.setAlpha(1.0f)
                binding.pauseBtn.setImageResource(R.drawable.ic_iconpausemain)
                binding.pauseBtn.setOnClickListener { view -> onPauseButtonClick(view) }
            }
        }
    }

    /**
     * Each handler first stores the new state; the pause and resume handlers then call
     * updateControls to restyle at once.
     */
    private fun onPauseButtonClick(view: View) {
        setPaused(true)
        updateControls()
    }

    private fun onPausedIndicatorClick(view: View) {
        setPaused(false)
    }

    private fun onResumeClick(view: View) {
        setPaused(false)
        updateControls()
    }

    /**
     * Stores the listener and restyles the controls right away from the stored pause flags.
     */
    fun bindBottomNavigationRefresh(refresh: OnBottomNavigationRefresh?) {
        onBottomNavigationRefresh = refresh
        updateControls()
    }

    /**
     * Other BaseInterval types match neither branch and update only the step count. For a
     * DayInterval the goal is re-read from the stored profile, so a changed daily goal shows on
     * the next call.
     */
    fun setInterval(interval: BaseInterval, tracking: Boolean = false, animate: Boolean = false) {
        when (interval) {
            is DayInterval -> {
                date = interval.date
                goalSteps = LocalUserStore.get(context).stepsPerDay
            }
            is HourInterval -> showHourRange(interval)
        }
        applySteps(interval.steps, tracking, animate)
    }

    /**
     * Resets to the non-paused look with full opacity and a visible figure, switches the details
     * back to two lines and hides the pause button; used for past dates and when the pause button
     * is off.
     */
    fun showIdle() {
        binding.circularChartView.setAlpha(1.0f)
        binding.pausedBtn.makeInvisible()
        binding.genderImg.show()
        binding.currentStepCountTxt.setAlpha(1.0f)
        orientation = Orientation.VERTICAL
        binding.detailsTxt.setAlpha(1.0f)
        binding.pauseBtn.hide()
    }
}
