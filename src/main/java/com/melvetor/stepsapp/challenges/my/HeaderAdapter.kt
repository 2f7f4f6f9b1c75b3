/*
 * Supplies a single fixed header row showing the challenges title and subtitle strings. The
 * fragment places it first in its ConcatAdapter, ahead of the challenge list and the footer.
 */
package com.melvetor.stepsapp.challenges.my

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.ViewIds

class HeaderAdapter() : RecyclerView.Adapter<HeaderAdapter.HeaderViewHolder>() {

    override fun onBindViewHolder(headerViewHolder: HeaderViewHolder, position: Int) {
        headerViewHolder.bind()
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): HeaderViewHolder = HeaderViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_challenge_my_header_item, viewGroup, false))

    /**
     * Always exactly one row, so position is ignored in onBindViewHolder.
     */
    override fun getItemCount(): Int = 1

    class HeaderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        /**
         * Both text views are looked up inside the header child, not directly on itemView. They
         * are resolved once per holder, so bind only sets the text.
         */
        private val title: TextView = itemView.findViewById<View>(ViewIds.header).findViewById(ViewIds.header_title)
        private val subtitle: TextView = itemView.findViewById<View>(ViewIds.header).findViewById(ViewIds.header_subtext)

        fun bind() {
            title.setText(R.string.challenges_title)
            subtitle.setText(R.string.challenges_sub_text)
        }
    }
}
