/*
 * Supplies the pages of a goals and challenges pager: position 1 is the challenges list, and any
 * other position is a daily goals page that carries the given screen-flow value.
 */
package app.dailygoals

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.ui.challenges.ChallengesFragment
import app.util.UsageTracker
import com.my.hi.steps.R

class ChallengesPagerAdapter(
    fragment: Fragment,
    private var itemCount: Int,
    private var screenFlowAd: UsageTracker.EventNames.ScreenFlowAd
) : FragmentStateAdapter(fragment) {

    override fun createFragment(position: Int): Fragment = if (position == 1) {
        ChallengesFragment.newInstance()
    } else {
        DailyGoalsFragment.createInstance(
            screenFlowAd,
            UsageTracker.ContentType.GOALS_SCREEN_FLOW
        )
    }

    override fun getItemCount() = itemCount

    /**
     * Uses the same position rule as createFragment, so each tab title stays paired with its page.
     */
    fun getTabTitle(position: Int): Int =
        if (position == 1) R.string.challenges_title else R.string.daily_goals
}
