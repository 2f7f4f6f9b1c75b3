/*
 * Shows a popup for the daily calorie goal: a stepper that changes and saves the goal, today's
 * calories, and a short message that counts how many recent days met the goal. The companion's
 * isUpgradeAdDue decides when the popup may be shown as an upgrade teaser. When it answers yes, it
 * also pushes the next due time forward in stored preferences. Pro users can move the stepper. For
 * everyone else, every stepper tap leads to the upgrade screen, the same place the added upgrade
 * button opens.
 */
package app.popup

import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.prefs.PreferenceKeys
import app.util.UsageTracker
import app.util.UsageTracker.Category
import app.util.UsageTracker.ContentType
import app.util.UsageTracker.EventNames
import app.util.UsageTracker.EventNames.InHouseAd
import app.util.DateUtil
import app.util.FeatureFlags
import com.my.hi.steps.R
import com.melvetor.stepsapp.model.BaseInterval
import com.melvetor.stepsapp.model.DayInterval
import com.melvetor.stepsapp.model.Stat
import com.melvetor.stepsapp.upgrade.UpgradeActivity
import com.melvetor.stepsapp.view.StepperView
import formatting.CalorieFormatter
import java.util.Calendar
import java.util.HashMap
import kotlin.math.max
import kotlin.math.min
import com.melvetor.stepsapp.account.LocalUserStore

/**
 * Each of these looks the view up by id on every access, so nothing is cached between calls.
 */
private val View.popup_daily_goal_stepper get() = findViewById<StepperView>(R.id.popup_daily_goal_stepper)
private val View.popup_change_gloal_calories get() = findViewById<TextView>(R.id.popup_change_gloal_calories)
private val View.popup_change_gloal_message get() = findViewById<TextView>(R.id.popup_change_gloal_message)

class ChangeGoalFragment : SharePopupFragment() {
    // Resolves through requireView, so it works only while the fragment has a view. The stepper
    // callbacks rely on it because taps only come after onCreateView has returned.
    private val popup_daily_goal_stepper get() = requireView().popup_daily_goal_stepper


    companion object Factory {
        @JvmStatic
        fun isUpgradeAdDue(context: Context): Boolean {
            val user = LocalUserStore.get(context)
            if (user.isPro) {
                return false
            }
            val today = DayInterval.getToday() ?: return false
            // Seconds, to match the stored due time and the expiry arithmetic below.
            val now = System.currentTimeMillis() / 1000
            var shouldTrack =
                now >= PreferenceKeys.weekStatsStore().getUpgradeTeaserDueTime(context, now)
            if (shouldTrack) {
                val newlyCrossed =
                    today.calories >= user.dailyCaloriesGoal

                shouldTrack = newlyCrossed && shouldTrack
            }
            if (shouldTrack) {
                // only from the configured hour of the day on
                val eventTime = FeatureFlags.getHouseAd1EventTime()
                shouldTrack =
                    Calendar.getInstance()[Calendar.HOUR_OF_DAY] >= eventTime
            }

            if (shouldTrack) {
                val expireDays = FeatureFlags.getHouseAd1ExpiredDays()
                // Zero expiry days turns the teaser off rather than making it due again at once.
                if (expireDays == 0L) {
                    return false
                }
                // Days to seconds: with expireDays 3, 3 × 86,400,000 ms / 1000 adds 259,200 s to
                // now.
                val expireTime = now + expireDays * DateUtils.DAY_IN_MILLIS / 1000
                PreferenceKeys.weekStatsStore().setUpgradeTeaserDueTime(
                    context,
                    expireTime
                )
                return true
            }

            return false
        }
    }

    private fun onUpgradeClicked(view: View) {
        openUpgrade()
    }

    private fun openUpgrade() {
        UpgradeActivity.start(context, EventNames.mapper.getInHouseAdName(InHouseAd.GOAL_HOUSE_AD))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val upgradeText = getString(R.string.upgrade)
        addButton1(upgradeText).setOnClickListener { onUpgradeClicked(it) }

        hideUnusedSeparators()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // openUpgrade passes this same name to the upgrade screen, so the view event and the
        // upgrade share one label.
        val eventName = EventNames.mapper.getInHouseAdName(InHouseAd.GOAL_HOUSE_AD)
        val params = HashMap<String, String>()
        params[ContentType.ACTIVATION.title] = eventName
        UsageTracker.logViewItem(eventName, ContentType.ACTIVATION, Category.ENGAGEMENT,
            params)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.content_popup_change_goal, container, false)
        val user = LocalUserStore.get(context)
        // Read once when the view is built; a later upgrade takes effect only when the view is
        // created again.
        val isPro: Boolean = user.isPro
        val stat =
            Stat(Stat.StatType.calories, user.dailyCaloriesGoal.toDouble())
        root.popup_daily_goal_stepper.setupWithStat(stat)
        root.popup_daily_goal_stepper.setCallback(object : StepperView.StepperViewCallback {
            override fun onPlusClicked() {
                if (!isPro) {
                    openUpgrade()
                    return
                }
                // Steps of 50 capped at 3000: from 2980 the value becomes 3000 and the plus button
                // turns off.
                stat.value =
                    min(stat.value + 50.0, 3000.0)
                popup_daily_goal_stepper.setPlusButtonEnabled(stat.value < 3000.0)
                popup_daily_goal_stepper.setMinusButtonEnabled(true)
                popup_daily_goal_stepper.setupWithStat(stat)
                // Each tap writes the goal straight to the local store; there is no separate
                // confirm step.
                user.dailyCaloriesGoal = stat.value.toInt()
                LocalUserStore.save(context, user)
            }

            override fun onMinusClicked() {
                if (!isPro) {
                    openUpgrade()
                    return
                }
                // Floor of 50: from 80 the value becomes 50 and the minus button turns off.
                stat.value =
                    max(stat.value - 50.0, 50.0)
                popup_daily_goal_stepper.setMinusButtonEnabled(stat.value > 50.0)
                popup_daily_goal_stepper.setPlusButtonEnabled(true)
                popup_daily_goal_stepper.setupWithStat(stat)
                user.dailyCaloriesGoal = stat.value.toInt()
                LocalUserStore.save(context, user)
            }

            override fun onProBadgeClicked() {
                openUpgrade()
            }
        })

        // count the days of the past week that reached the calorie goal
        val importantDayCount: Int
        // Seconds since the epoch, so the week is subtracted as WEEK_IN_MILLIS / 1000 to reach
        // back seven days from the start of today.
        val end: Long = DateUtil.startOfTodayUtc()
        BaseInterval.getIntervalsForClass(
            DayInterval::class.java,
            7,
            end - DateUtils.WEEK_IN_MILLIS / 1000,
            end
        ).also {
            // This is the goal as it stands before any stepper tap; the count is not refreshed
            // when the stepper later changes the goal.
            val currentGoal = LocalUserStore.get(context).dailyCaloriesGoal
            importantDayCount = it.sumBy {
                if (it.calories >= currentGoal) {
                    return@sumBy 1
                }
                return@sumBy 0
            }
        }

        // Without a today interval, the view is returned as laid out, leaving the calorie and
        // message texts unset.
        val todayCalories = DayInterval.getToday()?.calories?.toInt() ?: return root

        val formattedCalories = CalorieFormatter.format(context, todayCalories)
            .toText()
        root.popup_change_gloal_calories.text = formattedCalories
        // Example: 420 calories gives the great title. Being at least 300, it also gets the
        // generic achievement text with the week count, such as 3x.
        val titleString = when {
            todayCalories >= 500 -> getString(R.string.history_motivation_impressive)
            todayCalories >= 300 -> getString(R.string.history_motivation_great)
            else -> getString(R.string.history_motivation_keepitup)
        }
        val goalProgressMessage = when {
            todayCalories >= 300 ->
                " " + getString(R.string.achievement_goal_generic, "$importantDayCount".plus("x"))
            else ->
                " " + getString(R.string.achievement_goal_negativ)
        }

        // Both parts are joined into one text; the second part starts with a space so the
        // sentences stay apart.
        root.popup_change_gloal_message.text = titleString.plus(goalProgressMessage)

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/** The callback is a Kotlin property of StepperView; this gives it the setter form that the fragment calls. */
private fun StepperView.setCallback(callback: StepperView.StepperViewCallback) {
    this.callback = callback
}
