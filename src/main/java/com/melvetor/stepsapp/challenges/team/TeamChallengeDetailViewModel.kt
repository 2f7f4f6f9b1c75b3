/*
 * Turns a challenge into LiveData for the detail screen: its footer, a parsed tint color and the
 * challenge itself. It also holds a flag that is true only while no ranking period is selected.
 */
package com.melvetor.stepsapp.challenges.team

import android.app.Application
import android.graphics.Color
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import achievements.AchievementRankingPeriod
import app.challenges3.Challenge

class TeamChallengeDetailViewModel(context: Application) : AndroidViewModel(context) {

    private val _footer: MutableLiveData<String?> = MutableLiveData()
    val footer: LiveData<String?> = _footer

    private val _tintColor: MutableLiveData<Int?> = MutableLiveData()
    val tintColor: LiveData<Int?> = _tintColor

    private val _challenge: MutableLiveData<Challenge?> = MutableLiveData()
    val challenge: LiveData<Challenge?> = _challenge

    /**
     * Starts true, so the show-all button may appear before any period is reported.
     */
    private val _canShowAll: MutableLiveData<Boolean> = MutableLiveData(true)
    val canShowAll: LiveData<Boolean> = _canShowAll

    fun update(newChallenge: Challenge?) {
        // A null challenge leaves every value unchanged.
        if (null == newChallenge) {
            return
        }
        val footer1 = newChallenge.footer
        val tintColor1 = newChallenge.tintColor
        // A '#' is put in front before parsing, e.g. "FF8800" becomes "#FF8800"; Color.parseColor
        // throws IllegalArgumentException for text it cannot parse.
        val tint = if (tintColor1.isNullOrEmpty()) null else Color.parseColor("#$tintColor1")

        // postValue delivers on the main thread later, and when several posts land before
        // delivery, observers see only the last one.
        _footer.postValue(footer1)
        _tintColor.postValue(tint)
        _challenge.postValue(newChallenge)
    }

    fun update(period: AchievementRankingPeriod?) {
        _canShowAll.postValue(null == period)
    }
}
