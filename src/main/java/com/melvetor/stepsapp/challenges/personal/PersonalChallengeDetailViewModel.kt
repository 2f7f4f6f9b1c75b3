/*
 * Turns the assigned challenge into display text, a progress fraction, an icon and a footer for a
 * personal challenge detail screen. Assigning `challenge` runs `update()`, which picks the current
 * and target numbers, formats them by activity type and posts them to the LiveData fields that the
 * screen observes. Because `postValue` is used, observers receive the new values asynchronously on
 * the main thread, not during the assignment itself.
 */
package com.melvetor.stepsapp.challenges.personal

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.challenges3.ActivityType
import app.challenges3.Challenge
import app.challenges3.ChallengeRankingValues
import app.challenges3.ScoringMode
import app.ranking.metricValue
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.model.DayInterval
import formatting.DistanceFormatter
import java.text.NumberFormat

class PersonalChallengeDetailViewModel(
    private val context: Application
) : AndroidViewModel(context) {

    /**
     * The setter compares old and new with `!=`, so reassigning an equal challenge posts nothing,
     * while assigning null after a challenge clears the displayed values.
     */
    var challenge: Challenge? = null
        set(value) {
            val currentValue = field
            field = value
            if (value != currentValue) {
                update()
            }
        }

    private val _currentValue = MutableLiveData<String>()
    val currentValue: LiveData<String> = _currentValue

    private val _goal = MutableLiveData<String>()
    val goal: LiveData<String> = _goal

    private val _progress = MutableLiveData<Double>()
    val progress: LiveData<Double> = _progress

    private val _progressIcon = MutableLiveData<Int>()
    val progressIcon: LiveData<Int> = _progressIcon

    private val _footer = MutableLiveData<String?>()
    val footer: LiveData<String?> = _footer

    private fun update() {
        val challenge = challenge
        if (challenge != null) {
            val userState = challenge.userState
            val today = DayInterval.getToday()
            val currentAchievement = challenge.firstResultOn()
            // The current value comes first from today's metric of the first result, then from the
            // user's TOTAL ranking value, and finally falls back to 0.
            val currentInt = currentAchievement?.let { it.metricValue(today).toInt() }
                ?: userState?.let { ChallengeRankingValues.getRankingValue(it, challenge.activity, ScoringMode.TOTAL) }
                ?: 0
            // The target is taken from that same first result when one exists, and otherwise from
            // the challenge goal.
            val total = currentAchievement?.target?.toInt()
                ?: challenge.goal
            // For example, 4500 of a 10000 target gives 0.45. The value is not clamped, so 12000
            // of 10000 gives 1.2, and a target of zero or less gives 0.0 to avoid division by
            // zero.
            val progressAsDouble = if (total > 0) currentInt / total.toDouble() else 0.0
            // DISTANCE and FLOORS keep this default icon, while STEPS and CHECKPOINTS replace it.
            var newProgressIcon = R.drawable.ic_icondistance

            val (current, goal, progress) = when (challenge.activity) {
                ActivityType.STEPS -> {
                    newProgressIcon = R.drawable.ic_iconsteps
                    Triple(
                        NumberFormat.getInstance().format(currentInt),
                        context.getString(R.string.steps_format, NumberFormat.getInstance().format(total)),
                        progressAsDouble
                    )
                }
                ActivityType.DISTANCE -> {
                    Triple(
                        DistanceFormatter.format(context, currentInt).value,
                        DistanceFormatter.format(context, total).toText(),
                        progressAsDouble
                    )
                }
                ActivityType.FLOORS -> {
                    Triple(
                        context.getString(R.string.floors_format, NumberFormat.getInstance().format(currentInt)),
                        context.getString(R.string.floors_format, NumberFormat.getInstance().format(total)),
                        progressAsDouble
                    )
                }
                ActivityType.CHECKPOINTS -> {
                    newProgressIcon = R.drawable.ic_iconpin
                    // Checkpoint progress ignores the values computed above. For example, 3
                    // checked-in out of 4 gives "3", "4" and 0.75, and a null list gives "0", "0"
                    // and 0.0.
                    val checkpoints = challenge.checkpoints ?: emptyList()
                    val totalCheckpoints = checkpoints.size
                    val reachedCheckpoints = checkpoints.filter { it.checkedIn != null }.size
                    Triple(
                        reachedCheckpoints.toString(),
                        totalCheckpoints.toString(),
                        if (totalCheckpoints > 0) reachedCheckpoints / totalCheckpoints.toDouble() else 0.0
                    )
                }
            }

            // For checkpoints the count and the total share one line, and the goal slot shows a
            // fixed label instead of a number.
            if (challenge.activity == ActivityType.CHECKPOINTS) {
                // current value combined with the total number of checkpoints
                _currentValue.postValue(String.format("%s %s", current, context.getString(R.string.challenge_of_goal, goal)))
                _goal.postValue(context.getString(R.string.challenge_checkpoints_visited))
            } else {
                _currentValue.postValue(current)
                _goal.postValue(context.getString(R.string.challenge_detail_goal, goal))
            }

            _progress.postValue(progress)
            _progressIcon.postValue(newProgressIcon)
            _footer.postValue(challenge.footer)
        } else {
            // The progress icon is not reset here, so it keeps the last posted icon.
            _currentValue.postValue(null)
            _goal.postValue(null)
            _progress.postValue(0.0)
            _footer.postValue(null)
        }
    }
}
