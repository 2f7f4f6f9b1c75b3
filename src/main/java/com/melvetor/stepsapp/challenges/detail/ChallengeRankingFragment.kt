/*
 * Shows a challenge's ranking as a tab bar paired with a ViewPager2 page per scoring mode, plus an
 * optional period button that opens a period picker as a child fragment. The setters of
 * rankingTypes, selectedRankingType and rankingPeriods cascade: new types re-resolve the selected
 * mode and rebuild the tabs, a new mode recomputes the periods from the challenge's achievement
 * and scrolls the pager, and new periods re-match the selected period by date. View work in those
 * setters waits for isAdded, so create() can configure the fragment before it has a view.
 * setChallenge feeds the challenge in and pushes it to RankingPagerAdapter, which owns the page
 * fragments.
 */
package com.melvetor.stepsapp.challenges.detail

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.ViewIds
import app.challenges3.Challenge
import app.challenges3.ScoringMode
import app.ranking.RankingPeriod
import app.util.ThemePalette
import app.util.hide
import com.melvetor.stepsapp.challenges.OnRankingChangedListener
import achievements.AchievementRankingPeriod
import com.melvetor.stepsapp.challenges.achievements.AchievementRankingPeriodSelectionFragment
import com.melvetor.stepsapp.challenges.team.TeamChallengeDetailFragment
import java.util.Date

class ChallengeRankingFragment : Fragment(), ReloadListener, AchievementRankingPeriodSelectionFragment.Listener {

    private var periodSelectable: Boolean = true
    private var colorHex: String? = null
    private lateinit var inviteTeamIdHash: String
    private lateinit var challengeIdHash: String
    var teamListener: TeamChallengeDetailFragment.Listener? = null
    var rankingChangedListener: OnRankingChangedListener? = null
    private var viewPagerProvider: RankingPagerAdapter? = null

    /**
     * Ordered list of offered modes; a mode's index here is both its tab position and its pager
     * page. An equal list is ignored.
     */
    private var rankingTypes: List<ScoringMode> = ScoringMode.values().toList()
        set(value) {
            if (field == value) return
            field = value
            // If the selected mode is no longer offered it falls back to the first one, e.g.
            // AVERAGE with a new list [TOTAL] becomes TOTAL, which runs the selectedRankingType
            // setter below.
            selectedRankingType = selectedRankingType.resolveRankingType(field)
            if (isAdded) {
                rebuildTabs()
            }
        }

    var selectedRankingType: ScoringMode = ScoringMode.defaultMode()
        set(value) {
            // Resolving first means assigning an unoffered mode selects the first offered one, and
            // the equality check runs on the resolved value so listeners are not called twice for
            // the same mode.
            val resolved = value.resolveRankingType(rankingTypes)
            if (field == resolved) return
            field = resolved
            // Recomputing the periods can change selectedPeriod, so onPeriodChanged may fire
            // before onRankingTypeChanged below.
            periodSelectableModesAndAchievements()
            if (isAdded) {
                scrollTo(resolved)
            }
            rankingChangedListener?.onRankingTypeChanged(resolved)
        }

    private var rankingPeriods: List<AchievementRankingPeriod> = emptyList()
        set(value) {
            if (field == value) return
            field = value
            // The selection survives only if the new list has a period with the same date;
            // otherwise it becomes null, which the button shows as the overall ranking.
            updateSelectedPeriod(field.find { it.date == selectedPeriod?.date })
            if (isAdded) {
                updatePeriodButton()
            }
        }

    var selectedPeriod: AchievementRankingPeriod? = null
        /**
         * Changed only through updateSelectedPeriod, so the button, the adapter and the listener
         * stay in step.
         */
        private set

    private var challenge: Challenge? = null

    companion object {
        private var sharedRankingListener: OnRankingChangedListener? = null

        // falls back to the first available type when the requested one is not offered
        private fun ScoringMode.resolveRankingType(rankingTypes: List<ScoringMode>) : ScoringMode {
            val result = this
            return if (result in rankingTypes) {
                result
            } else {
                // An empty list yields BEST_OF_THREE.
                rankingTypes.firstOrNull() ?: ScoringMode.BEST_OF_THREE
            }
        }

        fun create(
            challengeIdHash: String = "",
            inviteTeamIdHash: String = "",
            colorHex: String? = null,
            rankingTypes: List<ScoringMode> = ScoringMode.values().toList(),
            defaultRanking: ScoringMode = ScoringMode.defaultMode(),
            rankingPeriods: List<AchievementRankingPeriod> = emptyList(),
            selectedPeriod: AchievementRankingPeriod? = null,
            periodSelectable: Boolean = true
        ) : ChallengeRankingFragment {
            // The fragment is not added yet, so the setters below only update state and notify the
            // listener, without touching views.
            return ChallengeRankingFragment().apply {
                this.challengeIdHash = challengeIdHash
                this.inviteTeamIdHash = inviteTeamIdHash
                this.colorHex = colorHex
                // Assigned before the setters run, so the listener already hears the initial mode
                // and period.
                this.rankingChangedListener = sharedRankingListener
                // Set before selectedRankingType so the default mode is resolved against the
                // offered list rather than all modes.
                this.rankingTypes = rankingTypes
                this.selectedRankingType = defaultRanking
                this.rankingPeriods = rankingPeriods
                this.updateSelectedPeriod(selectedPeriod)
                this.periodSelectable = periodSelectable
            }
        }
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if(childFragment is AchievementRankingPeriodSelectionFragment) {
            // Wires the picker back to this fragment; because this runs on attach, a picker
            // restored after recreation is wired as well.
            childFragment.listener = this
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the two hashes are restored; types, periods, colour and periodSelectable go back to
        // their defaults unless set again.
        savedInstanceState?.getString("challengeIdHash")?.let { challengeIdHash = it }
        savedInstanceState?.getString("inviteTeamIdHash")?.let { inviteTeamIdHash = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The guards avoid UninitializedPropertyAccessException when the fragment was not built
        // through create().
        if (::challengeIdHash.isInitialized) outState.putString("challengeIdHash", challengeIdHash)
        if (::inviteTeamIdHash.isInitialized) outState.putString("inviteTeamIdHash", inviteTeamIdHash)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_challenge_rank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        requireView().findViewById<TabLayout>(ViewIds.detailsTabs).tabGravity = TabLayout.GRAVITY_FILL

        val viewPager = requireView().findViewById<ViewPager2>(ViewIds.detailsViewPager)
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val tabs = requireView().findViewById<TabLayout>(ViewIds.detailsTabs)
                // Acting only when the positions differ breaks the loop with the tab listener
                // below, which mirrors this one.
                if(position != tabs.selectedTabPosition) {
                    tabs.selectTab(tabs.getTabAt(position))
                    // getOrNull keeps the current mode if the page index has no matching type.
                    selectedRankingType = rankingTypes.getOrNull(position) ?: selectedRankingType
                }

                super.onPageSelected(position)
            }
        })

        val tabs = requireView().findViewById<TabLayout>(ViewIds.detailsTabs)
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {

                val viewPager = requireView().findViewById<ViewPager2>(ViewIds.detailsViewPager)
                if(viewPager.currentItem != tab.position) {
                    viewPager.setCurrentItem(tab.position)
                    selectedRankingType = rankingTypes.getOrNull(tab.position) ?: selectedRankingType
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        // Without an activity no adapter is built, and scrollTo then does nothing.
        viewPagerProvider = activity?.let {
            RankingPagerAdapter(
                it, this,
                childFragmentManager,
                challenge,
                challengeIdHash,
                inviteTeamIdHash,
                rankingTypes,
                teamListener,
                this
            )
        }
        viewPager.adapter = viewPagerProvider
        applyTabColors()

        if (!periodSelectable) {
            requireView().findViewById<ConstraintLayout>(ViewIds.headerContainer).hide()
        } else {
            requireView().findViewById<AppCompatButton>(ViewIds.periodButton).setOnClickListener {
                showPeriodSelection()
            }
            updatePeriodButton()
        }
        // Runs after both listeners are registered, so selecting the current mode's tab also moves
        // the pager.
        rebuildTabs()
    }

    override fun onDestroyView() {
        val viewPager = requireView().findViewById<ViewPager2>(ViewIds.detailsViewPager)
        // The adapter is dropped with the view and built again in the next onViewCreated.
        viewPager.adapter = null
        viewPagerProvider = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        activity.let { it as? ChallengeDetailActivity }?.run {
            // update value from parent activity
            if (rankingTypes.contains(this.rankingType)) {
                selectedRankingType = this.rankingType
            }
            updateSelectedPeriod(this.rankingPeriod)
        }
        if (activity is ChallengeShowAllTeamsActivity) {
            scrollTo(this.selectedRankingType)
        }
    }

    override fun onPeriodSelected(period: AchievementRankingPeriod?) {
        updateSelectedPeriod(period)
        // Closes the picker, which showPeriodSelection put on the child back stack.
        childFragmentManager.popBackStack()
    }

    fun setChallenge(challenge: Challenge?) {
        challenge?.let {
            this.challenge = challenge
            // keep the default order when all scoring modes are available
            if (challenge.getRankingTypes().containsAll(listOf(ScoringMode.BEST_OF_THREE, ScoringMode.AVERAGE, ScoringMode.TOTAL))) {
                // Fixes the tab order whatever order the challenge returns, e.g. [TOTAL, AVERAGE,
                // BEST_OF_THREE] becomes [BEST_OF_THREE, AVERAGE, TOTAL].
                rankingTypes = listOf(ScoringMode.BEST_OF_THREE, ScoringMode.AVERAGE, ScoringMode.TOTAL)
            } else {
                rankingTypes = it.getRankingTypes()
            }
            // Called directly because the rankingTypes setter recomputes periods only when the
            // selected mode changes, and the challenge was only now stored.
            periodSelectableModesAndAchievements()
            if (isAdded) {
                applyTabColors()
                // The adapter gets the new types before scrolling, so the target index is checked
                // against the new page count.
                updatePagerAdapter()
                scrollTo(this.selectedRankingType)
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // MARK: - private
    ////////////////////////////////////////////////////////////////////////////////////////////////

    fun updateSelectedPeriod(period: AchievementRankingPeriod?) {
        if (selectedPeriod == period) return
        selectedPeriod = period
        if (isAdded) {
            updatePeriodButton()
            // Only the currently selected mode's page receives the period; other modes keep what
            // they had.
            viewPagerProvider?.setPeriod(selectedRankingType, selectedPeriod)
        }
        // Notifies even when the fragment is not added, as during create().
        rankingChangedListener?.onPeriodChanged(period)
    }

    private fun updatePeriodButton() {
        val periods = rankingPeriods

        val periodButton = requireView().findViewById<AppCompatButton>(ViewIds.periodButton)
        val headerContainer = requireView().findViewById<ConstraintLayout>(ViewIds.headerContainer)
        // With zero or one period there is nothing to choose, so the header is hidden.
        if (periods.size > 1) {
            // Matching uses equals; e.g. three periods with the second selected gives index 1 and
            // that period's label.
            val index: Int? = selectedPeriod?.let { periods.indexOf(it) }
            // A null selection or one not in the list shows the overall label.
            if (index == -1 || index == null) {
                periodButton.setText(R.string.challenge_ranking_period_overall)
            } else {
                val label = RankingPeriod.buildLabels(requireContext(), periods)
                    .get(index).label
                periodButton.text = label
            }

            headerContainer.visibility = View.VISIBLE
        } else { // disable
            periodButton.setText(R.string.challenge_ranking_period_overall)
            headerContainer.visibility = View.GONE
        }
    }

    private fun rebuildTabs() {
        val tabs = requireView().findViewById<TabLayout>(ViewIds.detailsTabs)

        tabs.removeAllTabs()
        rankingTypes.forEach {
            val tab = tabs.newTab()
            val tabTitle = when(it) {
                ScoringMode.BEST_OF_THREE -> this.getString(R.string.challenge_top)
                ScoringMode.AVERAGE -> this.getString(R.string.challenge_average)
                ScoringMode.TOTAL -> this.getString(R.string.challenge_total)
            }
            tab.text = tabTitle
            // Selecting the current mode's tab on add keeps the tab bar in step with
            // selectedRankingType.
            tabs.addTab(tab, it == selectedRankingType)
        }

        tabs.requestLayout()
        // A single mode needs no tab bar.
        tabs.visibility = if (tabs.tabCount > 1) View.VISIBLE else View.GONE
    }

    private fun showPeriodSelection() {
        AchievementRankingPeriodSelectionFragment
            .newInstance(rankingPeriods, selectedPeriod)
            .also {
                // Added without a container view and put on the back stack, so onPeriodSelected
                // can close it with popBackStack.
                childFragmentManager.beginTransaction()
                    .add(it, null)
                    .addToBackStack(null)
                    .commit()
            }
    }

    private fun periodSelectableModesAndAchievements() {
        // Without a challenge the current periods are kept unchanged.
        val challenge = this.challenge ?: return

        val achievement = challenge.findAchievement(selectedRankingType)

        if (achievement == null) {
            // A mode without an achievement has no periods, which hides the period header.
            rankingPeriods = emptyList()
            return
        }

        // Periods are built from the challenge start, or from the current time when the challenge
        // has none.
        val currentDate = challenge.start ?: Date()
        rankingPeriods = AchievementRankingPeriod.buildPeriods(
            achievement,
            currentDate
        )
    }

    private fun scrollTo(value: ScoringMode) {
        val viewPager = requireView().findViewById<ViewPager2>(ViewIds.detailsViewPager)
        // Does nothing until an adapter is attached.
        viewPager.adapter?.let { adapter ->
            val index = rankingTypes.indexOf(value)
            if (index < adapter.itemCount) {
                if (viewPager.currentItem != index) {
                    viewPager.setCurrentItem(index)
                }
            }
        }
    }

    private fun applyTabColors() {
        val context = requireContext()
        // The challenge's tint wins over colorHex, which wins over the theme accent; both hex
        // values are stored without '#', e.g. "FF8800" is parsed as "#FF8800".
        val color =  if(challenge?.tintColor.isNullOrEmpty().not()) {
            Color.parseColor("#" + challenge?.tintColor)
        } else if(colorHex != null) {
            Color.parseColor("#$colorHex")
        } else {
            ThemePalette.forTheme(context).accentColor
        }

        val tabs = view?.findViewById<TabLayout>(ViewIds.detailsTabs)
        // Unselected tabs always use the fixed translucent white; only the selected text and
        // indicator take the tint.
        tabs?.setTabTextColors(ContextCompat.getColor(context, R.color.ST_white_transparent), color)
        tabs?.setSelectedTabIndicatorColor(color)
    }

    private fun updatePagerAdapter() {
        // The existing adapter is updated in place instead of being replaced.
        viewPagerProvider?.challenge = challenge
        viewPagerProvider?.challengeIdHash = challengeIdHash
        viewPagerProvider?.inviteTeamIdHash = inviteTeamIdHash
        viewPagerProvider?.rankingTypes = rankingTypes
        viewPagerProvider?.notifyDataSetChanged()

        val viewPager = requireView().findViewById<ViewPager2>(ViewIds.detailsViewPager)
        // A limit equal to the page count keeps every mode's page alive; with no adapter it falls
        // back to 1.
        viewPager.offscreenPageLimit = viewPagerProvider?.itemCount ?: 1
    }
}
