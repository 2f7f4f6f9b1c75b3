/*
 * Bottom sheet that lists ranking period choices through AchievementRankingPeriodSelectionAdapter.
 * newInstance stores the periods and the current selection on the fragment before any view exists.
 * onViewCreated then builds the adapter from those stored values. The adapter exists only between
 * onViewCreated and onDestroyView, so update calls made outside that window only record the
 * values. A tap in the list goes from the adapter to this fragment and then to the fragment's own
 * listener.
 */
package com.melvetor.stepsapp.challenges.achievements

import achievements.AchievementRankingPeriod
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.ViewIds

class AchievementRankingPeriodSelectionFragment : BottomSheetDialogFragment(),
        AchievementRankingPeriodSelectionAdapter.Listener {

    /**
     * Null before the view is created and after it is destroyed; the update methods tolerate that
     * through safe calls.
     */
    private var adapter: AchievementRankingPeriodSelectionAdapter? = null
    var listener: Listener? = null
    private var periods: List<AchievementRankingPeriod> = emptyList()
    private var selectedPeriod: AchievementRankingPeriod? = null

    private fun updatePeriods(periods: List<AchievementRankingPeriod>) {
        this.periods = periods
        // When called from newInstance no adapter exists yet, so only the field is set, and
        // onViewCreated passes it on later.
        adapter?.setPeriods(periods)
    }

    private fun updateSelectedPeriod(period: AchievementRankingPeriod?) {
        this.selectedPeriod = period
        adapter?.setSelectedPeriod(period)
    }

    override fun onCreateView(
            layoutInflater: LayoutInflater,
            parent: ViewGroup?,
            savedInstanceState: Bundle?): View {
        return layoutInflater.inflate(
                R.layout.achievement_ranking_period_selection,
                parent,
                false)
    }

    override fun onDestroyView() {
        // Detaching the adapter means the RecyclerView no longer holds it, and the adapter's
        // listener points back at this fragment.
        requireView().findViewById<RecyclerView>(ViewIds.list).adapter = null
        adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        val adapter = AchievementRankingPeriodSelectionAdapter(context).apply {
            // The listener is set before the data so that every row bound afterwards forwards taps
            // to this fragment.
            listener = this@AchievementRankingPeriodSelectionFragment
            setPeriods(this@AchievementRankingPeriodSelectionFragment.periods)
            setSelectedPeriod(this@AchievementRankingPeriodSelectionFragment.selectedPeriod)
        }
        this.adapter = adapter
        requireView().findViewById<RecyclerView>(ViewIds.list).adapter = adapter
    }

    override fun onPeriodSelected(period: AchievementRankingPeriod?) {
        // The adapter has already checked the tapped row; here the period is only relayed, and
        // nothing happens if no listener is set.
        listener?.onPeriodSelected(period)
    }

    interface Listener {
        fun onPeriodSelected(period: AchievementRankingPeriod?)
    }

    companion object {
        fun newInstance(
                periods: List<AchievementRankingPeriod>,
                selectedPeriod: AchievementRankingPeriod?): AchievementRankingPeriodSelectionFragment {
            return AchievementRankingPeriodSelectionFragment().apply {
                updatePeriods(periods)
                updateSelectedPeriod(selectedPeriod)
            }
        }
    }
}
