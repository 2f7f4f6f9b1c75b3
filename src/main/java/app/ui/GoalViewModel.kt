/*
 * Exposes two LiveData flags for a screen. goalReached turns true once, at creation, when the
 * user's country is in the feature-flag title list. refreshProgress makes progressVisible true
 * after a short or long delay. It instead sets it false for pro users, for installs made today, or
 * when ads are not initialised.
 */
package app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import ads.AdsManager
import analytics2.StepCache
import app.prefs.PreferenceKeys
import app.util.FeatureFlags
import app.util.Helper
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.view.chart.ChartConstants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.melvetor.stepsapp.account.LocalUserStore

class GoalViewModel(private val app: Application) : AndroidViewModel(app) {

    private val progressVisibleMutable = MutableLiveData(false)
    private val goalReachedMutable = MutableLiveData(false)

    val progressVisible: LiveData<Boolean> = progressVisibleMutable
    val goalReached: LiveData<Boolean> = goalReachedMutable

    init {
        loadGoalReached()
    }

    private fun loadGoalReached() {
        // This only ever posts true; nothing here resets goalReached to false.
        viewModelScope.launch {
            val titleCountries = FeatureFlags.getTitleCountries()
            val country = StepsApp.getInstance().challengesManager.getCountry()
            if (titleCountries.contains(country)) {
                goalReachedMutable.postValue(true)
            }
        }
    }

    private fun hasReachedStepGoal(): Boolean {
        val steps = StepCache.steps
        val goal = LocalUserStore.get(app).stepsPerDay
        // A zero step count or a zero goal counts as not reached, so an unset goal never selects
        // the long delay.
        return steps != 0 && goal != 0 && steps >= goal
    }

    private fun isGoalAnimationDone(): Boolean {
        return PreferenceKeys.numberPrefs().isGoalAnimationDone(app, false)
    }

    fun refreshProgress() {
        // Any of these cases hides the progress at once and skips the delayed show.
        if (LocalUserStore.get(app).isPro || Helper.isInstalledToday(app) || !AdsManager.isInitialized()) {
            progressVisibleMutable.value = false
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            AdsManager.applyPersonalizedAdsConsent(app)
            // If progress is already visible, nothing more happens. Calls made before the delayed
            // post lands each run their own delay.
            if (progressVisibleMutable.value != true) {
                // Long delay only when the goal is reached and the goal animation is not done.
                val delayTime = if (hasReachedStepGoal() && !isGoalAnimationDone()) {
                    ChartConstants.DELAY_LONG
                } else {
                    ChartConstants.DELAY_SHORT
                }
                delay(delayTime)
                // Uses postValue because this coroutine runs on the IO dispatcher, not the main
                // thread.
                progressVisibleMutable.postValue(true)
            }
        }
    }
}
