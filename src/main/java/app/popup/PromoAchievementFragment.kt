/*
 * Shows a popup that congratulates the user on how many days they reached their daily step goal,
 * with the share buttons made visible. The goal and the count sit in static companion fields.
 * shouldShowPromo fills them, so it has to run before this fragment's view is built or the texts
 * show zeros. It also records each count it fires for, so a given multiple of five shows the popup
 * once.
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
import androidx.core.widget.ImageViewCompat
import app.prefs.PreferenceKeys
import com.melvetor.stepsapp.account.LocalUserStore
import app.util.ThemePalette
import app.util.ViewVisibility
import com.my.hi.steps.R
import com.melvetor.stepsapp.ViewIds
import com.melvetor.stepsapp.model.BaseInterval
import com.melvetor.stepsapp.model.DayInterval
import java.text.NumberFormat

class PromoAchievementFragment : SharePopupFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ViewVisibility.show(popupActivity.findViewById<FrameLayout>(ViewIds.share_buttons_container))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.content_popup_promo_achievement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The integer instance uses the default locale's grouping, e.g. 10000 becomes "10,000"
        // under a US locale.
        val achievedCount: String = NumberFormat.getIntegerInstance().format(getAchievedCount())
        val goalSteps = NumberFormat.getIntegerInstance().format(getGoalSteps())


        (getViewById(ViewIds.title) as TextView).text = getString(R.string.achieved_times_title, achievedCount)


        // The motivation line and the goal sentence are joined with one space; the goal string
        // takes the formatted goal first and the count second.
        val description = getString(R.string.history_motivation_impressive) + " " + getString(R.string.achievement_goal, goalSteps, achievedCount)

        (getViewById(ViewIds.description) as TextView).text = description
        ImageViewCompat.setImageTintList(getViewById(ViewIds.tinted_goal) as AppCompatImageView, ColorStateList.valueOf(ThemePalette.forTheme(context).accentColor))

    }

    companion object {
        private var goalSteps: Int = 0
        private var achievedCount: Int = 0

        fun getGoalSteps(): Int {
            return goalSteps
        }

        fun getAchievedCount(): Int {
            return achievedCount
        }

        fun setGoalSteps(steps: Int) {
            goalSteps = steps
        }

        fun setAchievedCount(count: Int) {
            achievedCount = count
        }

        @JvmStatic
        fun shouldShowPromo(context: Context): Boolean {
            // The goal is stored before counting because the loop compares against getGoalSteps.
            var goal = LocalUserStore.get(context).stepsPerDay
            setGoalSteps(goal)
            var achieved = 0
            val intervals = BaseInterval.getIntervalsForClass(DayInterval::class.java, null, null, null) as List<DayInterval>
            for (day in intervals) {
                if (day.steps >= getGoalSteps()) {
                    achieved++
                }
            }
            setAchievedCount(achieved)

            //achieved acts as Key. we only want to show achievement once
            val alreadyShown = PreferenceKeys.weekStatsStore().isPromoAchievementShown(context, achieved.toString(), false)
            if (alreadyShown) return false
            if (getAchievedCount() > 0 && getAchievedCount() % 5 == 0) {
                PreferenceKeys.weekStatsStore().setPromoAchievementShown(context, achieved.toString(), true)
                return true
            }
            return false
        }
    }

    /**
     * Kotlin's getOrPut recomputes when the stored value is null, so an id that was not found is
     * searched again on the next call.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    override fun getViewById(id: Int): View? =
            viewCache.getOrPut(id) { view?.findViewById(id) }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
