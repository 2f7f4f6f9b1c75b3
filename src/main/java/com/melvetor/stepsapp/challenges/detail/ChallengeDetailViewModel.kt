/*
 * Backs a challenge detail screen by fetching one challenge through ChallengesApi on the IO
 * dispatcher and turning it into many LiveData values: texts, image URLs, action flags, goal
 * descriptions and a tint color. Setting challengeIdHash or rankingType starts a load, and every
 * successful load passes through updateChallenge, which derives and posts all displayed values
 * from a single Challenge. checkIn, join and leave are skipped while isLoading is true; each calls
 * the API or a use case, reloads on success and posts the exception to error on failure. Setting
 * inviteTeamIdHash loads a team, which together with the challenge drives canInviteTeam.
 */
package com.melvetor.stepsapp.challenges.detail

import android.app.Application
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.challenges.ChallengesApiFactory
import app.challenges2.ChallengeDaoFactory
import app.challenges3.ActivityType
import app.challenges3.Challenge
import app.challenges3.Checkpoint
import app.challenges3.JoinChallengeUseCaseImpl
import app.challenges3.LeaveChallengeUseCaseImpl
import app.challenges3.ParticipationType
import app.challenges3.ScoringMode
import app.challenges3.Team
import app.challenges3.hasActiveRegistration
import app.challenges3.isActive
import app.challenges3.isEnded
import app.challenges3.isJoined
import app.challenges3.isJoinedWithProgress
import app.challenges3.isStartedAndNotEnded
import api.signing.ApiResult
import app.util.AppVersionProviderImpl
import config.ApiConfig
import com.melvetor.shared.challenges.ChallengesApi
import com.melvetor.shared.challenges.ChallengesManager
import com.melvetor.shared.challenges.JoinChallengeUseCase
import com.melvetor.shared.challenges.LeaveChallengeUseCase
import com.melvetor.shared.challenges.UserChallengeDao
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import formatting.DistanceFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.DateFormat
import java.util.Date

/**
 * The primary constructor takes ready-made collaborators, while the two secondary constructors
 * below build them from the application singleton.
 */
class ChallengeDetailViewModel constructor(
    private val context: Application,
    private val api: ChallengesApi,
    private val joinChallengeUseCase: JoinChallengeUseCase,
    private val leaveChallengeUseCase: LeaveChallengeUseCase
) :
    AndroidViewModel(context) {

    // Public API
    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading
    private val _error = MutableLiveData<Throwable?>(null)
    val error: LiveData<Throwable?> = _error
    private val _challenge = MutableLiveData<Challenge?>()
    val challenge: LiveData<Challenge?> = _challenge
    private val _inviteTeam = MutableLiveData<Team?>()
    val inviteTeam: LiveData<Team?> = _inviteTeam
    private val _inviteTeamTitle = MutableLiveData<String?>()
    val inviteTeamTitle: LiveData<String?> = _inviteTeamTitle
    private val _headerImageUrl = MutableLiveData<String?>()
    val headerImageUrl: LiveData<String?> = _headerImageUrl
    private val _iconUrl = MutableLiveData<String?>()
    val iconUrl: LiveData<String?> = _iconUrl
    private val _creator = MutableLiveData<String?>()
    val creator: LiveData<String?> = _creator
    private val _title = MutableLiveData<String?>()
    val title: LiveData<String?> = _title
    private val _description = MutableLiveData<String?>()
    val description: LiveData<String?> = _description
    private val _canJoin = MutableLiveData<Boolean>()
    val canJoin: LiveData<Boolean> = _canJoin
    private val _canInvite = MutableLiveData<Boolean>()
    val canInvite: LiveData<Boolean> = _canInvite
    /**
     * The two sources recompute the flag whenever either the invite team or the challenge changes,
     * so it turns true only once both are present. As a MediatorLiveData, it only listens to its
     * sources while canInviteTeam has an active observer.
     */
    private val _canInviteTeam: MediatorLiveData<Boolean> by lazy {
        MediatorLiveData<Boolean>().also { liveData ->
            liveData.addSource(_inviteTeam) {
                liveData.setValue(updateCanInviteTeam())
            }
            liveData.addSource(_challenge) {
                liveData.setValue(updateCanInviteTeam())
            }
        }
    }
    val canInviteTeam: LiveData<Boolean> = _canInviteTeam
    private val _canLeave = MutableLiveData<Boolean>()
    val canLeave: LiveData<Boolean> = _canLeave
    private val _showStatusDetails = MutableLiveData<Boolean>()
    val showStatusDetails: LiveData<Boolean> = _showStatusDetails
    private val _showSuccessDetails = MutableLiveData<Boolean>()
    val showSuccessDetails: LiveData<Boolean> = _showSuccessDetails
    private val _quantityGoal = MutableLiveData<String?>()
    val quantityGoal: LiveData<String?> = _quantityGoal
    private val _timeGoal = MutableLiveData<String?>()
    val timeGoal: LiveData<String?> = _timeGoal
    private val _awardGoal = MutableLiveData<String?>()
    val awardGoal: LiveData<String?> = _awardGoal
    private val _tintColor = MutableLiveData<Int?>()
    val tintColor: LiveData<Int?> = _tintColor

    /**
     * Defaults read the current values. A loaded team and a loaded challenge with teamState null
     * give true, and a challenge that already has a teamState gives false.
     */
    private fun updateCanInviteTeam(
        team: Team? = _inviteTeam.value,
        challenge: Challenge? = _challenge.value
    ): Boolean =
        team != null && challenge != null && challenge.teamState == null

    // Data
    var challengeIdHash: String? = null
        set(value) {
            // Assigning the same id again does nothing, so repeated binding from the screen does
            // not trigger duplicate network loads.
            if (field == value) {
                return
            }
            field = value
            // A null id clears every derived value through the same path a loaded challenge takes.
            if (value == null) {
                updateChallenge(null)
            } else {
                loadChallenge(value, rankingType)
            }
        }
    var inviteTeamIdHash: String? = null
        set(value) {
            // Like the challenge id, an unchanged team id is ignored so the team is not fetched
            // again.
            if (field == value) {
                return
            }
            field = value
            if (value == null) {
                field = null
                _inviteTeam.postValue(null)
            } else {
                loadInviteTeam(value)
            }
        }
    var rankingType: ScoringMode = ScoringMode.defaultMode()
        set(value) {
            if (field == value) {
                return
            }
            // A new ranking mode reloads the current challenge with that mode; if no challenge id
            // is set, loadChallenge just toggles isLoading and returns.
            field = value
            loadChallenge(challengeIdHash, value)
        }

    // Class API
    private fun updateChallenge(challenge: Challenge?) {
        // The detail header image is preferred, and the general header image is used only when it
        // is null.
        val headerImageUrl = challenge?.detailHeaderImageUrl ?: challenge?.headerImageUrl
        val iconUrl = challenge?.iconUrl
        val creator: String?
        val title: String?
        val description: String?
        val canJoin: Boolean
        val canInvite: Boolean
        val canLeave: Boolean
        val showStatusDetails: Boolean
        val showSuccessDetails: Boolean
        val quantityGoal: String?
        val timeGoal: String?
        val awardGoal: String?
        val tintColor: Int?
        if (challenge == null) {
            creator = null
            title = null
            description = null
            canJoin = false
            canInvite = false
            canLeave = false
            showStatusDetails = false
            showSuccessDetails = false
            quantityGoal = null
            timeGoal = null
            awardGoal = null
            tintColor = null
        } else {
            val start = challenge.start
            val end = challenge.end
            val dateFormatter: DateFormat = DateFormat.getDateInstance(DateFormat.SHORT)

            // If the current ranking mode is not offered by this challenge, the first offered mode
            // is assigned, and its setter starts another load with that mode. An empty list leaves
            // the mode unchanged.
            if (challenge.getRankingTypes().contains(rankingType)) {
                // Valid
            } else {
                challenge.getRankingTypes().firstOrNull()?.let { rankingType = it }
            }
            creator = challenge.creator.name
            title = challenge.title
            description = challenge.description
            // Team challenges cannot be joined from here as an individual, even while active.
            canJoin = challenge.isActive && challenge.type != ParticipationType.TEAM
            canInvite = challenge.isJoinedWithProgress
            canLeave = challenge.isJoined
            showStatusDetails =
                challenge.hasActiveRegistration && challenge.isStartedAndNotEnded
                        && challenge.type == ParticipationType.PERSONAL || challenge.type == ParticipationType.TEAM
            showSuccessDetails = challenge.isEnded
            // For steps, floors and distance, a positive goal gives a text with the number
            // (distance is formatted by DistanceFormatter), and a goal of zero or less gives the
            // open variant. Checkpoint challenges always use one fixed text.
            quantityGoal = when (challenge.activity) {
                ActivityType.STEPS -> {
                    if (challenge.goal > 0) {
                        context.getString(R.string.challenge_goal_steps, challenge.goal)
                    } else {
                        context.getString(R.string.challenge_goal_steps_open)
                    }
                }
                ActivityType.FLOORS -> {
                    if (challenge.goal > 0) {
                        context.getString(R.string.challenge_goal_floors, challenge.goal)
                    } else {
                        context.getString(R.string.challenge_goal_floors_open)
                    }
                }
                ActivityType.CHECKPOINTS -> {
                    context.getString(R.string.challenge_goal_checkpoints)
                }
                ActivityType.DISTANCE -> {
                    if (challenge.goal > 0) {
                        context.getString(
                            R.string.challenge_goal_distance,
                            DistanceFormatter.format(
                                context,
                                challenge.goal
                            ).toText()
                        )
                    } else {
                        context.getString(R.string.challenge_goal_distance_open)
                    }
                }
            }
            // With both dates, the text shows a range; with only an end date, it reads "until
            // end"; with only a start date or with neither, it uses the open text.
            timeGoal = if (start != null && end != null) {
                context.getString(
                    R.string.challenge_goal_time, dateFormatter.format(start),
                    dateFormatter.format(end)
                )
            } else if (end != null) {
                context.getString(R.string.challenge_goal_time_until, dateFormatter.format(end))
            } else {
                context.getString(R.string.challenge_goal_time_open)
            }
            awardGoal = context.getString(R.string.challenge_goal_award)
            val color = challenge.tintColor
            // The stored color has no leading hash, so for example "FF8800" becomes "#FF8800"
            // before parsing. Color.parseColor throws IllegalArgumentException for text it cannot
            // read.
            tintColor = if (color.isNullOrEmpty()) null else Color.parseColor("#$color")
        }
        // All values are posted with postValue, because this method runs on IO threads as well as
        // on the caller's thread. The posted values reach observers later on the main thread.
        _challenge.postValue(challenge)
        _headerImageUrl.postValue(headerImageUrl)
        _iconUrl.postValue(iconUrl)
        _creator.postValue(creator)
        _title.postValue(title)
        _description.postValue(description)
        _canJoin.postValue(canJoin)
        _canInvite.postValue(canInvite)
        _canLeave.postValue(canLeave)
        _showStatusDetails.postValue(showStatusDetails)
        _showSuccessDetails.postValue(showSuccessDetails)
        _quantityGoal.postValue(quantityGoal)
        _timeGoal.postValue(timeGoal)
        _awardGoal.postValue(awardGoal)
        _tintColor.postValue(tintColor)
    }

    /**
     * Works only for a loaded challenge whose activity is CHECKPOINTS, and only when no other
     * request is in progress.
     */
    fun checkIn(checkpoint: Checkpoint) {
        val challenge = challenge.value
        if (challenge == null) {
            return
        } else if (challenge.activity !== ActivityType.CHECKPOINTS) {
            return
        }
        if (isLoading.value == true) {
            return
        }
        _isLoading.postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            val result = api.checkIn(
                challenge.idHash,
                checkpoint.idHash
            )
            _isLoading.postValue(false)
            if (result is ApiResult.Success) {
                // The checkpoint is marked locally and published at once, so the screen reflects
                // the check-in before the reload returns fresh data.
                checkpoint.checkedIn = Date()
                updateChallenge(challenge)
                loadChallenge(challenge.idHash, rankingType)
            } else if (result is ApiResult.Failure) {
                _error.postValue(result.exception)
            }
        }
    }

    fun join(teamIdHashParam: Team? = null) {
        val challenge = _challenge.value ?: return
        // An explicit team wins; otherwise the pending invite team id is used, and with neither
        // the user joins personally.
        val teamIdHash = teamIdHashParam?.idHash ?: inviteTeamIdHash
        if (isLoading.value == true) {
            return
        }
        _isLoading.postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            val result: ApiResult<*>
            if (teamIdHash == null) {
                result = joinChallengeUseCase.join(challenge)
            } else {
                result = joinChallengeUseCase.joinAsTeam(teamIdHash, challenge)
            }
            _isLoading.postValue(false)
            if (result is ApiResult.Success) {
                // Also reset joined team state
                inviteTeamIdHash = null
                // A successful join also sets the shared challenges manager as opted in.
                StepsApp.getInstance().challengesManager.setOptedIn(true)
                loadChallenge(challenge.idHash, rankingType)
            } else if (result is ApiResult.Failure) {
                _error.postValue(result.exception)
            }
        }
    }

    fun leave() {
        val challenge = challenge.value ?: return
        if (isLoading.value == true) {
            return
        }
        _isLoading.postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            var result: ApiResult<*>
            // If the user belongs through a team, the whole team leaves; otherwise only the
            // personal registration is dropped.
            val team = challenge.teamState?.team
            if (team != null) {
                result = leaveChallengeUseCase.leaveAsTeam(team.idHash, challenge)
            } else {
                result = leaveChallengeUseCase.leave(challenge)
            }
            _isLoading.postValue(false)
            if (result is ApiResult.Success) {
                // Local membership is cleared on the captured object before the reload replaces
                // it.
                challenge.userState = null
                challenge.teamState = null
                loadChallenge(challenge.idHash, rankingType)
            } else if (result is ApiResult.Failure) {
                _error.postValue(result.exception)
            }
        }
    }

    /**
     * Reloads with the current id and ranking mode, and does nothing when no id is set.
     */
    fun loadChallenge() {
        val challengeIdHash = challengeIdHash ?: return
        loadChallenge(challengeIdHash, rankingType)
    }

    /**
     * isLoading is set before the coroutine starts and is reset on every exit path below.
     */
    private fun loadChallenge(challengeIdHash: String?, rankingType: ScoringMode) {
        _isLoading.postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            if (challengeIdHash == null) {
                _isLoading.postValue(false)
                return@launch
            }
            var result = api.getChallengeDetail(
                challengeIdHash, rankingType
            )
            // A successful detail response ends the load. Only a Failure falls through to the
            // second request, and any other result just stops loading.
            if (result is ApiResult.Success) {
                updateChallenge(result.value)
                _isLoading.postValue(false)
                return@launch
            } else if (result !is ApiResult.Failure) {
                _isLoading.postValue(false)
                return@launch
            }
            // The plain challenge endpoint is the fallback. Only its failure is reported, so an
            // error from the detail request alone never reaches the error value.
            result = api.getChallenge(challengeIdHash, rankingType)
            if (result is ApiResult.Success) {
                updateChallenge(result.value)
            } else if (result is ApiResult.Failure) {
                _error.postValue(result.exception)
            }
            _isLoading.postValue(false)
        }
    }

    /**
     * Unlike loadChallenge, this does not touch isLoading, so team loading runs alongside other
     * requests.
     */
    private fun loadInviteTeam(teamIdHash: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = api.getTeam(teamIdHash)
            if (result is ApiResult.Success) {
                val team = result.value
                // The team name is posted at once. The team itself is posted through the main
                // Looper 1500 ms later, so canInviteTeam and observers of inviteTeam change only
                // after that delay.
                _inviteTeamTitle.postValue(team?.name)
                // Publish the team itself after 1.5 seconds
                Handler(Looper.getMainLooper()).postDelayed({ _inviteTeam.postValue(team) }, 1500)
            } else if (result is ApiResult.Failure) {
                _error.postValue(result.exception)
            }
        }
    }

    // Initialization
    constructor(
        context: Application,
        challengesManager: ChallengesManager,
        api: ChallengesApi,
        dao: UserChallengeDao
    ) : this(
        context,
        api, JoinChallengeUseCaseImpl(api, dao, challengesManager),
        LeaveChallengeUseCaseImpl(api, dao, challengesManager)
    ) {
    }

    /**
     * This single-Application constructor lets the standard AndroidViewModel factory create the
     * view model. It wires the app's shared manager, a new API client and a DAO from the app
     * database.
     */
    constructor(context: Application) : this(
        context,
        StepsApp.getInstance().challengesManager,
        ChallengesApiFactory.create(context, AppVersionProviderImpl(), ApiConfig()),
        ChallengeDaoFactory.createUserChallengeDao(StepsApp.getInstance().database)
    )
}
