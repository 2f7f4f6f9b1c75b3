/*
 * Maps a Challenge onto four LiveData streams for a success screen: icon URL, title, detail text
 * and tint color. Assigning a different challenge runs update, which posts all four, or posts
 * nulls when the challenge is null. The detail text depends on the challenge: a count of
 * checkpoints, a team rank with a formatted performance, or the number of days the user reached
 * the first goal's target. format turns a raw value into display text for each activity type.
 */
package com.melvetor.stepsapp.challenges.success

import android.app.Application
import android.graphics.Color
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.challenges3.ActivityType
import app.challenges3.Challenge
import app.challenges3.ScoringMode
import app.challenges3.ChallengeRankingValues.getRankingValue
import app.util.DateUtil
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.model.BaseInterval
import com.melvetor.stepsapp.model.DayInterval
import formatting.DistanceFormatter
import java.text.NumberFormat

class ChallengeSuccessViewModel(private val context: Application) : AndroidViewModel(context) {

    /**
     * The setter compares with equals, so assigning an equal challenge stores it but posts nothing
     * new.
     */
    var challenge: Challenge? = null
        set(value) {
            val changed = value != field
            field = value
            if (changed) {
                update()
            }
        }

    private val _imageUrl = MutableLiveData<String?>()
    val imageUrl: LiveData<String?> = _imageUrl

    private val _titleText = MutableLiveData<String?>()
    val titleText: LiveData<String?> = _titleText

    private val _detailText = MutableLiveData<String?>()
    val detailText: LiveData<String?> = _detailText

    private val _tintColor = MutableLiveData<Int?>()
    val tintColor: LiveData<Int?> = _tintColor
    
    /**
     * The when covers every ActivityType, so a new enum value needs a branch here. Steps and
     * floors use default-locale grouping, so 12345 becomes "12,345" in a US locale.
     */
    private fun format(value: Int, activity: ActivityType): String = when (activity) {
        ActivityType.DISTANCE -> {
            DistanceFormatter.format(context, value).toText()
        }
        ActivityType.FLOORS -> {
            val formattedFloors = NumberFormat.getNumberInstance().format(value.toLong())
            context.getString(R.string.floors_format, formattedFloors)
        }
        ActivityType.STEPS -> {
            NumberFormat.getNumberInstance().format(value.toLong())
        }
        ActivityType.CHECKPOINTS -> {
            context.getString(R.string.checkpoints_format, value)
        }
    }

    /**
     * postValue lets this run from any thread, but observers receive the values later on the main
     * thread.
     */
    private fun update() {
        val challenge = challenge
        // The icon is posted before the null check, so a null challenge also clears it.
        _imageUrl.postValue(challenge?.iconUrl)
        if (challenge != null) {
            val userState = challenge.userState
            val teamState = challenge.teamState
            val title = challenge.title
            val activity = challenge.activity

            var text: String?
            if (activity == ActivityType.CHECKPOINTS) {
                val checkpoints = challenge.checkpoints ?: emptyList()
                text = context.getString(
                    R.string.challenge_detail_checkpoints_success_description,
                    checkpoints.size
                )
            } else if (teamState != null) {
                // A missing best-of-three rank shows as 0.
                val teamRank = teamState.rankBestOfThree ?: 0
                val teamRankingValue = getRankingValue(
                    teamState, activity, ScoringMode.BEST_OF_THREE
                )
                // A missing ranking value is formatted as 0.
                val peformance = format(teamRankingValue ?: 0, activity)
                text = context.getString(
                    R.string.challenge_detail_team_success_top_average_description,
                    teamRank, peformance
                )
            } else if (userState != null) {
                val achievementDefinition = challenge.achievements?.firstOrNull()
                val goal = achievementDefinition?.goals?.firstOrNull()
                val target = goal?.target?.toInt() ?: 0
                // A missing start or end date falls back to epoch 0.
                val startSec = DateUtil.startOfDayUtc(
                    challenge.start?.time ?: 0L
                )
                val endSec = DateUtil.endOfDayUtc(
                    challenge.end?.time ?: 0L
                )
                // Integer division drops any partial day, so the day count is truncated.
                val durationDays = ((endSec - startSec) / DayInterval.DAY_INTERVAL).toInt()
                // A zero target or a zero-day span skips counting and shows the no-goal text.
                text = if (target != 0 && durationDays != 0) {
                    val intervals = BaseInterval.getIntervalsForClass<DayInterval>(
                        DayInterval::class.java, durationDays, startSec, endSec
                    )
                    // Days on which the step goal was reached
                    val count = intervals.count { it.steps >= target }
                    // Reaching the goal on no day falls back to the same no-goal text.
                    if (count > 0) {
                        context.getString(
                            R.string.challenge_detail_success_goal_description, count
                        )
                    } else {
                        context.getString(
                            R.string.challenge_detail_success_no_goal_description
                        )
                    }
                } else {
                    context.getString(
                        R.string.challenge_detail_success_no_goal_description
                    )
                }
            } else {
                text = null
            }
            _titleText.postValue(title)
            _detailText.postValue(text)
            val colorStr = challenge.tintColor
            // The stored color has no leading '#', so "FF8800" becomes "#FF8800"; Color.parseColor
            // throws IllegalArgumentException on a malformed value.
            _tintColor.postValue(if (!colorStr.isNullOrEmpty()) Color.parseColor("#$colorStr") else null)
        } else {
            _titleText.postValue(null)
            _detailText.postValue(null)
            _tintColor.postValue(null)
        }
    }
}
