/*
 * Shows daily goals in a ViewPager2 tied to a TabLayout, and adds a second challenges tab where
 * the challenges manager supports the current region. newInstance stores the requested start tab
 * and the screen-flow value in the arguments. onViewCreated reads them back, adds one or two tabs
 * and sizes the pager adapter from the tab count. It then picks the start page and lets
 * TabLayoutMediator title each tab from the adapter.
 */
package app.dailygoals

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.GoalsChallengesBinding
import app.util.ThemePalette
import app.util.UsageTracker
import app.util.ViewVisibility
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.melvetor.stepsapp.StepsApp

class GoalsChallengesFragment : Fragment() {

    private var binding: GoalsChallengesBinding? = null
    /**
     * Throws if it is used before onCreateView sets binding.
     */
    private val viewBinding get() = binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = GoalsChallengesBinding.inflate(layoutInflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val isChallengesTab = arguments?.getBoolean(ARG_SHOW_CHALLENGES) ?: false

        val cm = StepsApp.getInstance().challengesManager
        // A null region list counts as unavailable, which leaves only the goals tab.
        val isAvailable = cm.supportedRegions?.contains(cm.region) ?: false

        val tabLayout = viewBinding.tabLayout

        // configure tabs
        tabLayout.addTab(tabLayout.newTab())
        // With a single tab the layout is hidden, and the adapter below gets a count of 1, so only
        // the goals page exists.
        if (!isAvailable) {
            ViewVisibility.hide(tabLayout)
        } else {
            tabLayout.addTab(tabLayout.newTab())
            tabLayout.setSelectedTabIndicatorColor(ThemePalette.forTheme(activity).accentColor)
            tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        }

        // The cast throws if the arguments lack the screen-flow value, so this fragment must be
        // created through newInstance.
        val goalsChallengesAdapter = ChallengesPagerAdapter(
            this,
            tabLayout.tabCount,
            arguments?.getSerializable(ARG_SCREEN_FLOW_AD) as UsageTracker.EventNames.ScreenFlowAd
        )
        viewBinding.viewPager.adapter = goalsChallengesAdapter
        // Page 1 is chosen only when that tab exists, so the goals page shows even when challenges
        // was requested in an unsupported region; false skips the scroll animation.
        viewBinding.viewPager.setCurrentItem(if (isAvailable && isChallengesTab) 1 else 0, false)

        TabLayoutMediator(viewBinding.tabLayout, viewBinding.viewPager) { tab, position ->
            tab.text = getString(goalsChallengesAdapter.getTabTitle(position))
        }.attach()
    }

    companion object {
        private const val ARG_SHOW_CHALLENGES = "ARG_SHOW_CHALLENGES"
        private const val ARG_SCREEN_FLOW_AD = "ARG_SCREEN_FLOW_AD"

        fun newInstance(
            isChallengesTab: Boolean,
            screenFlowAd: UsageTracker.EventNames.ScreenFlowAd
        ): GoalsChallengesFragment =
            GoalsChallengesFragment().apply {
            arguments = Bundle().apply {
                putBoolean(ARG_SHOW_CHALLENGES, isChallengesTab)
                putSerializable(ARG_SCREEN_FLOW_AD, screenFlowAd)
            }
        }
    }
}
