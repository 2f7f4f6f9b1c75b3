/*
 * Holds one team challenge and pages through either its team ranking or its achievement list,
 * publishing the challenge, the item list, a loading flag and the last error as LiveData. Setting
 * challengeIdHash calls reload, which fetches the challenge detail (falling back to the older
 * challenge endpoint on failure), then updateChallenge starts the first page. A non-null
 * rankingPeriod selects achievement pages; otherwise ranking pages are loaded. _isLoading also
 * serves as a guard, so a page request, join or leave started while another load runs is dropped.
 * nextPageCursor carries paging state from one page to the next.
 */
package com.melvetor.stepsapp.challenges.team

import android.app.Application
import achievements.AchievementRankingPeriod
import api.signing.ApiResult
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.challenges.ChallengesApiFactory
import app.challenges2.ChallengeDaoFactory
import app.challenges3.Challenge
import app.challenges3.JoinChallengeUseCaseImpl
import app.challenges3.LeaveChallengeUseCaseImpl
import app.challenges3.ScoringMode
import app.challenges3.Team
import app.util.AppVersionProviderImpl
import config.ApiConfig
import com.melvetor.shared.challenges.ChallengesApi
import com.melvetor.shared.challenges.ChallengesManager
import com.melvetor.shared.challenges.JoinChallengeUseCase
import com.melvetor.shared.challenges.LeaveChallengeUseCase
import com.melvetor.shared.challenges.UserChallengeDao
import com.melvetor.stepsapp.StepsApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ranking.ChallengeItem

class TeamChallengeTeamsViewModel(
    application: Application,
    private val api: ChallengesApi,
    private val joinChallengeUseCase: JoinChallengeUseCase,
    private val leaveChallengeUseCase: LeaveChallengeUseCase,
) : AndroidViewModel(application) {

    /**
     * Builds the join and leave use cases over the same api, dao and challengesManager.
     */
    constructor(
        application: Application,
        challengesManager: ChallengesManager,
        api: ChallengesApi,
        dao: UserChallengeDao,
    ) : this(
        application,
        api,
        JoinChallengeUseCaseImpl(
            api,
            dao,
            challengesManager
        ),
        LeaveChallengeUseCaseImpl(
            api,
            dao,
            challengesManager
        ),
    )

    /**
     * Takes only an Application, so the default AndroidViewModel factory can create it;
     * dependencies come from the StepsApp singleton.
     */
    constructor(application: Application) : this(
        application,
        StepsApp.getInstance().challengesManager,
        ChallengesApiFactory.create(
            application,
            AppVersionProviderImpl(),
            ApiConfig()
        ),
        ChallengeDaoFactory.createUserChallengeDao(
            StepsApp.getInstance().database
        ),
    )

    var rankingPeriod: AchievementRankingPeriod? = null
        set(value) {
            // Clears the list and cursor only when the period really changes; no page is requested
            // here, so a caller must call loadFirstPage afterwards.
            if (field == value) return
            field = value
            resetItems()
        }
        get() = field
    var rankingType: ScoringMode = ScoringMode.defaultMode()
        set(value) {
            // Same as rankingPeriod: a change only clears items and cursor.
            if (field == value) return
            field = value
            resetItems()
        }
        get() = field

    private val _challenge = MutableLiveData<Challenge?>()
    val challenge: LiveData<Challenge?> get() = _challenge

    /**
     * Backing field, so updateChallenge can store the id without going through the setter and
     * triggering a second reload.
     */
    private var _challengeIdHash: String? = null
    private val _items = MutableLiveData<List<ChallengeItem>>(listOf())
    val items: LiveData<List<ChallengeItem>> get() = _items

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> get() = _isLoading

    private val _error = MutableLiveData<Throwable?>(null)
    val error: LiveData<Throwable?> get() = _error

    /**
     * Cursor from the last page; null before any page and after the last one.
     */
    private var nextPageCursor: String? = null

    /**
     * Set from outside; cleared here only after a successful join.
     */
    var inviteTeamIdHash: String? = null

    var challengeIdHash: String?
        get() = _challengeIdHash
        set(value) {
            // Assigning the same id again does not refetch.
            if (_challengeIdHash == value) return
            _challengeIdHash = value
            reload()
        }

    val hasNextPage: Boolean
        get() = nextPageCursor != null

    /**
     * Loading is set true here and ends false either on success or on a failure of the fallback
     * request.
     */
    private fun loadChallenge(challengeIdHash: String) {
        _isLoading.postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            val response = api.getChallengeDetail(challengeIdHash, rankingType)
            if (response is ApiResult.Success) {
                withContext(Dispatchers.Main) {
                    // Loading is cleared before updateChallenge, because the page loads it starts
                    // return early while _isLoading is true.
                    _isLoading.value = false
                    updateChallenge(response.data)
                }
                return@launch
            }

            // Only a Failure from the detail endpoint leads to the fallback request.
            if (response !is ApiResult.Failure) return@launch

            val legacyResponse = api.getChallenge(challengeIdHash, rankingType)
            if (legacyResponse is ApiResult.Success) {
                withContext(Dispatchers.Main) {
                    _isLoading.value = false
                    updateChallenge(legacyResponse.data)
                }
            } else if (legacyResponse is ApiResult.Failure) {
                _error.postValue(legacyResponse.error)
                _isLoading.postValue(false)
            }
        }
    }

    /**
     * Reloads challenge with [challengeIdHash] if set, otherwise updates teams with null-value
     */
    fun reload() {
        if (challengeIdHash == null) {
            // With no id, the list is emptied while the held challenge stays as it is.
            updateChallenge(null)
        } else {
            loadChallenge(challengeIdHash!!)
        }
    }

    /**
     * Notify live data subscribers of new value
     */
    fun updateChallenge(challenge: Challenge?) {
        if (challenge != null) {
            // Writes the backing field directly, so the id setter does not call reload again.
            _challengeIdHash = challenge.idHash
            _challenge.postValue(challenge)
            loadFirstPage(challenge)
        } else {
            _items.postValue(listOf())
        }
    }

    /**
     * Load the first page. Existing items are deleted and request starts from page 1.
     *
     * Rerun except when already loading.
     */
    fun loadFirstPage() {
        // Uses the challenge already held; if there is none, the list is only cleared.
        loadFirstPage(challenge.value)
    }

    private fun loadFirstPage(
        challenge: Challenge?,
    ) {
        // The period is read once to choose achievements or rankings for this load.
        val period = rankingPeriod
        // When the challenge is null, the current id is kept; an equal id makes the setter return
        // without reloading.
        challengeIdHash = challenge?.idHash ?: challengeIdHash
        resetItems()

        if (challenge != null) {
            if (period != null) {
                loadAchievementsPage(challenge = challenge)
            } else {
                loadRankingsPage(challenge = challenge)
            }
        }
    }

    private fun resetItems() {
        nextPageCursor = null
        _items.postValue(listOf())
    }

    /**
     * Join as [team].
     *
     * On success the challenge is reloaded.
     */
    fun join(team: Team) {
        val challenge = challenge.value ?: return
        // Ignored while any load is running, so a join cannot overlap a page or challenge request.
        if (_isLoading.value == true) return

        _isLoading.postValue(true)

        viewModelScope.launch(Dispatchers.IO) {
            val result = joinChallengeUseCase.joinAsTeam(
                teamId = team.idHash,
                challenge = challenge
            )
            // Loading ends before loadChallenge, which sets it again for the refetch.
            _isLoading.postValue(false)
            when (result) {
                is ApiResult.Failure -> {
                    _error.postValue(result.error)
                }
                is ApiResult.Success -> {
                    inviteTeamIdHash = null
                    // Marks the user as opted in on the shared manager after a successful join.
                    StepsApp.getInstance().challengesManager.setOptedIn(true)
                    loadChallenge(challenge.idHash)
                }
            }
        }
    }

    /**
     * Leave team
     *
     * Updates challenge's user- and teamStates to null
     */
    fun leave() {
        val challenge = challenge.value ?: return
        // Needs a team in teamState; without one nothing happens.
        val teamId = challenge.teamState?.team?.idHash ?: return
        if (_isLoading.value == true) return
        _isLoading.postValue(true)

        viewModelScope.launch(Dispatchers.IO) {
            val result = leaveChallengeUseCase.leaveAsTeam(teamId, challenge)
            _isLoading.postValue(false)

            when (result) {
                is ApiResult.Failure -> {
                    _error.postValue(result.error)
                }
                is ApiResult.Success -> {
                    // Clears the states on the held Challenge object before the refetch replaces
                    // it.
                    challenge.userState = null
                    challenge.teamState = null
                    loadChallenge(challenge.idHash)
                }
            }
        }
    }

    /**
     * Shows a loaded page and ends loading in one step on the main thread: a first-page load in
     * between would clear the page and be skipped as still loading.
     */
    private suspend fun finishLoading(newItems: List<ChallengeItem>?) = withContext(Dispatchers.Main) {
        // A null list means the request failed, so the shown items stay as they were.
        newItems?.let { _items.value = it }
        _isLoading.value = false
    }

    private fun loadRankingsPage(challenge: Challenge, cursor: String? = null) {
        // Reads and sets the LiveData value synchronously, so this must run on the main thread; a
        // request made while loading is dropped, not queued.
        if (_isLoading.value == true) return
        _isLoading.value = true

        viewModelScope.launch(Dispatchers.IO) {
            // A null cursor requests the first ranking page; otherwise the cursor continues from
            // the last page.
            val apiResult = if (cursor == null) {
                api.getChallengeRanking(challenge.idHash, rankingType)
            } else {
                api.getRanking(challenge.idHash, cursor, rankingType)
            }

            var newItems: List<ChallengeItem>? = null
            when (apiResult) {
                is ApiResult.Failure -> {
                    _error.postValue(apiResult.error)
                }
                is ApiResult.Success -> {
                    val pagedRankings = apiResult.data
                    // A null or empty cursor starts from an empty list, so a first page replaces
                    // the items instead of appending to them.
                    val itemsUntilNow = if (cursor.isNullOrEmpty()) listOf() else _items.value
                        ?: listOf()
                    val rankingItems = pagedRankings?.items ?: listOf()

                    val items = ChallengeItem.fromRankings(
                        items = rankingItems,
                        challenge = challenge,
                        rankingType = rankingType,
                        false,
                        offset = itemsUntilNow.lastOrNull()?.rank ?: 0
                    )

                    // A null cursor here ends paging, and hasNextPage turns false.
                    nextPageCursor = pagedRankings?.nextCursor
                    newItems = itemsUntilNow + items
                }
            }

            finishLoading(newItems)
        }
    }

    private fun loadAchievementsPage(challenge: Challenge, cursor: String? = null) {
        // Without a period there is no achievement list to load.
        val period = rankingPeriod ?: return
        if (_isLoading.value == true) return

        _isLoading.value = true
        viewModelScope.launch(Dispatchers.IO) {
            // Past periods use the ranking type and period; the current period is queried by its
            // template id only.
            val apiResult = if (!period.isCurrent) {
                loadPastAchievementsPage(challenge.idHash, period, cursor)
            } else {
                loadCurrentAchievementsPage(challenge.idHash, period, cursor)
            }

            var newItems: List<ChallengeItem>? = null
            if (apiResult is ApiResult.Success) {
                // New achievements are always appended to whatever the list holds at this point.
                val existingItems = _items.value ?: listOf()
                val pagedAchievements = apiResult.data
                val achievementsUntilNow = pagedAchievements?.items ?: listOf()
                // If no challenge is held, newItems stays null, so the list is unchanged while
                // loading still ends.
                _challenge.value?.let {
                    val challenges = ChallengeItem.fromAchievements(
                        items = achievementsUntilNow,
                        challenge = it,
                        offset = existingItems.lastOrNull()?.rank ?: 0
                    )

                    nextPageCursor = pagedAchievements?.nextCursor
                    newItems = existingItems + challenges
                }
            } else if (apiResult is ApiResult.Failure) {
                _error.postValue(apiResult.error)
            }

            finishLoading(newItems)
        }
    }

    private suspend fun loadCurrentAchievementsPage(
        challengeIdHash: String,
        rankingPeriod: AchievementRankingPeriod,
        nextPageCursor: String? = null
    ) = if (nextPageCursor != null) {
        // With a cursor, the cursor is passed as the third argument to continue the current
        // period's list.
        api.getCurrentAchievements(
            challengeIdHash,
            rankingPeriod.templateIdHash,
            nextPageCursor
        )
    } else {
        api.getCurrentAchievements(
            challengeIdHash,
            rankingPeriod.templateIdHash,
        )
    }

    private suspend fun loadPastAchievementsPage(
        challengeIdHash: String,
        rankingPeriod: AchievementRankingPeriod,
        nextPageCursor: String? = null
    ) = if (nextPageCursor != null) {
        // Past periods continue through updateAchievements with the cursor, or start with
        // getAchievements.
        api.updateAchievements(
            challengeIdHash,
            nextPageCursor,
            rankingType,
            rankingPeriod
        )
    } else {
        api.getAchievements(
            challengeIdHash,
            rankingType,
            rankingPeriod
        )
    }

    /**
     * Loads more items using next page cursor from the previous result. (So [reload] must have been called first!)
     */
    fun loadNextPage() {
        // Callers check hasNextPage first; with a null cursor the rankings branch requests page
        // one again and replaces the list.
        val period = rankingPeriod
        challenge.value?.let { challenge ->
            if (period != null) {
                loadAchievementsPage(challenge = challenge, cursor = nextPageCursor)
            } else {
                loadRankingsPage(challenge = challenge, cursor = nextPageCursor)
            }
        }
    }
}
