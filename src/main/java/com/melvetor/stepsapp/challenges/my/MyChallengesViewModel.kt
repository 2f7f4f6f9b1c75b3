package com.melvetor.stepsapp.challenges.my

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import api.signing.ApiResult
import app.challenges.ChallengesApiFactory
import app.challenges2.ChallengeDaoFactory
import app.challenges3.Challenge
import app.challenges3.DefaultGetUserChallengesUseCase
import app.challenges3.ScoringMode
import app.util.AppVersionProviderImpl
import com.melvetor.shared.challenges.GetUserChallengesUseCase
import com.melvetor.stepsapp.StepsApp
import config.ApiConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The user's challenges for MyChallengesFragment, fetched from the server through
 * GetUserChallengesUseCase, which also stores them and sets the opted-in flag.
 */
class MyChallengesViewModel(
    application: Application,
    private val getUserChallengesUseCase: GetUserChallengesUseCase,
) : AndroidViewModel(application) {

    /**
     * MyChallengesFragment's factory creates the view model through this constructor by reflection.
     */
    @Suppress("unused")
    constructor(application: Application) : this(
        application,
        DefaultGetUserChallengesUseCase(
            ChallengesApiFactory.create(application, AppVersionProviderImpl(), ApiConfig()),
            ChallengeDaoFactory.createUserChallengeDao(StepsApp.getInstance().database),
            StepsApp.getInstance().challengesManager,
        ),
    )

    private val _challenges = MutableLiveData<List<Challenge>>(emptyList())
    val challenges: LiveData<List<Challenge>> = _challenges

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<Throwable?>(null)
    val error: LiveData<Throwable?> = _error

    private var nextPage: String? = null

    /**
     * True while the last response linked a further page.
     */
    val hasNextPage get() = nextPage != null

    fun loadFirstPage() {
        load()
    }

    /**
     * The use case takes no cursor and answers with the user's list from its start, so a further
     * page is had by loading the list again.
     */
    fun loadNextPage() {
        if (hasNextPage) load()
    }

    private fun load() {
        if (_isLoading.value == true) return
        _isLoading.value = true
        viewModelScope.launch(Dispatchers.IO) {
            when (val result = getUserChallengesUseCase.getUserChallenges(ScoringMode.defaultMode())) {
                is ApiResult.Success -> {
                    nextPage = result.value?.nextCursor
                    _challenges.postValue(result.value?.challenges.orEmpty())
                }
                is ApiResult.Failure -> _error.postValue(result.error)
            }
            _isLoading.postValue(false)
        }
    }
}
