/*
 * Shows and edits the user's daily goals. The step goal moves through a fixed list of allowed
 * values, while the calorie, duration and distance goals move in fixed increments between a
 * minimum and a maximum. Every goal is read from one lazily loaded LocalUser and changed in place
 * on that object. Step changes are saved at once; the other goals and the goals switch are saved
 * in onStop. The calorie, duration and distance steppers only work for pro users: for anyone else,
 * a press opens the upgrade screen, which can launch once per resume.
 */
package app.dailygoals

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.databinding.GoalsFragmentBinding
import com.melvetor.stepsapp.account.LocalUserStore
import app.util.UsageTracker
import app.util.UsageTracker.Category
import app.util.UsageTracker.ContentType
import app.util.UsageTracker.EventNames
import app.util.UsageTracker.EventNames.GoalsType
import app.util.UsageTracker.EventNames.ScreenFlowAd
import app.util.ThemePalette
import app.util.hide
import app.util.show
import app.util.tintSwitchMaterial
import com.my.hi.steps.R
import com.melvetor.stepsapp.account.LocalUser
import com.melvetor.stepsapp.model.Stat
import com.melvetor.stepsapp.model.Stat.StatType
import com.melvetor.stepsapp.settings.NotificationSettingsActivity
import com.melvetor.stepsapp.upgrade.UpgradeActivity
import com.melvetor.stepsapp.view.StepperView
import java.text.DecimalFormat
import kotlin.math.max
import kotlin.math.min

class DailyGoalsFragment : Fragment() {

    companion object {

        private const val ARG_SCREEN_FLOW_AD = "ARG_SCREEN_FLOW_AD"
        private const val ARG_CONTENT_TYPE = "ARG_CONTENT_TYPE"

        /**
         * Stores both values as Serializable arguments. openUpgrade reads ARG_SCREEN_FLOW_AD with
         * a non-null cast, while onCreate falls back to a default content type when that argument
         * is missing.
         */
        fun createInstance(
            screenFlowAd: ScreenFlowAd,
            contentType: ContentType
        ) = DailyGoalsFragment().apply {
            arguments = Bundle().apply {
                putSerializable(ARG_SCREEN_FLOW_AD, screenFlowAd)
                putSerializable(ARG_CONTENT_TYPE, contentType)
            }
        }
    }

    /**
     * Non-null only between onCreateView and onDestroyView. Any use of _binding outside that
     * window throws a NullPointerException.
     */
    private var binding: GoalsFragmentBinding? = null
    private val _binding: GoalsFragmentBinding get() = binding!!
    private lateinit var contentType: ContentType
    /**
     * Set by openUpgrade and cleared in onResume, so repeated taps before the upgrade screen
     * appears start it only once.
     */
    private var upgradeLaunched = false

    /**
     * Mirrors localUser.stepsPerDay so the step picker's label and button limits can be checked
     * without reading the user again.
     */
    private var stepsPerDay = 0

    /**
     * Groups digits in threes, so 10000 shows as "10,000" in a locale whose grouping separator is
     * a comma.
     */
    private val formatter by lazy { DecimalFormat("#,###,###") }
    /**
     * One shared instance: every handler changes this object, and onStop saves it.
     */
    private val localUser by lazy { LocalUserStore.get(context) }

    /**
     * Applies the theme accent to the icons and the goals switch. A ColorStateList uses the first
     * state set that matches, so a disabled or checked switch is tinted with the accent and an
     * enabled, unchecked one is grey. Thumb and track share the same list.
     */
    private fun tintControls() {
        val palette = ThemePalette.forTheme(context)
        val accent = palette.accentColor
        _binding.moreGoalsIcon.backgroundTintList = ColorStateList.valueOf(accent)
        val trackList = ColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(),
            ),
            intArrayOf(
                accent,
                accent,
                ContextCompat.getColor(requireContext(), R.color.ST_grey),
            )
        )
        val switch = _binding.moreGoalsSwitch
        switch.thumbDrawable.setTintList(trackList)
        switch.trackDrawable.setTintList(trackList)
        _binding.notificationIcon.imageTintList = ColorStateList.valueOf(accent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to GOALS_SCREEN_FLOW when the fragment was created without a content-type
        // argument.
        contentType = (arguments?.getSerializable(ARG_CONTENT_TYPE) as ContentType?)
            ?: ContentType.GOALS_SCREEN_FLOW
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container:
        ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        binding = GoalsFragmentBinding.inflate(inflater, container, false)
        return _binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the views can be released while the fragment instance lives on.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Returning from the upgrade screen resumes the fragment, which allows one new upgrade
        // launch.
        upgradeLaunched = false
        UsageTracker.logViewItem(
            viewName = "MyDailyGoalsView",
            contentType = contentType,
            contentID = Category.INSIGHTS,
            attributes = mapOf(contentType.title to "MyDailyGoalsView"),
        )
        // Runs on every resume so that badges and the upsell widget reflect a pro status gained on
        // the upgrade screen.
        updateProBadges()
    }

    override fun onStop() {
        // Saves before super.onStop(). The switch state and the calorie, duration and distance
        // goals are only changed in memory, so this save is what makes them last.
        LocalUserStore.save(context, localUser)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        _binding.header.titleTxt.text = getString(R.string.daily_goals)
        _binding.header.subtextTxt.text = getString(R.string.daily_goals_info)

        setupStepsPicker()

        tintControls()

        _binding.notificationLyt.setOnClickListener {
            NotificationSettingsActivity.start(
                context = requireContext(),
                event = contentType
            )
        }

        _binding.moreGoalsSwitch.apply {
            tintSwitchMaterial()
            // The state is set before the listener is attached, so this initial assignment
            // triggers no write and no visibility update.
            isChecked = localUser.dailyGoalsActive
            setOnCheckedChangeListener { _, isChecked ->
                localUser.dailyGoalsActive = isChecked
                updateGoalVisibility()
            }
        }

        _binding.becomeProBtn.setOnClickListener {
            openUpgrade(GoalsType.NONE)
        }

        // Calories and duration goals are stored as Ints, distance as a Double; each becomes a
        // Double value in its own Stat.
        val caloriesStat = Stat(
            StatType.calories,
            localUser.dailyCaloriesGoal.toDouble()
        )
        // Each Stat object is captured by its stepper's callbacks and changed in place on every
        // press.
        bindStepper(_binding.dailyGoalCaloriesPicker, caloriesStat)

        val durationStat = Stat(
            StatType.duration,
            localUser.dailyDurationGoal.toDouble()
        )
        bindStepper(_binding.dailyGoalDurationPicker, durationStat)

        val distanceStat = Stat(
            StatType.distance,
            localUser.dailyDistanceGoal
        )
        bindStepper(_binding.dailyGoalDistancePicker, distanceStat)

        updateProBadges()
        // Hides or shows the three gated pickers to match the saved switch state.
        updateGoalVisibility()
    }

    private fun updateProBadges() {
        // Reads isPro from the user that LocalUserStore.get returns now, whereas the stepper
        // handlers check isPro on the localUser field.
        val localUser = LocalUserStore.get(context)
        if (localUser.isPro) {
            _binding.dailyGoalCaloriesPicker.setProBadgeVisible(false)
            _binding.dailyGoalDistancePicker.setProBadgeVisible(false)
            _binding.dailyGoalDurationPicker.setProBadgeVisible(false)
            _binding.upsellingWidgetLyt.hide()
        } else {
            _binding.dailyGoalCaloriesPicker.setProBadgeVisible(true)
            _binding.dailyGoalDistancePicker.setProBadgeVisible(true)
            _binding.dailyGoalDurationPicker.setProBadgeVisible(true)
            _binding.upsellingWidgetLyt.show()
        }
    }

    /**
     * The step goal is not gated on pro status. Its limits are the first and last entries of
     * LocalUser.validDailySteps, and each change is saved at once rather than in onStop.
     */
    private fun setupStepsPicker() {
        stepsPerDay = localUser.stepsPerDay
        _binding.dailyGoalStepsPicker.apply {
            setIconDrawable(R.drawable.ic_iconsteps)
            setProBadgeVisible(false)
            setUnitLabelText(R.string.Steps)
            setValueLabelText(formatter.format(stepsPerDay.toLong()))
            // A button is disabled only when the goal equals an end of the list exactly.
            if (stepsPerDay == LocalUser.validDailySteps[0]) setMinusButtonEnabled(false)
            if (stepsPerDay == LocalUser.validDailySteps[LocalUser.validDailySteps.lastIndex]) setPlusButtonEnabled(false)
            callback = object : StepperView.StepperViewCallback {
                override fun onPlusClicked() {
                    // changeGoal decides the next allowed value and returns it; the fragment only
                    // displays that value and updates the button states.
                    val goal = localUser.changeGoal(true)
                    LocalUserStore.save(context, localUser)
                    stepsPerDay = goal
                    setValueLabelText(formatter.format(stepsPerDay.toLong()))
                    if (stepsPerDay == LocalUser.validDailySteps[LocalUser.validDailySteps.lastIndex]) setPlusButtonEnabled(false)
                    setMinusButtonEnabled(true)
                }

                override fun onMinusClicked() {
                    // Ignores presses while the value sits below the first allowed entry.
                    if (stepsPerDay < LocalUser.validDailySteps[0]) return
                    val goal = localUser.changeGoal(false)
                    LocalUserStore.save(context, localUser)
                    stepsPerDay = goal
                    setValueLabelText(formatter.format(stepsPerDay.toLong()))
                    if (stepsPerDay == LocalUser.validDailySteps[0]) setMinusButtonEnabled(false)
                    setPlusButtonEnabled(true)
                }

                override fun onProBadgeClicked() {
                    // nothing to do
                }
            }
        }
    }

    /**
     * Limits are in the Stat's own units. Duration is in seconds (10 minutes = 600 to 12 hours =
     * 43200), distance in metres (1000 to 60000), and calories run from 50 to 3000. The initial
     * button states are taken from these limits, and goalsType names the stepper in the upgrade
     * event.
     */
    private fun bindStepper(statView: StepperView, stat: Stat) {
        val minStepValue = when (stat.type) {
            StatType.calories -> 50.0
            StatType.duration -> 10 * DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS.toDouble()
            StatType.distance -> 1000.0
            else -> 0.0
        }
        val maxValue = when (stat.type) {
            StatType.calories -> 3000.0
            StatType.duration -> 12 * DateUtils.HOUR_IN_MILLIS / DateUtils.SECOND_IN_MILLIS.toDouble()
            StatType.distance -> 60000.0
            else -> 0.0
        }
        val goalsType = when (stat.type) {
            StatType.calories -> GoalsType.CALORIES
            StatType.duration -> GoalsType.DURATION
            StatType.distance -> GoalsType.DISTANCE
            else -> GoalsType.NONE
        }
        statView.setupWithStat(stat)
        statView.setPlusButtonEnabled(stat.value < maxValue)
        statView.setMinusButtonEnabled(stat.value > minStepValue)
        statView.callback = object : StepperView.StepperViewCallback {
            override fun onPlusClicked() {
                // Users without pro never change the value here; the press only opens the upgrade
                // screen.
                if (!localUser.isPro) {
                    openUpgrade(goalsType)
                } else {
                    applyIncrease(statView, stat)
                }
            }

            override fun onMinusClicked() {
                if (!localUser.isPro) {
                    openUpgrade(goalsType)
                    return
                }
                applyDecrease(statView, stat)
            }

            override fun onProBadgeClicked() {
                openUpgrade(goalsType)
            }
        }
    }

    /**
     * Each branch subtracts one step, clamps the result at that type's minimum, and disables minus
     * once the minimum is reached. Plus is always re-enabled, because any decrease leaves room
     * below the maximum.
     */
    private fun applyDecrease(statView: StepperView, stat: Stat) {
        when (stat.type) {
            StatType.calories -> {
                // Steps by 25 with a floor of 50. For example, 60 becomes 35, is clamped to 50,
                // and minus is disabled.
                stat.value -= 25
                val min = 50.0
                val value = max(stat.value, min)
                statView.setMinusButtonEnabled(value > min)
                statView.setPlusButtonEnabled(true)
                stat.value = value
                statView.setupWithStat(stat)
                saveGoal(stat)
                return
            }

            StatType.duration -> {
                // Steps by 5 minutes (300 s) when the value is at or below one hour (3600 s),
                // otherwise by 10 minutes. 3900 becomes 3300 and 3600 becomes 3300, which mirrors
                // the increase at that boundary.
                val label = if (stat.value <= DateUtils.HOUR_IN_MILLIS / DateUtils.SECOND_IN_MILLIS) {
                    5 * DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS.toDouble()
                } else {
                    10 * DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS.toDouble()
                }
                stat.value -= label
                val min = (10 * DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS.toDouble())
                val value = max(stat.value, min)
                statView.setMinusButtonEnabled(value > min)
                statView.setPlusButtonEnabled(true)
                stat.value = value
                statView.setupWithStat(stat)
                saveGoal(stat)
                return
            }

            StatType.distance -> {
                // one tenth of a kilometre or of a mile, in metres
                val label = if (localUser.metric) 0.1 * 1000 else 160.9344
                // With the metric step of 100 m, 1100 becomes 1000 and minus is disabled. With the
                // imperial step, 1100 becomes about 939.07 and is clamped to 1000.
                stat.value -= label
                val min = 1000.0
                val value = max(stat.value, min)
                statView.setMinusButtonEnabled(value > min)
                statView.setPlusButtonEnabled(true)
                stat.value = value
                statView.setupWithStat(stat)
                saveGoal(stat)
                return
            }

            else -> {
                // No step is subtracted for other types; the value is only clamped at zero.
                val min = 0.0
                val value = max(stat.value, min)
                statView.setMinusButtonEnabled(value > min)
                statView.setPlusButtonEnabled(true)
                stat.value = value
                statView.setupWithStat(stat)
                saveGoal(stat)
                return
            }
        }
    }

    /**
     * Mirrors applyDecrease: each branch adds one step, clamps at the maximum, disables plus at
     * the limit, and re-enables minus.
     */
    private fun applyIncrease(statView: StepperView, stat: Stat) {
        when (stat.type) {
            StatType.calories -> {
                // 2990 plus 25 gives 3015, which is clamped to 3000, so plus is disabled.
                stat.value += 25
                val max = 3000.0
                val value = min(stat.value, max)
                statView.setPlusButtonEnabled(value < max)
                statView.setMinusButtonEnabled(true)
                stat.value = value
                statView.setupWithStat(stat)
                saveGoal(stat)
                return
            }

            StatType.duration -> {
                // Uses a strict "<", so 3300 rises by 300 to 3600, and 3600 rises by 600 to 4200.
                // Near the top, 43000 plus 600 gives 43600, which is clamped to 43200.
                stat.value += if (stat.value < DateUtils.HOUR_IN_MILLIS / DateUtils.SECOND_IN_MILLIS) {
                    5 * DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS.toDouble()
                } else {
                    10 * DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS.toDouble()
                }
                val max = 12 * DateUtils.HOUR_IN_MILLIS / DateUtils.SECOND_IN_MILLIS.toDouble()
                val value = min(stat.value, max)
                statView.setPlusButtonEnabled(value < max)
                statView.setMinusButtonEnabled(true)
                stat.value = value
                statView.setupWithStat(stat)
                saveGoal(stat)
                return
            }

            StatType.distance -> {
                // The imperial step of 160.9344 m can overshoot the maximum: 59900 becomes about
                // 60060.93 and is clamped to 60000.
                stat.value += if (localUser.metric) 0.1 * 1000 else 160.9344
                val max = 60000.0
                val value = min(stat.value, max)
                statView.setPlusButtonEnabled(value < max)
                statView.setMinusButtonEnabled(true)
                stat.value = value
                statView.setupWithStat(stat)
                saveGoal(stat)
                return
            }

            else -> {
                // With a maximum of zero, any non-negative value ends with plus disabled.
                val max = 0.0
                val value = min(stat.value, max)
                statView.setPlusButtonEnabled(value < max)
                statView.setMinusButtonEnabled(true)
                stat.value = value
                statView.setupWithStat(stat)
                saveGoal(stat)
                return
            }
        }
    }

    /**
     * Changes only the in-memory user. Calories and duration are truncated by toInt, and distance
     * goes through setDistanceGoal. The write to storage happens in onStop.
     */
    private fun saveGoal(stat: Stat) {
        when (stat.type) {
            StatType.distance -> localUser.setDistanceGoal(stat.value)
            StatType.calories -> localUser.dailyCaloriesGoal = stat.value.toInt()
            StatType.duration -> localUser.dailyDurationGoal = stat.value.toInt()
            else -> {}
        }
    }

    private fun openUpgrade(goalsType: GoalsType) {
        if (upgradeLaunched) return
        upgradeLaunched = true
        // The screen-flow name comes from the fragment arguments and the goal name from the
        // stepper that was pressed. becomeProBtn passes NONE.
        UpgradeActivity.start(
            context = context,
            usageLoggerEvent = EventNames.getScreenFlowAdName(
                arguments?.getSerializable(ARG_SCREEN_FLOW_AD) as ScreenFlowAd
            ),
            goalType = EventNames.getGoalsTypeName(goalsType)
        )
    }

    /**
     * GONE also removes the pickers from the layout, so the views below them move up. The step
     * picker is always shown.
     */
    private fun updateGoalVisibility() {
        val isActive = localUser.dailyGoalsActive
        val visibility = if (isActive) View.VISIBLE else View.GONE
        _binding.dailyGoalCaloriesPicker.visibility = visibility
        _binding.dailyGoalDistancePicker.visibility = visibility
        _binding.dailyGoalDurationPicker.visibility = visibility
    }
}
