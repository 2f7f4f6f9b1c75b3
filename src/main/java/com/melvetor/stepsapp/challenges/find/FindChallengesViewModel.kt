/*
 * Pages through challenges fetched from the API for the manager's region and exposes them as
 * LiveData, filtered to entries passing isWithinDateRange whose type is not personal.
 * loadFirstPage starts the list again without a cursor, and loadNextPage passes the stored cursor
 * so each new page is appended. join and leave share the loading flag with paging and return early
 * while it reads true. After a successful call, the mutated challenge is swapped into the list by
 * idHash, and failures are posted to error.
 */
package com.melvetor.stepsapp.challenges.find

import android.app.Application
import androidx.arch.core.util.Function
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import config.ApiConfig
import api.signing.ApiResult
import app.util.AppVersionProviderImpl
import app.challenges3.Challenge
import app.challenges3.JoinChallengeUseCaseImpl
import app.challenges3.LeaveChallengeUseCaseImpl
import app.challenges3.ParticipationType
import app.challenges3.isWithinDateRange
import app.challenges.ChallengesApiFactory
import app.challenges2.ChallengeDaoFactory
import com.melvetor.shared.challenges.ChallengesApi
import com.melvetor.shared.challenges.ChallengesManager
import com.melvetor.shared.challenges.JoinChallengeUseCase
import com.melvetor.shared.challenges.LeaveChallengeUseCase
import com.melvetor.shared.challenges.UserChallengeDao
import com.melvetor.stepsapp.StepsApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FindChallengesViewModel(
    application: Application,
    private val challengesManager: ChallengesManager,
    private val api: ChallengesApi,
    private val joinChallengeUseCase: JoinChallengeUseCase,
    private val leaveChallengeUseCase: LeaveChallengeUseCase,
) : AndroidViewModel(application) {

    /**
     * Builds the dependencies from the StepsApp singleton, then delegates to the dao-taking
     * constructor, which builds the join and leave use cases from the same api, dao and manager.
     */
    @Suppress("unused")
    constructor(application: Application) : this(
        application,
        StepsApp.getInstance().challengesManager,
        ChallengesApiFactory.create(application, AppVersionProviderImpl(), ApiConfig()),
        ChallengeDaoFactory.createUserChallengeDao(
            StepsApp.getInstance().database,
        ),
    )

    constructor(
        application: Application,
        challengesManager: ChallengesManager,
        api: ChallengesApi,
        dao: UserChallengeDao,
    ) : this(
        application,
        challengesManager,
        api,
        JoinChallengeUseCaseImpl(api, dao, challengesManager),
        LeaveChallengeUseCaseImpl(api, dao, challengesManager),
    )

    /**
     * Null before the first load and again once the API returns no next cursor; hasNextPage reads
     * it.
     */
    private var nextPageCursor: String? = null

    // Exposes only challenges passing isWithinDateRange that are not personal
    private val ChallengeListMapper = Function<List<Challenge>, List<Challenge>> { challenges ->
        challenges.filter(Challenge::isWithinDateRange).filter { it.type != ParticipationType.PERSONAL }
    }

    private val _challenges = MutableLiveData<List<Challenge>>(emptyList())
    /**
     * _challenges keeps the unfiltered list, so appending pages and replace work on every item and
     * only observers see the filtered view.
     */
    val challenges: LiveData<List<Challenge>> = _challenges.map(ChallengeListMapper::apply)

    private val _isLoading = MutableLiveData<Boolean>(false)
    private val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<Throwable?>(null)
    val error: LiveData<Throwable?> = _error

    fun isLoading(): LiveData<Boolean> = isLoading

    // A null cursor loads the first page and replaces the list; otherwise the page is appended
    private fun loadPage(cursor: String? = null) {
        // The flag is set synchronously below, before the coroutine starts, so a second
        // main-thread call returns here until the request finishes.
        if (_isLoading.value == true) return

        _isLoading.value = true

        // With no region set, the request is sent with an empty string.
        val region = challengesManager.region ?: ""
        viewModelScope.launch(Dispatchers.IO) {
            when (val result = if (cursor == null) api.getChallenges(region) else api.getChallenges(region, cursor)) {
                is ApiResult.Success -> {
                    val newChallenges = result.value?.items.orEmpty()
                    // For example, a first page of 10 items with cursor "c" followed by a call
                    // with "c" that returns 5 items gives 15; a null cursor discards the old
                    // items.
                    val oldChallenges = if (cursor != null) _challenges.value.orEmpty() else emptyList()
                    nextPageCursor = result.value?.nextCursor
                    _challenges.postValue(oldChallenges + newChallenges)
                }
                is ApiResult.Failure -> {
                    _error.postValue(result.throwable)
                }
                else -> {}
            }
            // Reached after success, failure and any other result, so the flag is always cleared.
            _isLoading.postValue(false)
        }
    }

    /**
     * Keeps list order and swaps only items with the same idHash; if none match, the same items
     * are posted again.
     */
    private fun replace(challenge: Challenge) {
        _challenges.postValue(
            _challenges.value.orEmpty().map { if (it.idHash == challenge.idHash) challenge else it },
        )
    }

    fun join(challenge: Challenge) {
        if (_isLoading.value == true) return

        _isLoading.postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            // Only personal challenges are joined; any other type yields null and falls to the
            // empty branch, changing nothing.
            when (val result = when (challenge.type) {
                ParticipationType.PERSONAL -> joinChallengeUseCase.join(challenge)
                else -> null
            }) {
                is ApiResult.Success -> {
                    challenge.userState = result.value
                    replace(challenge)
                    // Uses the singleton's manager, not the challengesManager passed to the
                    // constructor.
                    StepsApp.getInstance().challengesManager.setOptedIn(true)
                }
                is ApiResult.Failure -> _error.postValue(result.throwable)
                else -> {}
            }
            _isLoading.postValue(false)
        }
    }

    fun leave(challenge: Challenge) {
        if (_isLoading.value == true) return

        _isLoading.postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            when (val result = when (challenge.type) {
                ParticipationType.PERSONAL -> leaveChallengeUseCase.leave(challenge)
                // A team leave needs the team's idHash; if teamState or its team is null, the
                // result is null and nothing changes.
                ParticipationType.TEAM -> challenge.teamState?.team?.let { team ->
                    leaveChallengeUseCase.leaveAsTeam(team.idHash, challenge)
                }
                else -> null
            }) {
                is ApiResult.Success -> {
                    // Both states are cleared so the replaced item shows the user as no longer
                    // taking part.
                    challenge.userState = null
                    challenge.teamState = null
                    replace(challenge)
                }
                is ApiResult.Failure -> _error.postValue(result.throwable)
                else -> {}
            }
            _isLoading.postValue(false)
        }
    }

    fun loadFirstPage() {
        // Clears the list at once so observers see it empty before the first page arrives.
        _challenges.postValue(emptyList())
        loadPage()
    }

    val hasNextPage get() = nextPageCursor != null

    fun loadNextPage() {
        // With a null cursor this loads the first page and replaces the list, so callers check
        // hasNextPage first.
        loadPage(nextPageCursor)
    }
}
