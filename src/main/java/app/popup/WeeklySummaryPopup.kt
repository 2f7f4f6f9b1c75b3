/*
 * Shows a popup that compares the seven full days before today with the seven days before those,
 * for steps, calories, distance and active time, plus how many recent days reached the daily step
 * goal. onViewCreated folds each window's DayInterval records into a Data value and subtracts the
 * older totals from the newer ones. It then shows each current total next to its signed, absolute
 * change. A change of zero or more gets '+' with the trend-up icon and colour. A drop gets the
 * trend-down icon, coloured neutral if the new total is still at least 75% of the old one and
 * ST_trendDown otherwise. The companion shouldShowPopup limits the popup to the locale's first
 * weekday from 9:30, requires some steps in the last seven days, and records each true result.
 */
package app.popup

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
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
import app.prefs.PreferenceKeys
import com.melvetor.stepsapp.account.LocalUserStore

class WeeklySummaryPopup : SharePopupFragment() {

    /**
     * Only inflates content_popup_weekly_summary. onViewCreated finds every view through
     * requireView, so the ids it uses must exist in this layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.content_popup_weekly_summary, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val startOfTodayUtc = DateUtil.startOfTodayUtc()
        // A week is seven DayInterval.DAY_INTERVAL lengths, widened to Long before multiplying so
        // the window offsets below use Long arithmetic.
        val aWeekInSeconds = 7 * DayInterval.DAY_INTERVAL.toLong()
        val stepsPerDay = LocalUserStore.get(context).stepsPerDay

        // Builds a new Data at each step, starting from the all-zero default. goals counts the
        // days whose steps reach stepsPerDay; for example, days of 12,000, 8,000 and 10,000 steps
        // against a 10,000 goal give 2. Every element must be a DayInterval, or the cast throws.
        fun intervalToData(interval: Iterable<BaseInterval>) =
            interval.fold(Data()) { acc, baseInterval ->
                (baseInterval as DayInterval).run {
                    acc.let {
                        Data(
                            it.steps + this.steps,
                            it.calories + this.calories.toLong(),
                            it.distance + this.distance.toLong(),
                            it.activeMinutes + this.activeMinutes,
                            (if (this.steps >= stepsPerDay) 1 else 0) + it.goals
                        )
                    }
                }
            }

        // Both windows end at the start of today, so today's partial activity is left out. The
        // current window is the seven day lengths before that point, and the previous window is
        // the seven before those.
        val currentData = intervalToData(
            BaseInterval.getIntervalsForClass(
                DayInterval::class.java,
                7, startOfTodayUtc - aWeekInSeconds, startOfTodayUtc

            )
        )
        val previousData = intervalToData(
            BaseInterval.getIntervalsForClass(
                DayInterval::class.java,
                7, startOfTodayUtc - 2 * aWeekInSeconds, startOfTodayUtc - aWeekInSeconds
            )
        )

        // Per-field differences, newer minus older. Only their sign and absolute value are used;
        // the totals on screen come from currentData.
        val data = Data(
            currentData.steps - previousData.steps,
            currentData.calories - previousData.calories,
            currentData.distance - previousData.distance,
            currentData.activeMinutes - previousData.activeMinutes,
            currentData.goals - previousData.goals
        )

        val res = requireContext().resources;
        // This tint is applied to the trend-down icon only in the neutral case; otherwise the icon
        // keeps its drawable's own colours.
        val trendDownImage =
            ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.bar_trend_down_neutral))

        val stepsFormatted = NumberFormat.getInstance().format(currentData.steps)
        // Deltas are formatted from absolute values, and the sign is added below as a literal '+'
        // or '-'; for example, a change of -3,500 steps shows as '-3,500'.
        val deltaStepsFormatted = NumberFormat.getInstance().format(Math.abs(data.steps))
        val caloriesFormatted = CalorieFormatter.format(requireContext(), currentData.calories.toInt()).toText()
        val deltaCaloriesFormatted = CalorieFormatter.format(context,
            Math.abs(data.calories.toInt())
        ).toText()
        val distanceFormatted = DistanceFormatter.format(context, currentData.distance.toInt()).toText()
        val deltaDistanceFormatted = DistanceFormatter.format(context, Math.abs(data.distance).toInt()).toText()
        // activeMinutes is multiplied by 60 before formatting, for both the total and the delta.
        val durationFormatted = DurationFormatter.format(context, (currentData.activeMinutes * 60).toInt(), false).toText()
        val deltaDurationFormatted = DurationFormatter.format(context, Math.abs(data.activeMinutes * 60).toInt(), false).toText()

        // The message shows the daily step goal and the number of goal days in the current window,
        // which ranges from 0 to the number of intervals returned.
        val stepsGoalText =
            getString(
                R.string.achievement_goal,
                NumberFormat.getInstance().format(stepsPerDay),
                currentData.goals.toString()
            )

        (requireView().findViewById<TextView>(ViewIds.weekly_summary_message_text_view)).text =
            stepsGoalText

        (requireView().findViewById<TextView>(ViewIds.weekly_summary_step_count)).text =
            "$stepsFormatted ${getString(R.string.Steps)}"

        // A zero change counts as growth and shows '+0' with the trend-up icon and colour.
        if (data.steps >= 0) {
            (requireView().findViewById<TextView>(ViewIds.weekly_summary_step_count_delta)).let {
                it.text = "+${deltaStepsFormatted}"
                it.setTextColor(res.getColor(R.color.ST_trendUp))
            }
            (requireView().findViewById<AppCompatImageView>(ViewIds.weekly_summary_step_count_delta_image_view)).let {
                it.setImageResource(R.drawable.icon_trend_up)
            }
        } else {
            (requireView().findViewById<TextView>(ViewIds.weekly_summary_step_count_delta)).text =
                "-${deltaStepsFormatted}"
            (requireView().findViewById<AppCompatImageView>(ViewIds.weekly_summary_step_count_delta_image_view)).let {
                it.setImageResource(R.drawable.icon_trend_down)
                // The colour is neutral when the drop is small. For example, previous 50,000 and
                // current 40,000 passes because 40,000 >= 37,500, while current 30,000 fails and
                // gets ST_trendDown with an untinted icon. Multiplying by 0.75 makes this a Double
                // comparison.
                if (currentData.steps >= previousData.steps * 0.75) {
                    (requireView().findViewById<TextView>(ViewIds.weekly_summary_step_count_delta)).setTextColor(
                        res.getColor(
                            R.color.bar_trend_down_neutral
                        )
                    )
                    ImageViewCompat.setImageTintList(it, trendDownImage)
                } else {
                    (requireView().findViewById<TextView>(ViewIds.weekly_summary_step_count_delta)).setTextColor(
                        res.getColor(
                            R.color.ST_trendDown
                        )
                    )
                }
            }
        }

        (requireView().findViewById<TextView>(ViewIds.weekly_summary_calories)).text =
            caloriesFormatted

        // Calories, distance and duration follow the same sign test and 75% rule as steps, each
        // with its own text and image views.
        if (data.calories >= 0) {
            (requireView().findViewById<TextView>(ViewIds.weekly_summary_calories_delta)).let {
                it.text = "+${deltaCaloriesFormatted}"
                it.setTextColor(res.getColor(R.color.ST_trendUp))
            }
            (requireView().findViewById<AppCompatImageView>(ViewIds.weekly_summary_calories_delta_image_view)).let {
                it.setImageResource(R.drawable.icon_trend_up)
            }
        } else {
            (requireView().findViewById<TextView>(ViewIds.weekly_summary_calories_delta)).text =
                "-${deltaCaloriesFormatted}"
            (requireView().findViewById<AppCompatImageView>(ViewIds.weekly_summary_calories_delta_image_view)).let {
                it.setImageResource(R.drawable.icon_trend_down)
                if (currentData.calories >= previousData.calories * 0.75) {
                    (requireView().findViewById<TextView>(ViewIds.weekly_summary_calories_delta))
                        .setTextColor(res.getColor(R.color.bar_trend_down_neutral))
                    ImageViewCompat.setImageTintList(it, trendDownImage)
                } else {
                    (requireView().findViewById<TextView>(ViewIds.weekly_summary_calories_delta))
                        .setTextColor(res.getColor(R.color.ST_trendDown))
                }
            }
        }

        (requireView().findViewById<TextView>(ViewIds.weekly_summary_distance)).text = distanceFormatted

        if (data.distance >= 0) {
            (requireView().findViewById<TextView>(ViewIds.weekly_summary_distance_delta)).let {
                it.text = "+${deltaDistanceFormatted}"
                it.setTextColor(res.getColor(R.color.ST_trendUp))
            }
            (requireView().findViewById<AppCompatImageView>(ViewIds.weekly_summary_distance_delta_image_view)).let {
                it.setImageResource(R.drawable.icon_trend_up)
            }
        } else {
            (requireView().findViewById<TextView>(ViewIds.weekly_summary_distance_delta)).text =
                "-${deltaDistanceFormatted}"
            (requireView().findViewById<AppCompatImageView>(ViewIds.weekly_summary_distance_delta_image_view)).let {
                it.setImageResource(R.drawable.icon_trend_down)
                if (currentData.distance >= previousData.distance * 0.75) {
                    (requireView().findViewById<TextView>(ViewIds.weekly_summary_distance_delta))
                        .setTextColor(res.getColor(R.color.bar_trend_down_neutral))
                    ImageViewCompat.setImageTintList(it, trendDownImage)
                } else {
                    (requireView().findViewById<TextView>(ViewIds.weekly_summary_distance_delta))
                        .setTextColor(res.getColor(R.color.ST_trendDown))
                }
            }
        }

        (requireView().findViewById<TextView>(ViewIds.weekly_summary_duration)).text = durationFormatted

        if (data.activeMinutes >= 0) {
            (requireView().findViewById<TextView>(ViewIds.weekly_summary_duration_delta)).let {
                it.text = "+${deltaDurationFormatted}"
                it.setTextColor(res.getColor(R.color.ST_trendUp))
            }
            (requireView().findViewById<AppCompatImageView>(ViewIds.weekly_summary_duration_delta_image_view)).let {
                it.setImageResource(R.drawable.icon_trend_up)
            }
        } else {
            (requireView().findViewById<TextView>(ViewIds.weekly_summary_duration_delta)).text =
                "-${deltaDurationFormatted}"
            (requireView().findViewById<AppCompatImageView>(ViewIds.weekly_summary_duration_delta_image_view)).let {
                it.setImageResource(R.drawable.icon_trend_down)
                // Compares the unscaled minute totals; the factor of 60 only affects the formatted
                // text.
                if (currentData.activeMinutes >= previousData.activeMinutes * 0.75) {
                    (requireView().findViewById<TextView>(ViewIds.weekly_summary_duration_delta))
                        .setTextColor(res.getColor(R.color.bar_trend_down_neutral))
                    ImageViewCompat.setImageTintList(it, trendDownImage)
                } else {
                    (requireView().findViewById<TextView>(ViewIds.weekly_summary_duration_delta))
                        .setTextColor(res.getColor(R.color.ST_trendDown))
                }
            }
        }
    }

    /**
     * Makes the host activity's share button container visible, which needs popupActivity to exist
     * by this point.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        ViewVisibility.show(popupActivity.findViewById<FrameLayout>(ViewIds.share_buttons_container))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Holds the totals for one window. The zero defaults make Data() the fold's starting value;
     * steps and goals are Int and the rest are Long.
     */
    data class Data(
        val steps: Int = 0,
        val calories: Long = 0,
        val distance: Long = 0,
        val activeMinutes: Long = 0,
        val goals: Int = 0,
    )

    companion object {

        @JvmStatic
        fun shouldShowPopup(context: Context): Boolean {
            val calendar = Calendar.getInstance()
            val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)

            val weekNumber = Calendar.getInstance().let {
                it[Calendar.DAY_OF_YEAR]
            }
            val year = Calendar.getInstance().let {
                it[Calendar.YEAR]
            }

            // Shown at most once per day, keyed by day of year and year
            if (PreferenceKeys.weekStatsStore().isWeeklySummaryPopupShown(context, "${weekNumber}${year}", false)) {
                return false
            }

            val startOfTodayUtc = DateUtil.startOfTodayUtc()
            // Sums steps over the same seven-day window that the popup treats as the current week.
            // A total of zero means there is nothing to summarize, so the method returns false.
            val data = BaseInterval.getIntervalsForClass(DayInterval::class.java, 7, startOfTodayUtc - 7 * DayInterval.DAY_INTERVAL, startOfTodayUtc)
                .fold(0 ) { steps, interval -> steps + (interval as DayInterval).steps }

            if (data == 0) {
                return false
            }

            // Seconds since midnight from the hour and minute only, ignoring seconds. 9:30 is
            // 34,200, so 9:29 gives 34,140 and fails the check below.
            val timeValue = (Calendar.getInstance()[Calendar.HOUR_OF_DAY] * 60 * 60 + Calendar.getInstance()[Calendar.MINUTE] * 60).toLong()

            // Only on the first day of the week, from 9:30 on
            if ((dayOfWeek == calendar.firstDayOfWeek) and (timeValue >= 9 * 60 * 60 + 30 * 60)) {
                // The flag is written only on the path that returns true, so rejections earlier in
                // the day leave later calls free to succeed.
                PreferenceKeys.weekStatsStore().setWeeklySummaryPopupShown(
                    context,
                    "${weekNumber}${year}",
                    true
                )
                return true
            }

            return false
        }
    }
}
