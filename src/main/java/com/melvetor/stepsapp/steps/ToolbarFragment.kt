/*
 * Renders the steps screen's toolbar: a tab strip with a sliding bubble indicator, a share button,
 * and a trend button. On the month tab, pressing the trend button expands an overlay that compares
 * the selected month with the one before it, and releasing it collapses the overlay again.
 * updateTrendValues computes the month comparison, pushes texts to the host callback, and sets
 * barColor and trendDirection. expand and collapse read those values to choose icon frames and
 * status bar colors. The flags expanded, animating and collapsing, plus a shared colorAnimator,
 * keep overlapping presses and delayed posts from running the two transitions over each other.
 */
package com.melvetor.stepsapp.steps

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.ScrollView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import java.util.Optional

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import appstate.PremiumActivity
import com.melvetor.stepsapp.model.DisplayData
import com.melvetor.stepsapp.model.MonthInterval
import com.melvetor.stepsapp.model.Stat
import com.melvetor.stepsapp.popup.PopupActivity
import com.melvetor.stepsapp.share.ShareActivity
import com.melvetor.stepsapp.steps.StepsFragment.ChartTab
import app.util.Helper
import app.util.hide
import app.util.show

import java.text.NumberFormat


/** The view with this id in the fragment's view, or null (as a platform type) while there is no view. */
private fun <T : View> ToolbarFragment.find(id: Int) = Optional.ofNullable(view?.findViewById<T>(id)).orElse(null)
/**
 * Each accessor looks its view up again on every read, so it yields null once the view is gone;
 * because the result is a platform type, a plain member access then throws, and only ?. calls or
 * explicit null checks tolerate it.
 */
private val ToolbarFragment.trends_background get() = find<View>(R.id.trends_background)
private val ToolbarFragment.button_trends get() = find<LottieAnimationView>(R.id.button_trends)
private val ToolbarFragment.trends_container get() = find<View>(R.id.trends_container)
private val ToolbarFragment.bubble get() = find<View>(R.id.bubble)
private val ToolbarFragment.compare_to_text get() = find<TextView>(R.id.compare_to_text)
private val ToolbarFragment.trend_value_card get() = find<View>(R.id.trend_value_card)
private val ToolbarFragment.top_separator get() = find<View>(R.id.top_separator)
private val ToolbarFragment.tabs get() = find<View>(R.id.tabs)
private val ToolbarFragment.buttonDay get() = find<View>(R.id.buttonDay)
private val ToolbarFragment.buttonWeek get() = find<View>(R.id.buttonWeek)
private val ToolbarFragment.buttonMonth get() = find<View>(R.id.buttonMonth)
private val ToolbarFragment.buttonDayContainer get() = find<View>(R.id.buttonDayContainer)
private val ToolbarFragment.buttonWeekContainer get() = find<View>(R.id.buttonWeekContainer)
private val ToolbarFragment.buttonMonthContainer get() = find<View>(R.id.buttonMonthContainer)
private val ToolbarFragment.trend_value get() = find<TextView>(R.id.trend_value)
private val ToolbarFragment.button_share get() = find<LottieAnimationView>(R.id.button_share)

class ToolbarFragment : Fragment() {
    // Rebuilt by every animateStatusBarColor call and never started there; expand's version is
    // started by onExpandAnimationEnd, collapse's version by collapse itself.
    private var colorAnimator: ValueAnimator? = null

    // Base for every other timing: 200 / 3 + 10 = 76 ms before the end callbacks, 200 / 2 = 100 ms
    // for the expand fade, 150 ms for the expand color and 90 ms for the collapse color.
    val durationMs = 200L

    // Must be assigned before updateTrendValues runs on the month tab, and before any expand,
    // collapse or share; only onActivityCreated checks whether it is initialized.
    lateinit var callback: StepsFragmentCallback

    // Set true at the end of expand and cleared at the start of collapse; expand returns early
    // while it is true.
    private var expanded = false
    // True from the start of expand until clearAnimatingFlag, about 76 + 66 ms later; while it is
    // true, collapse retries or gives up instead of running.
    private var animating = false
    // True from the start of collapse until onHideAnimationEnd runs 76 ms later; it blocks expand
    // and keeps onExpandAnimationEnd from starting the expand color.
    private var collapsing = false

    // Null until the first month computation, and reset to null on the hour and week tabs;
    // otherwise it holds the direction last shown, which picks the Lottie frame ranges.
    private var trendDirection: TrendDirection? = null

    // Trend color computed in updateTrendValues; it is the target of the expand color animation
    // and the start of the collapse one.
    private var barColor = 0

    // Registered as a property initializer so registration happens while the fragment is
    // constructed, as the Activity Result API requires.
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onShareResult(it)
        }
    // Only MONTH enables the trend button and the expand path; the default WEEK keeps it hidden.
    var selectedTab: ChartTab = ChartTab.WEEK

    fun collapse() {
        // The view's alpha property serves as the test for the expanded state.
        if (trends_background.alpha != 1f)
            return //Toolbar is not expanded, nothing to be done

        if (animating) {
            //If debounce, collapse button was pressing when expand animation was still running.
            //We will schedule collapse to be done after expand animation is stopped
            if (button_trends.isAnimating == true)
                // collapseAfterDelay just calls collapse again, so the check repeats every 30 ms
                // while the icon plays; if animating is still true after the icon has stopped,
                // this release is dropped.
                Handler(Looper.getMainLooper()).postDelayed({ collapseAfterDelay() }, 30L)

            return
        }

        //if selected tab is not months, collapse is being performed by the tab change.
        //If triggered here, it will override the tab change
        if (selectedTab != ChartTab.MONTH)
            return

        // Cleared before the collapsing check, so a repeated call during a running collapse still
        // leaves the state collapsed.
        expanded = false

        if (collapsing)
            return

        //Change the trend icon animation
        button_trends.run {
            // Each range plays the reverse of what expand played: UP runs 20 to 30 on expand and
            // 30 back to 20 here, DOWN runs 10 to 0 and then 0 to 10, NEUTRAL runs 50 to 40 and
            // then 40 to 50.
            when (trendDirection) {
                TrendDirection.UP -> {
                    setMinFrame(20)
                    setMaxFrame(30)
                    speed = -1f
                    playAnimation()
                }

                TrendDirection.DOWN -> {
                    setMinFrame(0)
                    setMaxFrame(10)
                    speed = 1f
                    playAnimation()
                }

                TrendDirection.NEUTRAL -> {
                    setMaxFrame(50)
                    setMinFrame(40)
                    speed = 1f
                    playAnimation()
                }

                else -> {}
            }

        }


        //Stop the expand color animation, if it was already started
        colorAnimator?.pause()


        // Set before the animations start so a press arriving now is rejected by expand and
        // onExpandAnimationEnd skips its color start.
        collapsing = true

        // Replaces colorAnimator with the barColor to primary animator; the pause above therefore
        // acted on expand's animator, which would otherwise keep painting.
        animateStatusBarColor(true)

        // Starts from the current alpha so a partly faded background does not jump; it is only
        // started later, in onHideAnimationEnd.
        val hideAnimation = AlphaAnimation(trends_background.alpha, 0f).apply {
            duration = durationMs
            fillAfter = true
        }

        //Start the collapse color animation
        colorAnimator?.start()

        animateTrendCardScale(AnimDirection.OUT)
        fadeCompareText(AnimDirection.OUT)
        if (selectedTab == ChartTab.MONTH)
            callback.animateTrendCard(AnimDirection.OUT)


        // Brings the tab strip back while the trend card shrinks, undoing the OUT scale that
        // expand applied.
        animateTabsScale(AnimDirection.IN)

        callback.onTrendsCollapsed()

        //Add a bit of delay before removing the card
        Handler(Looper.getMainLooper()).postDelayed(
            {
                onHideAnimationEnd(hideAnimation)
            }, durationMs / 3 + 10
        )
    }

    // Runs only on the month tab, and only when no expand, collapse or icon animation is in
    // progress.
    fun expand() {
        if (selectedTab != ChartTab.MONTH)
            return

        if (button_trends.isAnimating == true)
            return //Trends are animating

        // The host activity must be a PremiumActivity. For non-premium users a popup is posted 400
        // ms out and a collapse 200 ms after that, while the expansion below still runs.
        if ((activity as PremiumActivity).hasPremium() == false)
            Handler(Looper.getMainLooper()).postDelayed({ showPopupThenCollapse() }, 400L)

        if (expanded || collapsing || animating) {
            return
        }
        // Set before any animation starts so touches that arrive during this call are rejected.
        animating = true

        animateTabsScale(AnimDirection.OUT)

        //Change the trend icon animation
        button_trends.run {
            when (trendDirection) {
                TrendDirection.UP -> {
                    setMinFrame(20)
                    setMaxFrame(30)
                    speed = 1f
                    playAnimation()
                }

                TrendDirection.DOWN -> {
                    setMinFrame(0)
                    setMaxFrame(10)
                    speed = -1f
                    playAnimation()
                }

                TrendDirection.NEUTRAL -> {
                    setMinFrame(40)
                    setMaxFrame(50)
                    speed = -1f
                    playAnimation()
                }

                else -> {}
            }
        }

        callback.onTrendsExpanded()

        // Only builds the primary to barColor animator; onExpandAnimationEnd starts it unless a
        // collapse has already begun.
        animateStatusBarColor(false)

        // One animation instance drives both the container and the background, so they fade in
        // together over 100 ms.
        val showAnimation = AlphaAnimation(0f, 1f).apply {
            duration = durationMs / 2
            fillAfter = true
        }
        trends_container.show()
        trends_container.startAnimation(showAnimation)
        trends_background.show()
        trends_background.startAnimation(showAnimation)
        animateTrendCardScale(AnimDirection.IN)
        fadeCompareText(AnimDirection.IN)

        if (selectedTab == ChartTab.MONTH)
            callback.animateTrendCard(AnimDirection.IN)

        // After 76 ms the color animation starts, and about 66 ms after that animating is cleared.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                onExpandAnimationEnd()
            },
            durationMs / 3 + 10
        )
        // Setting this after the post is harmless because the posted runnable runs on this same
        // main thread only after this method returns.
        expanded = true //Set as true to prevent re-entrant code
        animating = true
    }

    // Hides the overlay without animation when the view exists, then recomputes the trend for the
    // current tab.
    fun refreshTrendsView() {
        if (trends_background != null) {
            trends_background.hide()
            trends_container.hide()
            callback.onTrendsReset()
        }

        // Only prepares the reverse color animator; it does not start it.
        animateStatusBarColor(true)
        updateTrendValues()
    }

    // Maps a scroll offset to alpha in hundredths: a scrollY of 40 gives 0.4, and zero or negative
    // gives 0.
    fun setTopSeparatorAlpha(alpha: Int) {
        if (alpha > 0) {
            top_separator.alpha = alpha / 100f
        } else {
            top_separator.alpha = 0f
        }
    }

    // Shows the comparison header and fades it over durationMs; fillAfter keeps the end alpha, so
    // OUT leaves it invisible while it stays shown.
    private fun fadeCompareText(animDirection: AnimDirection) {
        val from = if (animDirection == AnimDirection.IN) 0f else 1f
        val to = if (animDirection == AnimDirection.IN) 1f else 0f

        val fade = AlphaAnimation(from, to)
        val transition = AnimationSet(true).apply {
            fillAfter = true
            duration = durationMs
            addAnimation(fade)
        }

        compare_to_text.show()
        compare_to_text.startAnimation(transition)
    }

    // With reverse the color goes barColor to primary over 90 ms, otherwise primary to barColor
    // over 150 ms. Each frame paints the window status bar, the trend background and the host's
    // bar, so all three stay the same color.
    private fun animateStatusBarColor(reverse: Boolean) {
        val colorFrom = if (reverse) barColor else ContextCompat.getColor(requireContext(), R.color.colorPrimary)
        val colorTo = if (reverse) ContextCompat.getColor(requireContext(), R.color.colorPrimary) else barColor
        colorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), colorFrom, colorTo)
        if (reverse) colorAnimator?.duration =
            durationMs / 2 - 10
        else colorAnimator?.duration = durationMs - 50
        colorAnimator?.addUpdateListener { animator ->
            val color = animator.animatedValue as Int
            activity?.window?.statusBarColor = color
            trends_background?.setBackgroundColor(color)
            callback.setBarColor(color)
        }
    }

    // Positions come from the summed container widths in the order hour, week, month. With widths
    // 100, 120 and 110, moving to MONTH gives toPosition 220 and a translation of 220 - 100 = 120.
    // With no previous tab only the width is set.
    fun updateTabIndicator(from: ChartTab?, newTab: ChartTab) {
        val containerHour = buttonDayContainer
        val containerMonth = buttonMonthContainer
        val containerWeek = buttonWeekContainer
        // Returns when the tab containers are not in the view, such as before inflation or after
        // the view is destroyed.
        if (containerHour == null || containerMonth == null || containerWeek == null)
            return

        val fromWidth = if (from != null) containerHour.width else 0
        val toWidth: Int
        val toPosition: Int
        when (newTab) {
            ChartTab.HOUR -> {
                toPosition = 0
                toWidth = containerHour.width
            }

            ChartTab.WEEK -> {
                toPosition = containerHour.width
                toWidth = containerWeek.width
            }

            ChartTab.MONTH -> {
                toPosition = containerHour.width + containerWeek.width
                toWidth = containerMonth.width
            }
        }

        //Move
        if (from != null) {
            var transX = (toPosition - fromWidth).toFloat()

            // Negates the offset under an RTL locale, where the tabs are laid out from the right.
            if (Helper.isRtlLocale())
                transX = -transX

            // In debug builds the bubble jumps straight to its place instead of animating over 180
            // ms.
            if (!StepsApp.debugEnabled) {
                ObjectAnimator.ofFloat(bubble, View.TRANSLATION_X, transX).apply {
                    duration = 180L
                    start()
                }
            } else
                bubble.translationX =
                    transX
        }

        //Set new width
        bubble.layoutParams.width = if (toWidth == 0) 200 else toWidth
        bubble.requestLayout()
    }

    // IN grows the tabs from half width and fades them in around their center; OUT does the
    // reverse. Only X is scaled, and fillAfter holds the final state.
    private fun animateTabsScale(animDirection: AnimDirection) {
        val from = if (animDirection == AnimDirection.IN) 0.5f else 1f
        val to = if (animDirection == AnimDirection.IN) 1f else 0.5f
        val scaleFrom = if (animDirection == AnimDirection.IN) 0f else 1f
        val scaleTo = if (animDirection == AnimDirection.IN) 1f else 0f

        //Fade animation
        val fade = AlphaAnimation(scaleFrom, scaleTo)

        //Scale animation
        val scale = ScaleAnimation(
            from,
            to, //X
            1f, 1f, //Y, no scale
            Animation.RELATIVE_TO_SELF, 0.5f, //Pivot is center
            Animation.RELATIVE_TO_SELF, 0.5f
        )

        //Assemble an animation set
        val transition = AnimationSet(true).apply {
            fillAfter = true
            duration = durationMs
            if (animDirection == AnimDirection.IN) {
                addAnimation(scale)
                addAnimation(fade)
            } else {
                addAnimation(scale)
                addAnimation(fade)
            }
        }

        //Show and animate
        tabs.show()
        tabs.startAnimation(transition)
    }

    // Scales the trend value card on both axes between 0.5 and 1 around its right edge while
    // fading it between 0 and 1, so it grows out of and shrinks into the trend button side.
    private fun animateTrendCardScale(animDirection: AnimDirection) {
        val from = if (animDirection == AnimDirection.IN) 0.5f else 1f
        val to = if (animDirection == AnimDirection.IN) 1f else 0.5f
        val from2 = if (animDirection == AnimDirection.IN) 0f else 1f
        val to2 = if (animDirection == AnimDirection.IN) 1f else 0f

        //Scaling animation
        val scalingAnimation = ScaleAnimation(
            from,
            to, //X
            from, to,  //Y
            Animation.RELATIVE_TO_SELF, 1f, //Pivot is the right edge, vertically centered
            Animation.RELATIVE_TO_SELF, 0.5f
        )

        //Fade animation
        val fade = AlphaAnimation(from2, to2)

        //Assemble an animation set
        val transition = AnimationSet(true).apply {
            fillAfter = true
            duration = durationMs
            if (animDirection == AnimDirection.IN) {
                addAnimation(scalingAnimation)
                addAnimation(fade)
            } else {
                addAnimation(scalingAnimation)

                addAnimation(fade)
            }
        }

        //Show and animate
        trend_value_card.show()
        trend_value_card.startAnimation(transition)
    }

    // The overlay views stay shown; fillAfter holds the fade at 0 so they only look hidden until
    // the next expand or refreshTrendsView.
    private fun onHideAnimationEnd(hideAnimation: AlphaAnimation) {
        trends_container?.startAnimation(hideAnimation)
        trends_background?.startAnimation(hideAnimation)

        collapsing = false
    }

    fun updateTrendValues() {
        // No context while the fragment is detached, so getString and the color lookups below
        // could not run.
        if (context == null)
            return

        when (selectedTab) {
            // Outside the month tab no comparison is shown, and trendDirection is reset so the
            // next month computation sets the icon from scratch.
            ChartTab.HOUR, ChartTab.WEEK -> {
                trendDirection = null
                button_trends.hide()
                return
            }

            ChartTab.MONTH -> {
                button_trends.show()

                //Selected month of the displayed data
                val selectedMonth = callback.displayData.monthData.selectedMonthInterval

                //Get the month before the selected one
                var month = selectedMonth.month - 1
                var year = selectedMonth.year
                // Months are 1-based here: a selected January becomes month 12 of the year before.
                if (month == 0) {
                    month = 12
                    year--
                }
                val previousMonth =
                    MonthInterval.getMonthInterval(month, year)

                //Differences to the previous month
                val stepsDiff = (selectedMonth.stepsAverage - previousMonth.stepsAverage).toInt()
                val caloriesDiff =
                    (selectedMonth.caloriesAverage - previousMonth.caloriesAverage).toInt()
                val distanceDiff =
                    (selectedMonth.distanceAverage - previousMonth.distanceAverage).toInt()
                val durationDiff =
                    (selectedMonth.durationAverageInMunutes - previousMonth.durationAverageInMunutes).toInt()

                //Update the status of the current month (neutral - at least 75% of previous months average)
                val stepsAverageBefore = previousMonth.stepsAverage * 0.75
                val neutral = selectedMonth.stepsAverage >= stepsAverageBefore

                //Motivation text
                val motivationText = when {
                    stepsDiff < 0 -> ""
                    stepsDiff < 250 -> getString(R.string.history_motivation_keepitup)
                    stepsDiff < 500 -> getString(R.string.history_motivation_great)
                    else -> getString(R.string.history_motivation_impressive)
                }

                //Header with indicator to the month name
                compare_to_text.text = Html.fromHtml(
                    "<b>" +
                            getString(
                                R.string.trend_format,
                                "</b> ${selectedMonth.monthName}"
                            )
                )

                //Strings with diff values
                val positiveDiff = if (stepsDiff < 0) -stepsDiff.toDouble() else stepsDiff.toDouble()
                val currentPart = "<b>${
                    Stat(
                        Stat.StatType.stepCount,
                        selectedMonth.stepsAverage?.toDouble()
                    ).getFormattedValue(StepsApp.getInstance().applicationContext).value
                }</b>"
                val diffPart =
                    "<b>${
                        Stat(
                            Stat.StatType.stepCount,
                            positiveDiff
                        ).getFormattedValue(StepsApp.getInstance().applicationContext).value
                    }</b>"
                // The first flag is true for any non-negative difference; the second is true
                // within plus or minus 50 inclusive.
                callback.updateTrendTexts(
                    stepsDiff >= 0,
                    stepsDiff in -50..50,
                    currentPart,
                    diffPart,
                    motivationText
                )

                //Update compares
                val caloriesNeutral = selectedMonth.caloriesAverage >= previousMonth.caloriesAverage * 0.75
                val distanceNeutral = selectedMonth.distanceAverage >= previousMonth.distanceAverage * 0.75
                val durationNeutral = selectedMonth.durationAverage >= previousMonth.durationAverage * 0.75
                callback.updateComparison(caloriesDiff, caloriesNeutral, distanceDiff, distanceNeutral, durationDiff, durationNeutral)

                // The first computation jumps the icon to a short fixed range; later ones animate
                // the change through refreshTrendIcon.
                if (trendDirection == null) {
                    //Set icon only first time
                    if (stepsDiff >= 0)
                        playTrendAnimation(59, 60, false)
                    else if (neutral)
                        playTrendAnimation(49, 50, false)
                    else
                        playTrendAnimation(69, 70, false)
                }

                //bar color
                barColor = when {
                    stepsDiff < 0 -> if (neutral) ContextCompat.getColor(requireContext(), R.color.bar_trend_down_neutral) else ContextCompat.getColor(
                        requireContext(),
                        R.color.bar_trend_down
                    )

                    else -> ContextCompat.getColor(requireContext(), R.color.bar_trend_up)
                }

                // Must run before updateTrendDirection, because refreshTrendIcon compares the new
                // difference against the previous direction.
                if (trendDirection != null) {
                    //Set trend icon only if state changed
                    refreshTrendIcon(stepsDiff, neutral)
                }

                //Trend value
                trend_value.text =
                    if (stepsDiff <= 0) NumberFormat.getNumberInstance().format(stepsDiff)
                    else "+${NumberFormat.getNumberInstance().format(stepsDiff)}"

                updateTrendDirection(stepsDiff, neutral)
            }
        }
    }

    // Any non-negative difference is UP; a negative one is NEUTRAL when it stays within 75 percent
    // of the previous average, and DOWN otherwise.
    private fun updateTrendDirection(stepsDiff: Int, neutral: Boolean) {
        trendDirection = when {
            stepsDiff < 0 -> {
                if (neutral)
                    TrendDirection.NEUTRAL
                else
                    TrendDirection.DOWN
            }

            else -> TrendDirection.UP
        }
    }

    private fun refreshTrendIcon(stepsDiff: Int, neutral: Boolean) {
        if (button_trends == null)
            return

        //Toolbar status color not active?
        val window = activity?.window
        // When the status bar is not at the primary color, or there is no window, the icon jumps
        // to its end frames and all three bars take barColor directly.
        if (window == null || window.statusBarColor != ContextCompat.getColor(requireContext(), R.color.colorPrimary)) {
            if (stepsDiff >= 0)
                playTrendAnimation(29, 30, false)
            else
                playTrendAnimation(0, 1, true)

            trends_background.setBackgroundColor(barColor)
            callback.setBarColor(barColor)
            activity?.window?.statusBarColor = barColor
            return
        }

        //Animate from the previous trend state to the new one
        if (trendDirection == TrendDirection.NEUTRAL && stepsDiff >= 0)
            playTrendAnimation(50, 60, false)
        else if (trendDirection == TrendDirection.DOWN && stepsDiff >= 0)
            playTrendAnimation(10, 20, false)
        else if (trendDirection == TrendDirection.UP && stepsDiff < 0 && neutral)
            playTrendAnimation(50, 60, true)
        else if (trendDirection == TrendDirection.DOWN && stepsDiff < 0 && neutral)
            playTrendAnimation(70, 80, false)
        else if (trendDirection == TrendDirection.UP && stepsDiff < 0 && !neutral)
            playTrendAnimation(10, 20, true)
        else if (trendDirection == TrendDirection.NEUTRAL && stepsDiff < 0 && !neutral)
            playTrendAnimation(70, 80, true)
    }

    // Play Lottie animation with trend icon from state to state
    private fun playTrendAnimation(from: Int, to: Int, reverse: Boolean) {
        //Reset the button animation
        button_trends.run {
            // Raises the max first when it lies below the new start, so the min is never set above
            // the current max.
            if (maxFrame < from) {
                setMaxFrame(to)
            }

            setMinFrame(from)
            setMaxFrame(to)
            speed = if (reverse) -1f else 1f
            playAnimation()
        }
    }

    // Starts expand's color animator unless collapse has begun; collapse has then replaced and
    // started its own.
    private fun onExpandAnimationEnd() {
        if (!collapsing)
            colorAnimator?.start()

        Handler(Looper.getMainLooper()).postDelayed(
            { clearAnimatingFlag() },
            durationMs / 3
        )
    }

    private fun clearAnimatingFlag() {
        animating = false
    }

    // Indirection used only as a posted target, so the deferred collapse re-runs all of collapse's
    // checks.
    private fun collapseDelayed() {
        collapse()
    }

    // Runs 400 ms after a non-premium expand; it shows the popup and then folds the overlay back
    // after 200 ms.
    private fun showPopupThenCollapse() {
        //Show popup
        PopupActivity.showPopup(context)
        Handler(Looper.getMainLooper()).postDelayed(
            { collapseDelayed() },
            200L
        )
    }

    private fun collapseAfterDelay() {
        collapse()
    }

    // Holding the button shows the trend and releasing or cancelling hides it; every branch
    // returns false, so the view's own touch handling still runs.
    private val touchListener = View.OnTouchListener { _, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                expand()
                return@OnTouchListener false
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                collapse()
                return@OnTouchListener false
            }
        }

        return@OnTouchListener false
    }

    // Day and month start at half alpha while week stays full, matching the default WEEK tab.
    private fun setupTabListeners() {
        buttonDay.setOnClickListener { onHourTabClick(it) }
        buttonDay.alpha = 0.5f
        buttonWeek.setOnClickListener { onWeekTabClick(it) }
        buttonMonth.setOnClickListener { onMonthTabClick(it) }
        buttonMonth.alpha = 0.5f
    }

    // The tab handlers only report the tab to the callback; they do not change selectedTab or the
    // indicator here.
    private fun onHourTabClick(view: View) {
        callback.onTabSelected(ChartTab.HOUR)
    }

    private fun onWeekTabClick(view: View) {
        callback.onTabSelected(ChartTab.WEEK)
    }

    private fun onMonthTabClick(view: View) {
        callback.onTabSelected(ChartTab.MONTH)
    }

    // Wires the listeners once the view exists. The separator alpha is seeded from the current
    // scroll only when the callback is already set.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (::callback.isInitialized) {
            val scrollView = callback.getScrollView()
            if (scrollView != null)
                setTopSeparatorAlpha(scrollView.scrollY)
        }

        button_share.setOnClickListener { onShareClick(it) }
        setupTabListeners()
        button_trends.setOnTouchListener(touchListener)

        // On the default WEEK tab this only hides the trend button; on MONTH it needs the
        // callback.
        updateTrendValues()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout must contain every id read by the accessors at the top.
        return inflater.inflate(R.layout.toolbar, container, false)
    }

    private fun onShareClick(view: View) {
        shareTrends()
    }

    // Passes the current day index of the week data to the share screen; the result arrives in
    // onShareResult.
    private fun shareTrends() {
        resultLauncher.launch(
            ShareActivity.getStartIntent(
                activity,
                callback.displayData.weekData.currentDayIndex
            )
        )
    }

    private fun onShareResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val data: Intent? = result.data
            // Falls back to 0 when the result has no data or no such extra.
            val stepsCount = data?.getIntExtra("result_steps_count_extra", 0) ?: 0
            PopupActivity.showStepsResult(
                PopupActivity.stepsMode,
                requireContext(),
                stepsCount
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Implemented by the host; it owns the trend card, texts, bar color, scroll view and data that
    // this toolbar drives.
    interface StepsFragmentCallback {
        fun onTrendsReset()
        fun updateTrendTexts(
            hasGreatScore: Boolean,
            isIrrelevant: Boolean,
            currentValue: String,
            diffValue: String,
            trendMessage: String
        )

        fun updateComparison(
            caloriesDiff: Int,
            caloriesAvailable: Boolean,
            distanceDiff: Int,
            distanceAvailable: Boolean,
            durationDiff: Int,
            durationAvailable: Boolean
        )

        /**
         * Called with IN on expand and OUT on collapse, on the month tab only.
         */
        fun animateTrendCard(animDirection: AnimDirection)

        fun onTrendsCollapsed()

        fun onTrendsExpanded()

        /**
         * Receives every frame of the color animation and the direct color set in
         * refreshTrendIcon.
         */
        fun setBarColor(colorFrom: Int)

        fun getScrollView(): ScrollView?

        val displayData: DisplayData

        fun onTabSelected(tab: ChartTab)
    }

    // IN means appearing or growing, and OUT means fading or shrinking, in every animation helper
    // here.
    enum class AnimDirection {
        IN,
        OUT,
    }

    // Chosen by updateTrendDirection from the step difference and the 75 percent rule.
    enum class TrendDirection {
        UP,
        NEUTRAL,
        DOWN
    }
}
