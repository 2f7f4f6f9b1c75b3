/*
 * Shows the signed-in user's challenges as a RecyclerView list, with one card per challenge or a
 * single placeholder row when the list is empty. Setting `challenges` redraws every row.
 * `getItemViewType` picks the placeholder, personal or team layout, and `onCreateViewHolder` turns
 * that ordinal back into the matching holder. Personal and team holders both pass through
 * `ChallengeViewHolder.bind` first for the shared header, dates, sponsor and clicks, then fill in
 * their own progress or ranking views. Clicks always reach the adapter's current `listener` or
 * `emptyListListener` through small wrappers created at bind time.
 */
package com.melvetor.stepsapp.challenges.my

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.challenges3.Challenge
import app.challenges3.ActivityType
import app.challenges3.ChallengeRankingValues
import app.challenges3.ParticipationType
import app.challenges3.ScoringMode
import app.challenges3.hasStarted
import app.challenges3.isEnded
import app.challenges3.isStartedAndNotEnded
import app.ranking.metricValue
import app.ranking.reachedGoal
import app.util.DateUtil
import app.util.ThemePalette
import app.util.hide
import app.util.Launcher
import app.util.show
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.squareup.picasso.Picasso
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.ViewIds
import com.melvetor.stepsapp.model.DayInterval
import com.melvetor.stepsapp.model.Stat
import com.melvetor.stepsapp.view.challenge.TeamChallengeRankLayout
import com.melvetor.stepsapp.view.chart.CircularChartView
import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import kotlin.math.absoluteValue
import app.ranking.ChallengeItem
import timber.log.Timber

/**
 * `city` only changes the empty-list row: for GRAZ and BERLIN it shows a city banner instead of
 * the plain "no challenges" message.
 */
class MyChallengesListAdapter(private val city: MyChallengesFragment.City?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The ordinals of these constants are the view type integers given to RecyclerView, so
     * `onCreateViewHolder` must compare against the same ordinals.
     */
    private enum class ViewType {  EMPTY, PERSONAL, TEAM }

    /**
     * Receives the challenge of a tapped card or of its progress area.
     */
    interface Listener {
        fun onChallengeClick(challenge: Challenge)
    }

    /**
     * Receives the banner ImageView when a city banner is tapped, or null when the find-challenges
     * button is tapped.
     */
    interface ListenerEmptyList {
        fun onClick(imageView: ImageView?)
    }

    /**
     * Read at click time, not at bind time, so setting it after rows are bound still takes effect.
     */
    var listener: Listener? = null
    /**
     * Like `listener`, this is looked up only when the empty row is tapped.
     */
    var emptyListListener: ListenerEmptyList? = null
    /**
     * When true, the empty row stays in its faded-out state; when false, it shows the banner or
     * the message with the find button.
     */
    var animate: Boolean = true

    /**
     * One SHORT locale date format shared by every holder this adapter creates, used for the
     * "starts at" text.
     */
    private val dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT)

    /**
     * An empty list still reports one item, so the placeholder row has a position to bind.
     */
    override fun getItemCount(): Int {
        return if (challenges.isEmpty()) 1 else challenges.size
    }

    /**
     * Every assignment replaces the whole list and rebinds all rows.
     */
    var challenges: List<Challenge> = listOf()
        set(value) {
            field = value
            // A full refresh is needed because going from empty to non-empty changes both the item
            // count and the view type of position 0.
            notifyDataSetChanged()
        }

    /**
     * Position 0 of an empty list is the placeholder; otherwise the participation type of the
     * challenge decides between the personal and team layouts.
     */
    override fun getItemViewType(position: Int): Int {
        return if (challenges.isEmpty()) {
            ViewType.EMPTY.ordinal
        } else when (challenges[position].type) {
            ParticipationType.PERSONAL -> ViewType.PERSONAL.ordinal
            ParticipationType.TEAM -> ViewType.TEAM.ordinal
        }
    }

    /**
     * The holder casts rely on `getItemViewType` having produced the same view type for this
     * position when the holder was created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (challenges.isEmpty()) {
            (holder as EmptyViewHolder).bindEmpty(object : ListenerEmptyList {
                // Forwards to whatever `emptyListListener` is set when the tap happens, and does
                // nothing if it is null.
                override fun onClick(view: ImageView?) {
                    emptyListListener?.onClick(view)
                }

            }, animate, city)
        } else {
            // Reached only when the list is non-empty, so `position` indexes a real challenge.
            val challenge = challenges[position]
            // A TEAM challenge gets a team holder and a PERSONAL one gets a personal holder; both
            // forward clicks to the adapter's current `listener`.
            when (getItemViewType(position)) {
                ViewType.PERSONAL.ordinal -> {
                    (holder as PersonalChallengeViewHolder).bind(challenge, object : Listener {
                        override fun onChallengeClick(challenge: Challenge) {
                            listener?.onChallengeClick(challenge)
                        }

                    })
                }
                ViewType.TEAM.ordinal -> {
                    (holder as TeamChallengeViewHolder).bind(challenge, object : Listener {
                        override fun onChallengeClick(challenge: Challenge) {
                            listener?.onChallengeClick(challenge)
                        }

                    })

                }
            }
        }
    }

    /**
     * Any view type other than EMPTY or PERSONAL falls through to the team layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LayoutInflater.from(parent.context).run {
            when (viewType) {
                ViewType.EMPTY.ordinal -> {
                    inflate(R.layout.layout_challenge_my_empty_item, parent, false).run {

                        // The image and text start fully transparent so that `bindEmpty` can fade
                        // them in; the safe calls skip a layout that lacks either view.
                        this.findViewById<AppCompatImageView>(ViewIds.noChallengesImage)?.alpha = 0f
                        this.findViewById<AppCompatTextView>(ViewIds.noChallengesText)?.alpha = 0f

                        EmptyViewHolder(this)
                    }
                }
                ViewType.PERSONAL.ordinal -> {
                    inflate(R.layout.layout_challenge_my_personal_item, parent, false).run {
                        PersonalChallengeViewHolder(this, dateFormat)
                    }
                }
                else -> {
                    inflate(R.layout.layout_challenge_my_team_item, parent, false).run {
                        TeamChallengeViewHolder(this, dateFormat)
                    }
                }
            }
        }
    }

    /**
     * Placeholder row shown when the user has no challenges; `bindEmpty` decides between the
     * faded-out state, a city banner and the plain message with the button.
     */
    class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Uses the non-null `findViewById` form throughout, so the empty layout must contain the
         * image, text, button and card container.
         */
        fun bindEmpty(listener: ListenerEmptyList, animate: Boolean, city: MyChallengesFragment.City?) {
            val context = itemView.context
            // The animate state leaves the text, image, button and card transparent and hides the
            // button, so nothing is readable yet.
            if (animate) {
                itemView.findViewById<AppCompatImageView>(ViewIds.noChallengesImage).show()
                itemView.findViewById<AppCompatImageView>(ViewIds.noChallengesImage).animate().alpha(1.0f).duration = 500
                itemView.findViewById<AppCompatTextView>(ViewIds.noChallengesText).alpha = .0f
                itemView.findViewById<AppCompatImageView>(ViewIds.noChallengesImage).alpha = .0f
                itemView.findViewById<MaterialButton>(ViewIds.buttonFindChallenges).alpha = .0f
                itemView.findViewById<MaterialButton>(ViewIds.buttonFindChallenges).hide()
                itemView.findViewById<LinearLayout>(ViewIds.cardViewContainer).alpha = .0f
            } else {
                // Inside this else branch `animate` is already false, so the city alone chooses
                // the banner: GRAZ, then BERLIN, then any other city or null.
                if (!animate && city == MyChallengesFragment.City.GRAZ) {
                    Picasso.get()
                        .load(R.drawable.challenge_banner___let_s_go_graz)
                        .placeholder(R.drawable.background_placeholder)
                        .into(
                            itemView.findViewById<LinearLayout>(ViewIds.cardViewContainer)
                                .findViewById<ImageView>(ViewIds.challengesImage)
                        )
                    // The banner card fades in over 800 ms.
                    itemView.findViewById<LinearLayout>(ViewIds.cardViewContainer).animate()
                        .alpha(1.0f).duration = 800
                    // A tap hands the banner ImageView to the listener.
                    itemView.findViewById<LinearLayout>(ViewIds.cardViewContainer)
                        .setOnClickListener {
                            listener.onClick(
                                itemView.findViewById<LinearLayout>(
                                    ViewIds.cardViewContainer
                                )
                                    .findViewById<ImageView>(ViewIds.challengesImage)
                            )

                        }
                    // With a banner shown, the generic "no challenges" image is hidden.
                    itemView.findViewById<AppCompatImageView>(ViewIds.noChallengesImage).hide()
                } else if (!animate && city == MyChallengesFragment.City.BERLIN) {
                    Picasso.get()
                        .load(R.drawable.challenge_banner___30mal30)
                        .placeholder(R.drawable.background_placeholder)
                        .into(
                            itemView.findViewById<LinearLayout>(ViewIds.cardViewContainer)
                                .findViewById<ImageView>(ViewIds.challengesImage)
                        )
                    // The GRAZ branch leaves the layout's own title and description text
                    // unchanged.
                    itemView.findViewById<LinearLayout>(ViewIds.cardViewContainer)
                        .findViewById<MaterialTextView>(ViewIds.title)
                        .text = context.getString(R.string.challenge_stadt_berlin)
                    itemView.findViewById<LinearLayout>(ViewIds.cardViewContainer)
                        .findViewById<MaterialTextView>(ViewIds.description)
                        .text = context.getString(R.string.challenge_move_berlin)

                    itemView.findViewById<LinearLayout>(ViewIds.cardViewContainer).animate()
                        .alpha(1.0f).duration = 800
                    itemView.findViewById<LinearLayout>(ViewIds.cardViewContainer)
                        .setOnClickListener {
                            listener.onClick(
                                itemView.findViewById<LinearLayout>(
                                    ViewIds.cardViewContainer
                                )
                                    .findViewById<ImageView>(ViewIds.challengesImage)
                            )

                        }
                    itemView.findViewById<AppCompatImageView>(ViewIds.noChallengesImage).hide()
                } else if (!animate) {
                    itemView.findViewById<AppCompatImageView>(ViewIds.noChallengesImage).animate()
                        .alpha(1.0f).duration = 500
                    itemView.findViewById<AppCompatTextView>(ViewIds.noChallengesText).animate()
                        .alpha(1.0f).duration = 800
                    // The accent color of the current theme tints both the button's icon and its
                    // text.
                    val accentColor = ThemePalette.forTheme(itemView.context).accentColor
                    // Each of the three state sets is empty, which matches any view state, so the
                    // first entry applies in every state and the icon is always the accent color.
                    val tintColor = ColorStateList(
                        arrayOf(
                            intArrayOf(),
                            intArrayOf(),
                            intArrayOf()
                        ), intArrayOf(accentColor, accentColor, accentColor)
                    )
                    itemView.findViewById<MaterialButton>(ViewIds.buttonFindChallenges).show()
                    itemView.findViewById<MaterialButton>(ViewIds.buttonFindChallenges).iconTint =
                        tintColor
                    itemView.findViewById<MaterialButton>(ViewIds.buttonFindChallenges).animate()
                        .alpha(1.0f).duration = 160
                    itemView.findViewById<MaterialButton>(ViewIds.buttonFindChallenges)
                        .setTextColor(accentColor)
                    // Passing null tells the listener that the button was tapped, not a banner.
                    itemView.findViewById<MaterialButton>(ViewIds.buttonFindChallenges)
                        .setOnClickListener {
                            listener.onClick(null)

                        }
                    // The banner card is hidden in this state, so only the message and button
                    // remain.
                    itemView.findViewById<LinearLayout>(ViewIds.cardViewContainer).hide()
                }
            }
        }
    }

    /**
     * Shared base for personal and team cards; it looks up its views once, so both layouts must
     * contain every id used here.
     */
    abstract class ChallengeViewHolder(itemView: View, dateFormat: DateFormat) : RecyclerView.ViewHolder(itemView) {
        /**
         * Taken from the item view, so strings and theme colors follow that view's context.
         */
        protected val context: Context = itemView.context
        private val dateFormat: DateFormat = dateFormat
        private val challengeImage: AppCompatImageView = itemView.findViewById(ViewIds.challengeImageView)
        private val creatorText: MaterialTextView = itemView.findViewById(ViewIds.creatorTextView)
        private val titleText: MaterialTextView = itemView.findViewById(ViewIds.titleTextView)

        private val startsAtContainer: LinearLayoutCompat = itemView.findViewById(ViewIds.startsAtContainer)
        private val startsAtIcon: AppCompatImageView = startsAtContainer.findViewById(ViewIds.startsAtIcon)
        private val startsAtText: MaterialTextView = startsAtContainer.findViewById(ViewIds.startsAtText)

        /**
         * The ended label is looked up inside the info container and not anywhere in the item
         * view.
         */
        private val endedText: MaterialTextView =
            itemView.findViewById<LinearLayout>(ViewIds.infoContainer).findViewById(ViewIds.endedText)

        /**
         * Shown only once the challenge has started; `TeamChallengeViewHolder` looks up the same
         * id and changes this visibility after calling `bind`.
         */
        private val detailsContainer: CardView = itemView.findViewById(ViewIds.detailsContainer)
        private val sponsorContainer: View = itemView.findViewById(ViewIds.sponsorContainer)
        private val sponsorImage: AppCompatImageView = sponsorContainer.findViewById(ViewIds.sponsorImage)

        /**
         * Subclasses call this first and then change views further, so settings made here can be
         * replaced afterwards.
         */
        open fun bind(challenge: Challenge, listener: Listener) {
            val started = challenge.hasStarted
            val ended = challenge.isEnded
            // Null when the challenge has no start date.
            val dateString = challenge.start?.let { dateFormat.format(it) }

            // The sponsor comes from the first result returned by `firstResultOn()`; with no
            // result there is no sponsor.
            var sponsor = challenge.firstResultOn()?.sponsor
            // A stored hex value such as "FF8800" becomes "#FF8800" and is parsed; a null or empty
            // value falls back to the theme accent color.
            val tintColor = challenge.tintColor?.takeIf { it.isNotEmpty() }
                ?.let { Color.parseColor("#$it") }
                ?: ThemePalette.forTheme(context).accentColor
            // The placeholder drawable is shown until the challenge icon loads.
            Picasso.get()
                .load(challenge.iconUrl)
                .placeholder(R.drawable.background_placeholder)
                .into(challengeImage)
            creatorText.text = challenge.creator.name
            titleText.text = challenge.title

            // The "starts at" row is shown only before the challenge starts, and details only
            // after, so both are never visible at the same time.
            startsAtContainer.visibility = if (!started) View.VISIBLE else View.GONE
            startsAtText.text = context.getString(R.string.challenge_starts_at, dateString)

            endedText.visibility = if (ended) {
                View.VISIBLE
            } else View.GONE

            detailsContainer.visibility = if (started) View.VISIBLE else View.GONE
            // Holders are reused for other challenges, so both branches set the sponsor views
            // fully.
            if (sponsor != null) {
                sponsorContainer.show()
                // The sponsor area stays transparent until its image has loaded.
                sponsorContainer.alpha = .0f
                Picasso.get().load(sponsor.adImageUrl).into(sponsorImage, object : com.squareup.picasso.Callback {
                    override fun onSuccess() {
                        // Fades the sponsor in over 500 ms only after a successful image load.
                        sponsorContainer.animate().alpha(1.0f).setDuration(500)
                    }

                    override fun onError(exception: Exception?) {
                        // A failed load is only logged, and the sponsor area stays transparent.
                        exception?.let { Timber.e(exception) }
                    }

                })
                // A tap opens the sponsor link in a viewer; a null or empty link makes the tap do
                // nothing.
                sponsorContainer.setOnClickListener {
                    sponsor?.linkUrl?.let {
                        if (it.isNotEmpty()) {
                            // `Launcher.startOrFallback` starts the intent with a fallback path.
                            Intent(Intent.ACTION_VIEW, Uri.parse(sponsor?.linkUrl)).let { intent ->
                                Launcher.startOrFallback(context, intent)
                            }
                        }
                    }
                }
            } else {
                // Hiding the area, clearing the image and removing the click handler keep a reused
                // holder from showing an earlier challenge's sponsor or opening its link.
                sponsorContainer.hide()
                sponsorImage.setImageResource(0)
                sponsorContainer.setOnClickListener(null)
            }

            // Both the whole card and the progress area report the same challenge; the layout may
            // lack a progress area, which the safe call allows.
            itemView.setOnClickListener { listener.onChallengeClick(challenge) }
            itemView.findViewById<FrameLayout>(ViewIds.progressContainer)?.setOnClickListener {
                listener.onChallengeClick(
                    challenge
                )
            }
            // Fades the card to fully opaque over 500 ms.
            itemView.animate().alpha(1.0f).duration = 500
        }
    }

    /**
     * Personal card: shows the user's own value against the goal in a circular chart, a status
     * line, an optional reward button and the rank row.
     */
    class PersonalChallengeViewHolder(itemView: View, dateFormat: DateFormat) : ChallengeViewHolder(itemView, dateFormat) {
        private val completedIcon: AppCompatImageView = itemView.findViewById(ViewIds.completedIcon)
        private val completedText: MaterialTextView = itemView.findViewById(ViewIds.completedTextView)
        private val currentValueText: MaterialTextView = itemView.findViewById(ViewIds.currentValueTextView)
        private val goalText: MaterialTextView = itemView.findViewById(ViewIds.goalTextView)
        private val progressChart: CircularChartView = itemView.findViewById(ViewIds.progressChartView)
        private val progressIcon: AppCompatImageView = itemView.findViewById(ViewIds.progressIconImageView)
        private val footerText: MaterialTextView = itemView.findViewById(ViewIds.footerTextView)
        private val rewardContainer: LinearLayout = itemView.findViewById(ViewIds.rewardContainer)
        private val rewardButton: MaterialButton = rewardContainer.findViewById(ViewIds.rewardButton)

        private val rankContainer: LinearLayout = itemView.findViewById(ViewIds.rankContainer)

        /**
         * Runs the shared binding first, then sets the progress, status and footer, and finally
         * the chart color.
         */
        override fun bind(challenge: Challenge, listener: Listener) {
            super.bind(challenge, listener)

            // The ranking fallback always uses total scoring.
            val scoringMode = ScoringMode.TOTAL
            val state = challenge.userState
            val today = DayInterval.getToday()
            val achievement = challenge.firstResultOn()
            // Order of sources: the first result's metric for today, then a ranking value from the
            // user's state, then 0.
            val value = achievement?.metricValue(today)?.toInt()
                ?: state?.let { ChallengeRankingValues.getRankingValue(it, challenge.activity, scoringMode) }
                ?: 0

            // The result's target wins over the challenge's own goal.
            val goal = achievement?.target?.toInt()
                ?: challenge.goal

            // Gives a fraction of the goal: 4500 steps toward 10000 gives 0.45, and a goal of 0 or
            // less gives 0.0 so there is no division by zero.
            val progress = if (goal > 0) value.toDouble() / goal else 0.0
            // Null when the challenge has no end; the time label shows it.
            val daysRemaining = challenge.end?.let { DateUtil.dayDifference(it).absoluteValue }

            val color = challenge.tintColor?.takeIf { it.isNotEmpty() }
                ?.let { Color.parseColor("#$it") }
                ?: ThemePalette.forTheme(context).accentColor

            // With no result, the goal counts as not reached.
            val reachedGoal = achievement?.reachedGoal(today) ?: false

            // True only when a result exists and its bonus link is neither null nor empty.
            val hasReward = !achievement?.bonusLink.isNullOrEmpty()

            // The footer falls back to the description; if both are missing or empty, the footer
            // view is hidden.
            val defaultFooter = challenge.footer
                ?: challenge.description

            if (defaultFooter.isNullOrEmpty()) {
                footerText.hide()
            } else {
                footerText.text = defaultFooter
                footerText.show()
            }

            // The reward button is offered only when the goal has been reached and a bonus link
            // exists.
            rewardContainer.visibility = if (reachedGoal && hasReward) View.VISIBLE else View.GONE
            // Opens the bonus link through a chooser titled with the challenge title; a null link
            // makes the tap do nothing.
            rewardButton.setOnClickListener {
                achievement?.bonusLink?.let {
                    Uri.parse(it)?.let { uri ->
                        Intent.createChooser(Intent(Intent.ACTION_VIEW, uri), challenge.title)
                            .let { intent ->
                                Launcher.startOrFallback(context, intent)
                            }
                    }
                }
            }

            // The chart is first set to 0 without animation, so each activity branch below
            // animates from zero and not from a value a reused holder showed before.
            progressChart.setLineWidth(CircularChartView.LineWidth.normal)
            progressChart.setProgressAnimated(0.0, false)
            // Activity types not listed here leave the chart at 0.
            when (challenge.activity) {
                ActivityType.STEPS -> {
                    progressIcon.setImageResource(R.drawable.ic_iconsteps)
                    currentValueText.text = NumberFormat.getInstance().format(value)
                    goalText.text = String.format(
                        context.getString(R.string.challenge_detail_goal),
                        context.getString(R.string.steps_format, NumberFormat.getInstance().format(goal))
                    )
                    progressChart.setProgressAnimated(progress, true)
                }
                ActivityType.DISTANCE -> {
                    progressIcon.setImageResource(R.drawable.ic_icondistance)
                    val statType = Stat.StatType.distance
                    // Goal and value are both formatted as distances through `Stat`, using the
                    // value text's context.
                    val formattedGoal = Stat(statType, goal.toDouble()).getFormattedValue(currentValueText.context).toText()
                    currentValueText.text = Stat(statType, value.toDouble()).getFormattedValue(currentValueText.context).toText()
                    goalText.text = String.format(context.getString(R.string.challenge_detail_goal), formattedGoal)
                    progressChart.setProgressAnimated(progress, true)
                }
                ActivityType.FLOORS -> {
                    progressIcon.setImageResource(0)
                    val floorText = context.getString(R.string.floors)
                    // Shown as a plain count plus the floors label, for example "12 floors"; the
                    // progress icon is cleared.
                    currentValueText.text = String.format("%d %s", value, floorText)
                    goalText.text = String.format(
                        context.getString(R.string.challenge_detail_goal),
                        String.format("%d %s", goal, floorText)
                    )
                    progressChart.setProgressAnimated(progress, true)
                }

                ActivityType.CHECKPOINTS -> {
                    progressIcon.setImageResource(R.drawable.ic_iconpin)
                    // A missing checkpoint list counts as zero checkpoints.
                    val checkpoints = challenge.checkpoints ?: listOf()

                    val totalProgress = checkpoints.size
                    // A checkpoint counts as reached once it has a check-in.
                    val reached = checkpoints.filter { it.checkedIn != null }
                    val currentProgress = reached.size

                    // Progress is reached over total: 3 of 5 checkpoints gives 0.6, and 0
                    // checkpoints gives 0.0.
                    val target = if (totalProgress > 0) currentProgress.toDouble() / totalProgress else 0.0
                    progressChart.setProgressAnimated(target, true)
                    progressIcon.setImageResource(R.drawable.ic_iconpin)
                    // Uses the singular label only for exactly one; for example "3 Checkpoints" of
                    // "5 Checkpoints", and "1 Checkpoint".
                    val checkpointText = context.getString(
                        if (currentProgress == 1)
                            R.string.Checkpoint
                        else
                            R.string.Checkpoints
                    )
                    currentValueText.text = String.format("%d %s", currentProgress, checkpointText)
                    goalText.text = String.format(
                        context.getString(R.string.challenge_of_goal),
                        String.format("%d %s", totalProgress, context.getString(
                            if (totalProgress == 1) R.string.Checkpoint else R.string.Checkpoints
                        ))
                    )
                }
                else -> {}
            }

            when {
                // The order of these cases matters: a reached goal shows the green completed state
                // even for an ended challenge, and the day count is used only when the goal is not
                // reached and the challenge has not ended.
                reachedGoal -> {
                    val completionColor = ContextCompat.getColor(completedText.context, R.color.ST_green)
                    completedIcon.setImageResource(R.drawable.ic_check)
                    completedIcon.imageTintList = ColorStateList.valueOf(completionColor)
                    completedText.setTextColor(completionColor)
                    completedText.text = completedText.context.getString(R.string.challenge_completed)
                    completedIcon.visibility = View.VISIBLE
                    completedText.visibility = View.VISIBLE
                    progressChart.visibility = View.VISIBLE
                    progressIcon.visibility = View.VISIBLE
                    rankContainer.visibility = View.VISIBLE
                }
                // An ended challenge shows a grey "ended" label with no icon and hides the rank.
                challenge.isEnded -> {
                    completedText.setTextColor(ContextCompat.getColor(completedText.context, R.color.ST_grey))
                    completedText.text = completedText.context.getString(R.string.challenge_ended)
                    completedIcon.visibility = View.GONE
                    completedText.visibility = View.VISIBLE
                    progressChart.visibility = View.VISIBLE
                    progressIcon.visibility = View.VISIBLE
                    rankContainer.visibility = View.GONE
                }
                // A non-null day count shows a grey clock and either "today" for 0 or the plural
                // "days left" text.
                daysRemaining != null -> {
                    val grey = ContextCompat.getColor(completedText.context, R.color.ST_grey)
                    completedText.setTextColor(grey)
                    // `getQuantityString` receives the count twice: once to pick the plural form
                    // and once as the format argument.
                    completedText.text = if (daysRemaining == 0) context.getString(R.string.today)
                        else context.resources.getQuantityString(R.plurals.days_left, daysRemaining, daysRemaining)
                    completedIcon.visibility = View.VISIBLE
                    completedIcon.setImageResource(R.drawable.ic_icontime)
                    completedIcon.imageTintList = ColorStateList.valueOf(grey)
                    completedText.visibility = View.VISIBLE
                    progressChart.visibility = View.VISIBLE
                    progressIcon.visibility = View.VISIBLE
                    rankContainer.visibility = View.VISIBLE
                }
                else -> {
                    completedIcon.visibility = View.GONE
                    completedText.visibility = View.GONE
                    progressChart.visibility = View.VISIBLE
                    progressIcon.visibility = View.VISIBLE
                    rankContainer.visibility = View.VISIBLE
                }

            }

            // The ranking is only shown while the challenge is running
            if (!challenge.isStartedAndNotEnded) rankContainer.visibility = View.GONE

            // Applies the challenge's tint, or the accent color, after the progress has been set.
            progressChart.refreshWithColor(color)
        }
    }

    /**
     * Team card: shows the footer, a ranking of the best teams while the challenge runs, and an
     * ended label.
     */
    class TeamChallengeViewHolder(itemView: View, dateFormat: DateFormat) : ChallengeViewHolder(itemView, dateFormat) {
        private val footerText: MaterialTextView = itemView.findViewById(ViewIds.footerTextView)
        private val rankLayout: TeamChallengeRankLayout = itemView.findViewById(ViewIds.rankLayout)
        /**
         * Uses the same id as the base class's details container; it is set after `super.bind` and
         * so replaces the started-only visibility with a started-and-not-ended one.
         */
        private val detailsContainer: CardView = itemView.findViewById(ViewIds.detailsContainer)
        /**
         * Looked up directly on the item view, while the base class finds its ended label inside
         * the info container.
         */
        private val endedText: MaterialTextView = itemView.findViewById(ViewIds.endedText)
        override fun bind(challenge: Challenge, listener: Listener) {
            super.bind(challenge, listener)


            // This local value has the same name as the footer view field, so the view is reached
            // through `this` qualifiers below.
            val footerText = challenge.footer
                ?: challenge.description

            if (footerText.isNullOrEmpty()) {
                // Hides the footer view when neither footer nor description has text.
                this@TeamChallengeViewHolder.footerText.hide()
            } else {
                this.footerText.text = footerText
                this.footerText.show()
            }

            // Team details and ranking appear only while the challenge is running.
            if (challenge.isStartedAndNotEnded) {
                detailsContainer.show()
                // Builds ranking rows from the best teams with the default scoring mode; a null
                // team list gives an empty ranking.
                rankLayout.items = (
                    challenge.bestTeams
                        ?.let {
                            ChallengeItem.buildItems(
                                it,
                                challenge,
                                ScoringMode.defaultMode(),
                                true
                            )
                        }
                        ?: emptyList()
                )

            } else {
                // Before the start or after the end, the details card is hidden.
                detailsContainer.hide()
            }

            // An ended challenge shows the grey "ended" text; otherwise the label is hidden.
            if (challenge.isEnded) {
                endedText.setTextColor(ContextCompat.getColor(endedText.context, R.color.ST_grey))
                endedText.text = endedText.context.getString(R.string.challenge_ended)
                endedText.show()
            } else {
                endedText.hide()
            }

        }

    }
}
