/*
 * Shows ranking periods as radio rows, one row per label that RankingPeriod.LabelFactory builds
 * from the periods given to setPeriods. A row is checked when its period equals selectedPeriod. A
 * tap first updates the selection inside the adapter, then passes the period to the outside
 * listener. Because of that order the radio state changes even when no listener is set. setPeriods
 * and setSelectedPeriod can be called in either order, and each one rebinds every row.
 */
package com.melvetor.stepsapp.challenges.achievements

import achievements.AchievementRankingPeriod
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ranking.RankingPeriod
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.android.material.textview.MaterialTextView
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.ViewIds

class AchievementRankingPeriodSelectionAdapter(
        private val context: Context) : RecyclerView.Adapter<AchievementRankingPeriodSelectionAdapter.PeriodViewHolder>() {

    var listener: Listener? = null

    private var periods: List<AchievementRankingPeriod> = emptyList()
    private var selectedPeriod: AchievementRankingPeriod? = null
    private var items: List<RankingPeriod> = emptyList()

    override fun onBindViewHolder(
            viewHolder: PeriodViewHolder,
            position: Int) {
        viewHolder.bind(
                items[position],
                selectedPeriod,
                object : Listener {
                    override fun onPeriodSelected(period: AchievementRankingPeriod?) {
                        // Rebinding marks as checked each row whose period equals the new
                        // selection, so the old row is cleared; if two rows hold equal periods,
                        // both get checked.
                        setSelectedPeriod(period)
                        listener?.onPeriodSelected(period)
                    }
                })
    }

    override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            position: Int): PeriodViewHolder {
        val layoutInflater = LayoutInflater.from(viewGroup.context)
        val view = layoutInflater.inflate(
                R.layout.achievement_ranking_period_selection_item,
                viewGroup,
                false)
        return PeriodViewHolder(view)
    }

    fun setSelectedPeriod(period: AchievementRankingPeriod?) {
        this.selectedPeriod = period
        // The old and new checked positions are not tracked, so all rows are rebound to move the
        // check mark.
        notifyDataSetChanged()
    }

    fun setPeriods(periods: List<AchievementRankingPeriod>) {
        this.periods = periods
        // Labels need the context to resolve their text; toList() turns whatever buildLabels
        // returns into the List the adapter indexes.
        setItems(RankingPeriod.LabelFactory.buildLabels(
                context,
                periods).toList())
    }

    private fun setItems(viewItems: List<RankingPeriod>) {
        this.items = viewItems
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int =
            items.size

    interface Listener {
        fun onPeriodSelected(period: AchievementRankingPeriod?)
    }

    class PeriodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val checkboxView: MaterialRadioButton = itemView.findViewById(ViewIds.checkboxView)
        private val labelView: MaterialTextView = itemView.findViewById(ViewIds.textView)

        fun bind(
                viewItem: RankingPeriod,
                selected: AchievementRankingPeriod?,
                listener: Listener) {
            // With a null selection, no row is checked unless a row's own period is also null.
            checkboxView.isChecked = (viewItem.period == selected)
            labelView.text = viewItem.label

            // The click listener is replaced on every bind, so a recycled view reports the period
            // it currently shows, not an earlier one.
            itemView.setOnClickListener {
                listener.onPeriodSelected(viewItem.period)
            }
        }
    }
}
