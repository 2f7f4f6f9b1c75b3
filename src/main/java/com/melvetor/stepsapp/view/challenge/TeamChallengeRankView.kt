/*
 * Binds one team's ranking entry into a row showing the team name, member count, rank badge,
 * formatted score and a progress bar whose fill and value label scale with score against goal.
 * Assigning `item` drives everything: it fills the views, measures them to find where the bar
 * starts, loads the logo and may fetch the team in the background. A fetched team is written back
 * through `item` on the main thread, which runs the setter again. Bar start offsets are shared
 * across all rows through the companion's `minProgress`, while `job` ties fetches to window
 * attachment.
 */
package com.melvetor.stepsapp.view.challenge

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.melvetor.stepsapp.view.ProgressView
import androidx.core.content.ContextCompat
import app.challenges.ChallengesApiFactory
import app.ranking.ChallengeItem
import app.challenges3.ActivityType
import config.ApiConfig
import formatting.DistanceFormatter
import transform.CircleTransform
import app.util.AppVersionProviderImpl
import app.util.ViewVisibility
import com.squareup.picasso.Picasso
import com.melvetor.shared.challenges.ChallengesApi
import com.melvetor.stepsapp.R
import api.signing.ApiResult
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Also acts as its own coroutine scope, so any `launch` here runs under `job` and stops when the
 * view is detached.
 */
class TeamChallengeRankView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr),
    CoroutineScope {
    /**
     * Every one of these getters runs `findViewById` again on each access rather than caching the
     * child view.
     */
    private val membersView get() = findViewById<TextView>(R.id.membersView)
    private val membersIcon get() = findViewById<View>(R.id.membersIcon)
    private val rankTextView get() = findViewById<TextView>(R.id.rankTextView)
    private val rankImageView get() = findViewById<ImageView>(R.id.rankImageView)
    private val nameTextView get() = findViewById<TextView>(R.id.nameTextView)
    private val myTeamContainer get() = findViewById<View>(R.id.myTeamContainer)
    private val valueTextView get() = findViewById<TextView>(R.id.valueTextView)
    private val rankContainer get() = findViewById<View>(R.id.rankContainer)
    private val logoImageView get() = findViewById<ImageView>(R.id.logoImageView)
    private val progressView get() = findViewById<ProgressView>(R.id.progressView)
    private val valueGuideline get() = findViewById<Guideline>(R.id.valueGuideline)

    /**
     * Built once per view, using this view's context, and used only by `loadTeam`.
     */
    private val challengesApi: ChallengesApi = ChallengesApiFactory.create(
        context = this.context,
        appVersionProvider = AppVersionProviderImpl(),
        userTokenProvider = ApiConfig()
    )

    /**
     * Reads `job` on each access, so coroutines launched after a reattach use the replacement job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    // Widest width measured so far; progress is computed relative to it
    var maxWidth = 0f

    /**
     * Setting a value equal by `==` to the current one does nothing; setting null stores it but
     * leaves the views as they were.
     */
    var item: ChallengeItem? = null
        set(new) {
            if (field == new) {
                return
            }
            val previousHash = field?.team?.idHash
            val newHash = new?.team?.idHash
            // A refetch is allowed only when the team's `idHash` differs from the previous item's,
            // which also covers the first item assigned.
            val reloadTeam = previousHash != newHash
            field = new

            if (new != null) {
                val members = new.memberCount ?: 0
                val teamEntity = new.team
                val value = new.value
                val rank = new.rank

                if (members > 0) {
                    ViewVisibility.show(membersView)
                    ViewVisibility.show(membersIcon)
                    membersView.text = NumberFormat.getNumberInstance().format(members)
                } else {
                    ViewVisibility.hide(membersView)
                    ViewVisibility.hide(membersIcon)
                }

                // Rank 0 means unranked; ranks 1 to 3 get a medal image, and higher ranks show
                // only the number.
                if (rank != 0) {
                    ViewVisibility.show(rankTextView)
                    rankTextView.text = rank.toString()
                    rankImageView.visibility = VISIBLE
                    when (rank) {
                        1 -> rankImageView.setImageResource(R.drawable.ic_groupchallenge_first)
                        2 -> rankImageView.setImageResource(R.drawable.ic_groupchallenge_second)
                        3 -> rankImageView.setImageResource(R.drawable.ic_groupchallenge_third)
                        else -> rankImageView.visibility = GONE
                    }
                } else {
                    ViewVisibility.hide(rankTextView)
                    rankImageView.visibility = GONE
                }

                nameTextView.text = teamEntity.name
                myTeamContainer.visibility =
                    if (new.myTeam) View.VISIBLE else GONE
                // DISTANCE goes through the distance formatter, while the other activity types
                // show the raw value with locale grouping.
                valueTextView.text = when (new.activityType) {
                    ActivityType.DISTANCE -> DistanceFormatter.format(context,
                        value
                    ).toText()
                    ActivityType.STEPS,
                    ActivityType.FLOORS,
                    ActivityType.CHECKPOINTS -> NumberFormat.getNumberInstance(Locale.getDefault())
                        .format(value)
                }

                // Passing 0 is an unspecified measure spec, so each view reports the size it wants
                // regardless of its parent.
                valueTextView.measure(0, 0)
                rankContainer.measure(0, 0)

                /**
                 * Measuring the remaining views (excluding the progress view itself)
                 */
                measure(0, 0)
                rankContainer.measure(0, 0)
                logoImageView.measure(0, 0)

                /**
                 * Max width only grows to the widest measured width
                 */
                if (maxWidth <= measuredWidth) {
                    maxWidth = measuredWidth.toFloat()
                }

                /**
                 * The progress will start from specific offset taking into account items on left
                 */
                val newMinProgress =
                    ((logoImageView.measuredWidth + rankContainer.measuredWidth) / maxWidth)

                // If the new value is not smaller than the current one, or if not yet set (0), take the new one
                if (minProgress <= newMinProgress || minProgress == 0f) {
                    minProgress = newMinProgress
                }

                /**
                 * Progress will start from approximately same offset (except for 0 progress)
                 */
                var progressOffset = if (value == 0) 0f else minProgress - 0.23f
                if (rank != 0) {
                    progressOffset += 0.04f
                }

                /**
                 * Progress is applied to progress bar, and also its applied to value guideline, to place value properly on top
                 */
                if (value > 0) {
                    // The offset becomes the lowest fraction `computeProgress` may return, so a
                    // small score still fills past the logo and rank area.
                    val progress = computeProgress(
                        value.toFloat(),
                        new.threshold.toFloat(),
                        new.goal.toFloat(),
                        progressOffset
                    )
                    progressView.progress = progress
                    // The guideline gets the same fraction so the value label lines up with the
                    // end of the bar.
                    valueGuideline.setGuidelinePercent(progress)
                    valueTextView.visibility = VISIBLE
                } else {
                    progressView.progress = 0f
                    valueTextView.visibility = GONE
                    // This also hides the medal image for a top-3 rank whose value is not
                    // positive.
                    rankImageView.visibility = GONE
                }

                if (!isInEditMode) {
                    // Two density-independent pixels are converted to pixels for the white ring
                    // that `CircleTransform` draws around the logo.
                    val margin = 2 * resources.displayMetrics.density
                    Picasso.get()
                        .load(teamEntity.logoUrl)
                        .placeholder(R.drawable.ic_iconteamrank)
                        .fit()
                        .centerInside()
                        .transform(
                            CircleTransform(
                                margin.toInt(),
                                ContextCompat.getColor(context, R.color.ST_white)
                            )
                        )
                        .into(logoImageView)
                } else {
                    // The layout editor preview skips network loading and shows the placeholder
                    // icon instead.
                    logoImageView.visibility = VISIBLE
                    logoImageView.setImageResource(R.drawable.ic_iconteamrank)
                }

                // Runs again here because the track tint depends on the item, which was still null
                // when `init` applied the theme.
                applyTheme()
                // Fades in from the alpha of 0 set in `init`.
                animate().alpha(1f)

                /**
                 * If count of members is 0, the team is reloaded
                 */
                if (members == 0 && reloadTeam) {
                    // The item written back by `loadTeam` keeps the same `idHash`, so this branch
                    // does not fire again for it even if the count is still 0.
                    loadTeam()
                }
            }
        }

    private fun loadTeam() {
        // The team id is captured before launching so the result can be checked against whatever
        // item is current when it arrives.
        val teamId = item?.team?.idHash ?: return
        launch(Dispatchers.IO) {
            when (val result = challengesApi.getTeam(teamId)) {
                is ApiResult.Success -> {
                    val team = result.data ?: return@launch
                    // The nested launch is a child of the IO coroutine, so cancelling `job` also
                    // stops the write-back to the views.
                    launch(Dispatchers.Main) {
                        val getItem = item ?: return@launch
                        // Drops the result if `item` has since moved to another team.
                        if (getItem.team?.idHash != teamId) {
                            return@launch
                        }
                        // Goes through the setter, which refills every view with the fetched team
                        // and its member count.
                        item = getItem.copy(team = team, memberCount = team.memberCount ?: 0)
                    }
                }
                is ApiResult.Failure -> {
                }
            }
        }
    }

    /**
     * Starts active, so the first attach does not trigger a fetch from `onAttachedToWindow`.
     */
    private var job: Job = Job()

    init {
        inflateLayout()
        // Hidden until the first item is bound and faded in.
        alpha = 0f
    }

    private fun inflateLayout() {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_challenge_rank, this, true)
        applyTheme()
    }

    private fun applyTheme() {
        val progressTint = item?.progressTint
        // The text color is fixed, while the progress track tint comes from the item and is null
        // before any item is set.
        valueTextView.setTextColor(ContextCompat.getColor(context, R.color.ST_black))
        progressView.setProgressTrackTint(progressTint)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The job is inactive only after a detach cancelled it, so only reattaching replaces it
        // and retries the fetch for a row with no member count.
        if (!job.isActive) {
            job = Job()
            if ((item?.memberCount ?: 0) == 0) {
                loadTeam()
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Cancels any pending team fetch so it cannot touch views after detachment.
        job.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * With the defaults `min` 0 and `max` 1, `threshold` only takes part in the early return
     * below.
     */
    private fun computeProgress(value: Float, threshold: Float, goal: Float, min: Float = 0f, max: Float = 1f): Float {
        if (goal <= 0f) {
            // Example: goal 0 with `min` 0.03 gives 0.03.
            return min
        }

        // special case when the threshold reaches the goal
        if (threshold >= goal) {
            // Example: threshold 1000 and goal 800 give 1 regardless of the value.
            return max
        }

        // Example: value 500, goal 1000, min 0.3 gives 0.5; value 100 gives 0.3, because the
        // result never drops below min; value 1500 gives max.
        val progress = value / goal
        return if (progress < min) min else if (progress > max) max else progress
    }

    companion object {
        /**
         * Static value is shared by all the instances, so all the items use the same start
         *
         * Important: value is only set, if new one is not smaller than the current one (or not yet set)
         */
        @JvmStatic
        var minProgress = 0f
    }
}
