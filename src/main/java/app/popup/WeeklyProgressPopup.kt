/*
 * Shows a popup that compares the last four days of activity (today so far plus the three days
 * before it) with seven times each daily goal from LocalUserStore, for steps, calories, distance
 * and active time. onViewCreated sums the DayInterval records, then formats each total and its
 * ratio to the weekly goal as a percentage. Every percentage is coloured by the same three bands:
 * a ratio of at least 0.5 gets ST_trendUp, at least 0.25 gets bar_trend_down_neutral, and anything
 * lower gets ST_trendDown. The companion shouldShowPopup decides when the popup may appear and
 * records each true result in the week stats store. onActivityCreated then reveals the share
 * buttons in the hosting popup activity.
 */
package app.popup

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.util.DateUtil
import app.util.ViewVisibility
import com.my.hi.steps.R
import com.melvetor.stepsapp.ViewIds
import com.melvetor.stepsapp.model.BaseInterval
import com.melvetor.stepsapp.model.DayInterval
import formatting.CalorieFormatter
import formatting.DistanceFormatter
import formatting.DurationFormatter
import java.text.NumberFormat
import java.util.Calendar
import java.util.Date
import app.prefs.PreferenceKeys
import com.melvetor.stepsapp.account.LocalUserStore

class WeeklyProgressPopup : SharePopupFragment() {

    /**
     * Only inflates the layout; all text and colours are set in onViewCreated, so every id looked
     * up there must exist in content_popup_weekly_progress.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.content_popup_weekly_progress, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Asks for up to four DayInterval records. The window starts three day lengths before the
        // start of today and ends at the current time, so it covers the three previous days plus
        // today so far, not a full seven days.
        val intervals = BaseInterval.getIntervalsForClass(DayInterval::class.java, 4, DateUtil.startOfTodayUtc() - (DayInterval.DAY_INTERVAL * 3), Date().time)

        // Each weekly goal is the daily goal times 7, kept as Float so the ratios below are Float
        // divisions; for example, 10,000 steps per day gives 70,000. A goal of zero makes a ratio
        // Infinity, or NaN when the total is also zero, and NaN fails every >= test and ends up
        // coloured ST_trendDown.
        val stepsGoal = (LocalUserStore.get(context).stepsPerDay * 7).toFloat()
        val caloriesGoal = (LocalUserStore.get(context).dailyCaloriesGoal * 7).toFloat()
        val distanceGoal = (LocalUserStore.get(context).dailyDistanceGoal * 7).toFloat()
        val durationGoal = (LocalUserStore.get(context).dailyDurationGoal * 7).toFloat()

        // Running totals over the four days. Calories and distance are cut to whole units per day
        // by toLong before being added, so fractions are dropped day by day rather than once at
        // the end.
        var aggrSteps = 0
        var aggrCalories = 0.0f
        var aggrActiveMinutes = 0.0f
        var aggrDistance = 0.0f
        intervals.forEach {
            val interval = it as DayInterval
            aggrSteps += interval.steps
            aggrCalories += interval.calories.toLong().toFloat()
            aggrDistance += interval.distance.toLong().toFloat()
            aggrActiveMinutes += interval.activeMinutes
        }

        // Active minutes are multiplied by 60 here. That scaled total is both what
        // DurationFormatter receives and what is divided by durationGoal further down.
        aggrActiveMinutes *= 60

        val res = requireContext().resources;
        val aggrStepsFormatted = NumberFormat.getInstance().format(aggrSteps)
        val stepsGoalFormatted = NumberFormat.getInstance().format(stepsGoal.toLong())
        // The percent instance multiplies the ratio by 100 and rounds it; for example, 20,000
        // steps against a 70,000 goal is 0.2857 and shows as about 29%.
        val stepsGoalPercent = NumberFormat.getPercentInstance().format(aggrSteps / stepsGoal)

        (requireView().findViewById<TextView>(ViewIds.weekly_summary_step_count)).text = aggrStepsFormatted + " " + getString(R.string.Steps)

        // A step ratio of at least 0.5 picks the positive message and the trend-up colour. Below
        // that the negative message is used, with the same percent and goal as its arguments.
        if (aggrSteps / stepsGoal >= 0.5) {
            (requireView().findViewById<TextView>(ViewIds.weekly_summary_message_text_view)).text =
                getString(
                    R.string.weekly_progress_notification_message_steps_positive,
                    stepsGoalPercent,
                    stepsGoalFormatted
                )

            (requireView().findViewById<TextView>(ViewIds.weekly_summary_step_count_delta)).text =
                stepsGoalPercent
            (requireView().findViewById<TextView>(ViewIds.weekly_summary_step_count_delta)).setTextColor(
                res.getColor(
                    R.color.ST_trendUp
                )
            )
        } else {
            (requireView().findViewById<TextView>(ViewIds.weekly_summary_message_text_view)).text =
                getString(
                    R.string.weekly_progress_notification_message_steps_negative,
                    stepsGoalPercent,
                    stepsGoalFormatted
                )

            (requireView().findViewById<TextView>(ViewIds.weekly_summary_step_count_delta)).text =
                stepsGoalPercent

            // Between 0.25 and 0.5 the step percentage is coloured neutral, and below 0.25 it is
            // trend-down. For example, 20,000 of 70,000 (0.29) is neutral, while 15,000 (0.21) is
            // trend-down.
            if (aggrSteps / stepsGoal >= 0.25) {
                (requireView().findViewById<TextView>(ViewIds.weekly_summary_step_count_delta)).setTextColor(
                    res.getColor(
                        R.color.bar_trend_down_neutral
                    )
                )
            } else {
                (requireView().findViewById<TextView>(ViewIds.weekly_summary_step_count_delta)).setTextColor(
                    res.getColor(
                        R.color.ST_trendDown
                    )
                )
            }
        }

        // Calories, distance and duration repeat the step banding at 0.5 and 0.25 but set no
        // message text; each Float total is turned into an Int for its formatter.
        val aggrCaloriesFormatted = CalorieFormatter.format(requireContext(), aggrCalories.toInt()).toText()
        val caloriesGoalPercent = NumberFormat.getPercentInstance().format(aggrCalories / caloriesGoal)

        (requireView().findViewById<TextView>(ViewIds.weekly_summary_calories)).text = aggrCaloriesFormatted
        (requireView().findViewById<TextView>(ViewIds.weekly_summary_calories_delta)).let { caloriesDeltaView ->
            if(aggrCalories / caloriesGoal >= 0.5) {
                caloriesDeltaView.text = caloriesGoalPercent
                caloriesDeltaView.setTextColor(res.getColor(R.color.ST_trendUp))
            } else {
                caloriesDeltaView.text = caloriesGoalPercent
                if (aggrCalories / caloriesGoal >= 0.25) {
                    caloriesDeltaView.setTextColor(res.getColor(R.color.bar_trend_down_neutral))
                } else {
                    caloriesDeltaView.setTextColor(res.getColor(R.color.ST_trendDown))
                }
            }
        }

        // Distance was already truncated per day above, so toInt here only narrows the type for
        // DistanceFormatter.
        val aggrDistanceFormatted = DistanceFormatter.format(context, aggrDistance.toInt()).toText()
        val distanceGoalPercent = NumberFormat.getPercentInstance().format(aggrDistance / distanceGoal)

        (requireView().findViewById<TextView>(ViewIds.weekly_summary_distance)).text = aggrDistanceFormatted
        (requireView().findViewById<TextView>(ViewIds.weekly_summary_distance_delta)).let { distanceDeltaView ->
            if(aggrDistance / distanceGoal >= 0.5) {
                distanceDeltaView.text = distanceGoalPercent
                distanceDeltaView.setTextColor(res.getColor(R.color.ST_trendUp))
            } else {
                distanceDeltaView.text = distanceGoalPercent
                if (aggrDistance / distanceGoal >= 0.25) {
                    distanceDeltaView.setTextColor(res.getColor(R.color.bar_trend_down_neutral))
                } else {
                    distanceDeltaView.setTextColor(res.getColor(R.color.ST_trendDown))
                }
            }
        }

        val aggrActiveMinutesFormatted = DurationFormatter.format(context, aggrActiveMinutes.toInt(), false).toText()
        val durationGoalPercent = NumberFormat.getPercentInstance().format(aggrActiveMinutes / durationGoal)

        (requireView().findViewById<TextView>(ViewIds.weekly_summary_duration)).text = aggrActiveMinutesFormatted
        (requireView().findViewById<TextView>(ViewIds.weekly_summary_duration_delta)).let { activeMinutesDeltaView ->
            if(aggrActiveMinutes / durationGoal >= 0.5) {
                activeMinutesDeltaView.text = durationGoalPercent.toString()
                activeMinutesDeltaView.setTextColor(res.getColor(R.color.ST_trendUp))
            } else {
                activeMinutesDeltaView.text = durationGoalPercent.toString()
                if (aggrActiveMinutes / durationGoal >= 0.25) {
                    activeMinutesDeltaView.setTextColor(res.getColor(R.color.bar_trend_down_neutral))
                } else {
                    activeMinutesDeltaView.setTextColor(res.getColor(R.color.ST_trendDown))
                }
            }
        }
    }

    /**
     * Runs once the host activity exists, so popupActivity can be searched for the share button
     * container, which this popup then makes visible.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        ViewVisibility.show(popupActivity.findViewById<FrameLayout>(ViewIds.share_buttons_container))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Returns true only on the mid-week day that matches the locale's first weekday, at 16:00
         * or later, and only on the first passing call that day. A locale whose week starts on any
         * other day never qualifies.
         */
        @JvmStatic
        fun shouldShowPopup(context: Context): Boolean {
            val calendar = Calendar.getInstance()
            val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)

            // Mid-week: Wednesday for weeks starting on Sunday, Thursday for weeks starting on Monday
            val weekday = if ((calendar.firstDayOfWeek == Calendar.SUNDAY) and (dayOfWeek == Calendar.WEDNESDAY)) {
                true
            } else if ((calendar.firstDayOfWeek == Calendar.MONDAY) and (dayOfWeek == Calendar.THURSDAY)) {
                true
            } else {
                false
            }

            if (!weekday) {
                return false
            }

            // HOUR_OF_DAY runs from 0 to 23 in the default time zone, so any time from 16:00 until
            // midnight passes.
            if (calendar.get(Calendar.HOUR_OF_DAY) < 16) {
                return false
            }

            // The preference key is weekNumber and year joined as one string with no separator.
            val weekNumber = Calendar.getInstance().let {
                it[Calendar.DAY_OF_YEAR]
            }
            val year = Calendar.getInstance().let {
                it[Calendar.YEAR]
            }

            // Shown at most once per day, keyed by day of year and year
            if (PreferenceKeys.weekStatsStore().isWeeklyProgressPopupShown(context, "${weekNumber}${year}", false)) {
                return false
            }

            // The flag is written before returning true, so the day counts as shown as soon as
            // this check passes, even if the caller never displays the popup. A second call on the
            // same day returns false.
            PreferenceKeys.weekStatsStore().setWeeklyProgressPopupShown(
                context,
                "${weekNumber}${year}",
                true
            )

            return true
        }
    }
}
