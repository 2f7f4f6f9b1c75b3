/*
 * Supplies a single footer row whose layout and behaviour depend on the city given at
 * construction. GRAZ and BERLIN inflate city-specific layouts and load a banner drawable with
 * Picasso. Any other value, including null, inflates the generic footer with an accent-tinted
 * find-challenges button. Every click goes through one Listener callback to the fragment. The city
 * is read both in onCreateViewHolder and in bind, so the inflated layout always matches the branch
 * that looks up its views.
 */
package com.melvetor.stepsapp.challenges.my

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.util.ThemePalette
import com.google.android.material.button.MaterialButton
import com.squareup.picasso.Picasso
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.ViewIds

class MyChallengesFooterListAdapter(private val city: MyChallengesFragment.City?) : RecyclerView.Adapter<MyChallengesFooterListAdapter.FooterViewHolder>() {
    /**
     * Set by the fragment after construction. It may be null, in which case clicks do nothing.
     */
    var listener: Listener? = null

    override fun onBindViewHolder(holder: FooterViewHolder, position: Int) {
        // The wrapper reads the listener property at click time, not at bind time. A listener
        // assigned or replaced after binding is therefore still used, and a null listener makes
        // the click a no-op.
        holder.bind(object : Listener {
            override fun onImageClick(view: ImageView?) {
                listener?.onImageClick(view)
            }
        }, city)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): FooterViewHolder {
        // The layout chosen here must contain the view IDs that the matching bind branch looks up.
        // For example, GRAZ needs cardViewContainer and challengesImage.
        val view = when (city) {
            MyChallengesFragment.City.GRAZ -> {
                LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.layout_challenge_my_stadt_item, viewGroup, false)
            }
            MyChallengesFragment.City.BERLIN -> {
                LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.layout_challenge_my_berlin_item, viewGroup, false)
            }
            else ->  LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.layout_challenge_my_footer_item, viewGroup, false)
        }
        return FooterViewHolder(view)
    }

    override fun getItemCount() = 1

    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(listener: Listener, city: MyChallengesFragment.City?) {
            when (city) {
                MyChallengesFragment.City.GRAZ -> {
                    // The placeholder shows until Picasso has set the Graz banner on the image
                    // inside cardViewContainer.
                    Picasso.get()
                        .load(R.drawable.challenge_banner___let_s_go_graz)
                        .placeholder(R.drawable.background_placeholder)
                        .into(itemView.findViewById<LinearLayout>(ViewIds.cardViewContainer).findViewById<ImageView>(ViewIds.challengesImage))

                    // Animates the whole item to full opacity over 160 ms. The starting alpha
                    // comes from the inflated layout.
                    itemView.animate().alpha(1f).setDuration(160)
                    itemView.setOnClickListener {
                        // The banner ImageView is looked up again at click time and handed to the
                        // listener.
                        listener.onImageClick(itemView.findViewById<LinearLayout>(ViewIds.cardViewContainer).findViewById<ImageView>(ViewIds.challengesImage))
                    }
                }
                MyChallengesFragment.City.BERLIN -> {
                    Picasso.get()
                        .load(R.drawable.challenge_banner___30mal30)
                        .placeholder(R.drawable.background_placeholder)
                        .into(itemView.findViewById<LinearLayout>(ViewIds.cardViewContainer).findViewById<ImageView>(ViewIds.challengesImage))

                    itemView.animate().alpha(1f).setDuration(160)
                    itemView.setOnClickListener {
                        listener.onImageClick(itemView.findViewById<LinearLayout>(ViewIds.cardViewContainer).findViewById<ImageView>(ViewIds.challengesImage))
                    }
                }
                else -> {
                    // The accent colour comes from the current theme palette and is applied to
                    // both the icon and the text.
                    val color = ThemePalette.forTheme(itemView.context).accentColor
                    // All three state sets are empty, so each one matches every state. The first
                    // one wins, and the icon takes the accent colour whether the button is
                    // pressed, disabled or in any other state.
                    val tintList = ColorStateList(
                        arrayOf(IntArray(0), IntArray(0), IntArray(0)),
                        intArrayOf(color, color, color)
                    )
                    itemView.findViewById<MaterialButton>(ViewIds.buttonFindChallenges).iconTint = tintList
                    itemView.findViewById<MaterialButton>(ViewIds.buttonFindChallenges).setTextColor(color)
                    itemView.findViewById<MaterialButton>(ViewIds.buttonFindChallenges).setOnClickListener {
                        // Even in the generic footer, the click passes the ImageView found under
                        // cardViewContainer and challengesImage.
                        listener.onImageClick(itemView.findViewById<LinearLayout>(ViewIds.cardViewContainer).findViewById<ImageView>(ViewIds.challengesImage))
                    }
                    // Only the button fades in here, not the whole item as in the city branches.
                    itemView.findViewById<MaterialButton>(ViewIds.buttonFindChallenges).animate().alpha(1f).setDuration(160)
                }
            }
        }
    }

    /**
     * One callback serves the banner click in both city layouts and the find button in the generic
     * footer.
     */
    interface Listener {
        fun onImageClick(view: ImageView?)
    }
}
