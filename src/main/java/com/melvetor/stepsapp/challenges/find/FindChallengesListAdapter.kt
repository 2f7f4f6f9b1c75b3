/*
 * Renders challenges as RecyclerView rows showing an icon, creator, title and an optional start
 * date. The whole list is replaced in submitChallenges and all rows are rebound with
 * notifyDataSetChanged. A single short-style DateFormat is created once and handed to every view
 * holder. Row clicks go through a wrapper that reads the adapter's listener at click time, so a
 * listener set after binding still receives clicks.
 */
package com.melvetor.stepsapp.challenges.find

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import app.challenges3.Challenge
import app.challenges3.hasStarted
import app.util.ThemePalette
import com.google.android.material.textview.MaterialTextView
import com.squareup.picasso.Picasso
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.ViewIds
import java.text.DateFormat

class FindChallengesListAdapter : RecyclerView.Adapter<FindChallengesListAdapter.ChallengeViewHolder>() {
  class ChallengeViewHolder(
    itemView: View,
    private val dateFormatter: DateFormat
  ) : RecyclerView.ViewHolder(itemView) {
    /**
     * Views are looked up once per holder and reused across every bind while the holder is
     * recycled.
     */
    private val context: Context = itemView.context
    private val iconView: AppCompatImageView = itemView.findViewById(ViewIds.iconView)
    private val creatorText: MaterialTextView = itemView.findViewById(ViewIds.creatorText)
    private val titleText: MaterialTextView = itemView.findViewById(ViewIds.titleText)
    private val startsAtContainer: LinearLayoutCompat = itemView.findViewById(ViewIds.startsAtContainer)
    private val startsAtText: MaterialTextView = startsAtContainer.findViewById(ViewIds.startsAtText)

    private fun onItemClicked(listener: Listener, challenge: Challenge, view: View) {
      listener.onChallengeClick(challenge)
    }

    fun bind(
      challenge: Challenge,
      listener: Listener,
    ) {
      val imageUrl = challenge.iconUrl
      val tintColor = challenge.tintColor.let { tintColor ->
        if (tintColor.isNullOrEmpty()) {
          ThemePalette.forTheme(context).accentColor
        } else {
          Color.parseColor("#$tintColor")
        }
      }
      val startsAt = challenge.start
      // challenge.start may be null, in which case no date is formatted and startsAtFormatted
      // stays null.
      val startsAtFormatted: String? = startsAt?.let { start -> dateFormatter.format(start) }

      // Picasso loads the icon asynchronously, showing the placeholder drawable until the image
      // arrives.
      Picasso.get()
          .load(imageUrl)
          .placeholder(R.drawable.background_placeholder)
          .into(iconView)

      creatorText.text = challenge.creator.name
      titleText.text = challenge.title

      // The start-date row is only visible for challenges that have not started yet.
      startsAtContainer.visibility = if (challenge.hasStarted) View.GONE else View.VISIBLE
      startsAtText.text = context.getString(R.string.challenge_starts_at, startsAtFormatted)

      // The click listener is reassigned on every bind because a recycled holder would otherwise
      // report the challenge it showed previously.
      itemView.setOnClickListener {
        onItemClicked(listener, challenge, it)
      }
      // Each bind animates the row to full opacity over 160 ms.
      itemView.animate().alpha(1F).setDuration(160L)
    }
  }

  interface Listener {
    fun onChallengeClick(challenge: Challenge)
  }

  /**
   * SHORT style in the default locale, e.g. a numeric day, month and year.
   */
  private val dateFormatter: DateFormat = DateFormat.getDateInstance(DateFormat.SHORT)
  private var challenges: List<Challenge> = listOf()

  fun getListener(): Listener? {
    return listener
  }

  fun setListener(listener: Listener?) {
    this.listener = listener
  }

  override fun getItemCount(): Int {
    return challenges.size
  }

  override fun onBindViewHolder(holder: ChallengeViewHolder, position: Int) {
    // The wrapper calls getListener() only when clicked, so rows bound before setListener forward
    // to whatever listener is current then.
    holder.bind(challenges[position], object : Listener {
      override fun onChallengeClick(challenge: Challenge) {
        getListener()?.onChallengeClick(challenge)
      }
    })
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChallengeViewHolder {
    val itemView = LayoutInflater.from(parent.context).inflate(
        R.layout.layout_challenge_find_item,
        parent,
        false,
    )
    return ChallengeViewHolder(itemView, dateFormatter)
  }

  /**
   * Every row is rebound, with no item-level change animations.
   */
  fun submitChallenges(value: List<Challenge>) {
    this.challenges = value
    notifyDataSetChanged()
  }

  /**
   * Stays null until setListener is called; clicks arriving before that are dropped by the
   * wrapper's safe call.
   */
  private var listener: Listener? = null
}
