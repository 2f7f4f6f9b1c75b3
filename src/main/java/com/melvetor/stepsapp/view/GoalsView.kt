/*
 * Lays out three stat views for calories, distance and duration and fills them from totals passed
 * by the caller. updateStats also derives each stat's share of the daily goals stored in
 * LocalUserStore, while updateStatsWithoutGoals passes zero progress. Both take absolute values
 * first and turn duration minutes into seconds by multiplying by 60. One shared click listener
 * opens DailyGoalsActivity, but only when the latest update passed clickable as true.
 */
package com.melvetor.stepsapp.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.databinding.GoalsViewBinding
import app.util.UsageTracker
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.goals.DailyGoalsActivity
import com.melvetor.stepsapp.model.Stat
import com.melvetor.stepsapp.account.LocalUserStore

class GoalsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Declared before init, so it is inflated before the init block reads the stat views through
     * it.
     */
    private val binding = GoalsViewBinding.inflate(LayoutInflater.from(context), this)
    private val paddingValue: Int by lazy { resources.getDimensionPixelSize(R.dimen.default_padding) }

    /**
     * Set by each update call; decides whether taps on a stat open the goals screen.
     */
    private var clickable = false
    private var animate = false

    enum class StatStyle {
        None, Circle, Center
    }

    init {
        // The dimension is applied as left and right padding only.
        setPadding(paddingValue, 0, paddingValue, 0)
        // A single listener serves all three stats, so each of them opens the same screen.
        val clickListener = OnClickListener { view -> onStatClick(context, view) }
        caloriesStatView.setOnClickListener(clickListener)
        distanceStatView.setOnClickListener(clickListener)
        durationStatView.setOnClickListener(clickListener)
    }

    private fun onStatClick(context: Context, view: View) {
        if (clickable) {
            context.startActivity(DailyGoalsActivity.createIntent(context, UsageTracker.ContentType.ACTIVITY_SCREEN_FLOW))
        }
    }

    val caloriesStatView: StatView
        get() = binding.caloriesStatView

    val distanceStatView: StatView
        get() = binding.distanceStatView

    val durationStatView: StatView
        get() = binding.durationStatView

    /**
     * Example: 250 calories against a goal of 500 gives 0.5; 30 minutes becomes 1800 and is
     * divided by dailyDurationGoal, so a goal of 3600 gives 0.5. Negative inputs count as
     * positive, so -250 calories also gives 0.5.
     */
    fun updateStats(calories: Int, distance: Int, duration: Int, animateIn: Boolean, animateOut: Boolean, style: StatStyle, clickable: Boolean) {
        val calories = Math.abs(calories)
        val distance = Math.abs(distance)
        val duration = Math.abs(duration)
        this.clickable = clickable
        val user = LocalUserStore.get(context)
        val caloriesGoalProgress = calories / user.dailyCaloriesGoal.toDouble()
        val distanceGoalProgress = distance / user.dailyDistanceGoal
        val durationGoalProgress = duration * 60 / user.dailyDurationGoal.toDouble()
        caloriesStatView.setStat(Stat(Stat.StatType.calories, calories.toDouble()), style, caloriesGoalProgress, animateIn, animateOut, animate)
        distanceStatView.setStat(Stat(Stat.StatType.distance, distance.toDouble()), style, distanceGoalProgress, animateIn, animateOut, animate)
        durationStatView.setStat(Stat(Stat.StatType.duration, (duration * 60).toDouble()), style, durationGoalProgress, animateIn, animateOut, animate)
        animate = false
    }

    /**
     * Shows the same values with zero goal progress and without reading the stored goals; the
     * duration stat is built with an extra true argument that the goal version leaves out.
     */
    fun updateStatsWithoutGoals(calories: Int, distance: Int, duration: Int, animateIn: Boolean, animateOut: Boolean, style: StatStyle, clickable: Boolean) {
        val calories = Math.abs(calories)
        val distance = Math.abs(distance)
        val duration = Math.abs(duration)
        this.clickable = clickable
        caloriesStatView.setStat(Stat(Stat.StatType.calories, calories.toDouble()), style, 0.0, animateIn, animateOut, animate)
        distanceStatView.setStat(Stat(Stat.StatType.distance, distance.toDouble()), style, 0.0, animateIn, animateOut, animate)
        durationStatView.setStat(Stat(Stat.StatType.duration, (duration * 60).toDouble(), true), style, 0.0, animateIn, animateOut, animate)
        animate = false
    }

    /**
     * Clears all three stats; the clickable flag keeps its last value.
     */
    fun clearStats() {
        caloriesStatView.clearStat()
        distanceStatView.clearStat()
        durationStatView.clearStat()
    }
}
