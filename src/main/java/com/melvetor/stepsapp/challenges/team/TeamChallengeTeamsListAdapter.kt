/*
 * Binds a list of ChallengeItem rows to TeamChallengeRankView cells and reports taps to one
 * listener that can be replaced. setItems swaps the whole list and redraws all rows. Each bound
 * row looks up the current listener when it is clicked rather than when it is bound.
 */
package com.melvetor.stepsapp.challenges.team

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.challenges3.ScoringMode
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.view.challenge.TeamChallengeRankView
import app.ranking.ChallengeItem

internal class TeamChallengeTeamsListAdapter(
        private val rankingType: ScoringMode
) : RecyclerView.Adapter<TeamChallengeTeamsListAdapter.ViewHolder>() {

    interface Listener {
        fun onItemSelected(item: ChallengeItem)
    }

    private var listener: Listener? = null

    fun getListener(): Listener? {
        return listener
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    private var items : List<ChallengeItem> = emptyList()

    fun getItems(): List<ChallengeItem> {
        return items
    }

    /**
     * There is no diffing here: every row is invalidated, which is why callers compare the lists
     * first.
     */
    fun setItems(items: List<ChallengeItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(inflater.inflate(R.layout.layout_challenge_teams_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The wrapper calls getListener() at click time, so a listener set after binding still
        // receives taps from rows already shown. If no listener is set, a tap does nothing.
        holder.bind(items[position], listener = object : Listener {
            override fun onItemSelected(item: ChallengeItem) {
                getListener()?.onItemSelected(item)
            }
        })
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The inflated item layout must contain a TeamChallengeRankView with id rankView.
         */
        private val rankView = itemView.findViewById<TeamChallengeRankView>(R.id.rankView)

        fun bind(
                item: ChallengeItem,
                listener: Listener
        ) {
            rankView.item = item
            // Rebinding replaces the click listener, so a recycled view always reports the item it
            // currently shows.
            itemView.setOnClickListener {
                onItemClick(
                        listener,
                        item,
                        it
                )
            }
        }

        private fun onItemClick(
                listener: Listener,
                item: ChallengeItem,
                view: View
        ) {
            listener.onItemSelected(item)
        }
    }
}
