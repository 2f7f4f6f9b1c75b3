/*
 * Turns a challenge, a team and an optional invite team hash into display state for a team detail
 * screen, published through LiveData. Changing any of those three properties reruns update(),
 * which derives the text, tint, join and leave flags, footer and member count from them and from
 * the account's push setting. When the derived member count is zero, update() calls refresh(),
 * which fetches the team by hash on an IO dispatcher and assigns it back on the main thread, so
 * the setter runs update() again. changeTosState() sends the user with a new terms flag and emits
 * the flag that ends up stored.
 */
package com.melvetor.stepsapp.challenges.team

import app.account.AccountApiFactory
import android.app.Application
import android.graphics.Color
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import config.ApiConfig
import api.signing.ApiResult
import app.util.AppVersionProviderImpl
import app.challenges.ChallengesApiFactory
import app.challenges3.Challenge
import app.challenges3.Team
import app.challenges3.hasActiveRegistration
import app.challenges3.isActive
import app.challenges3.isAvailable
import app.challenges3.isJoined
import app.challenges3.resolveMemberCount
import com.melvetor.shared.accounts.AccountApi
import com.melvetor.shared.challenges.ChallengesApi
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import coroutines.IoDispatchers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TeamChallengeTeamDetailViewModel(
    private val context: Application,
    private val api: ChallengesApi = ChallengesApiFactory.create(context, AppVersionProviderImpl(), ApiConfig()),
    private val accountApi: AccountApi = AccountApiFactory.createAccountApi(context, AppVersionProviderImpl(), ApiConfig()),
) : AndroidViewModel(context) {

    private val _showTos = MutableLiveData<Boolean>()
    val showTos: LiveData<Boolean> = _showTos

    private val _tosAccepted = MutableLiveData<Boolean>()
    val tosAccepted: LiveData<Boolean> = _tosAccepted

    private val _name = MutableLiveData<String?>()
    val name: LiveData<String?> = _name

    private val _description = MutableLiveData<String?>()
    val description: LiveData<String?> = _description

    private val _footer = MutableLiveData<String>()
    val footer: LiveData<String> = _footer

    private val _logoImageUrl = MutableLiveData<String?>()
    val logoImageUrl: LiveData<String?> = _logoImageUrl

    private val _tintColor = MutableLiveData<Int?>()
    val tintColor: LiveData<Int?> = _tintColor

    private val _infoLink = MutableLiveData<String?>()
    val infoLink: LiveData<String?> = _infoLink

    private val _canJoin = MutableLiveData<Boolean>()
    val canJoin: LiveData<Boolean> = _canJoin

    private val _canLeave = MutableLiveData<Boolean>()
    val canLeave: LiveData<Boolean> = _canLeave

    private val _memberCount = MutableLiveData<Int>()
    val memberCount: LiveData<Int> = _memberCount

    var inviteTeamIdHash: String? = null
        set(value) {
            // Each setter calls update() only when the value changes. update() runs on the main
            // thread and publishes with postValue.
            val changed = value != field
            field = value
            if (changed) {
                update()
            }
        }
    var challenge: Challenge? = null
        set(value) {
            val changed = value != field
            field = value
            if (changed) {
                update()
            }
        }
    var team: Team? = null
        set(value) {
            val changed = value != field
            field = value
            if (changed) {
                update()
            }
        }
    /**
     * This has no setter hook and is read only in update(), so it must be set before, or together
     * with, a change to inviteTeamIdHash, challenge or team to have any effect.
     */
    var fromInvitation = false

    private fun update() {
        // A null push setting counts as disabled, so showTos becomes true whenever the team can be
        // joined.
        val pushEnabled = StepsApp.getInstance().accountManager.pushEnabled ?: false
        val challengeValue = challenge

        val name = team?.name
        val description = team?.description
        val logoUrl = team?.logoUrl
        val infoLink = team?.infoLink

        // The challenge's team state decides the count when present; otherwise the team's own
        // count is used, then 0. For example, no challenge and a team with a null count give 0,
        // which later triggers refresh().
        val memberCount: Int = challengeValue?.teamState?.let {
            it.resolveMemberCount(team)
        } ?: run {
            team?.memberCount ?: 0
        }

        var tintColor: Int? = null
        var canJoin = false
        var canLeave = false
        var available = false
        var activeElseJoined = false

        if (challengeValue != null) {
            val topColor = challengeValue.tintColor
            // The stored color has no leading hash, so "FF0000" becomes "#FF0000" and parses to
            // opaque red; a null or empty value leaves the tint null.
            tintColor = if (!topColor.isNullOrEmpty()) {
                Color.parseColor("#$topColor")
            } else {
                null
            }

            val active = challenge?.isActive == true
            // A null invite hash never counts as a match, so an invitation only makes this
            // particular team available.
            available = (challenge?.isAvailable == true
                    && (inviteTeamIdHash != null && inviteTeamIdHash == team?.idHash)
                    )
            canJoin = (active || available)

            // Only the team the user has joined can be left
            canLeave = challenge?.isJoined == true
                    && team?.idHash == challengeValue.teamState?.team?.idHash

            // True when the user cannot join this team but is already registered and joined in the
            // challenge.
            activeElseJoined = canJoin.not()
                    && challenge?.hasActiveRegistration == true
                    && challenge?.isJoined == true
        }

        // Branch order matters: a joined user viewing their own team can have both canLeave and
        // activeElseJoined true, and gets the my-team text. The empty string results only when the
        // team is joinable and the screen was not opened from an invitation.
        val footer = when {
            canLeave -> {
                context.getString(R.string.challenge_team_detail_my_team)
            }
            activeElseJoined -> {
                context.getString(R.string.challenge_team_detail_other_team)
            }
            canJoin && fromInvitation -> {
                context.getString(R.string.challenge_team_detail_invited)
            }
            canJoin.not() -> {
                context.getString(R.string.challenge_team_detail_needs_invite)
            }

            else -> ""
        }

        // postValue hands values to the main thread later, and only the last value posted before
        // delivery reaches observers.
        _showTos.postValue(canJoin && pushEnabled.not())
        _name.postValue(name)
        _description.postValue(description)
        _footer.postValue(footer)
        _logoImageUrl.postValue(logoUrl)
        _infoLink.postValue(infoLink)
        _tintColor.postValue(tintColor)
        _canJoin.postValue(canJoin)
        _canLeave.postValue(canLeave)
        _memberCount.postValue(memberCount)

        // A zero count is treated as missing data. The fetched team reruns update() only if it
        // differs from the current one.
        if (memberCount == 0) {
            refresh()
        }
    }

    fun changeTosState(accepted: Boolean) {
        val accountManager = StepsApp.getInstance().accountManager
        // With no signed-in user nothing is sent and tosAccepted is not emitted.
        val currentUser = accountManager.currentUser ?: return
        val newUser = currentUser.copy(tosAgreed = accepted)

        viewModelScope.launch(IoDispatchers.dispatcher()) {
            when (val result = accountApi.updateUser(newUser)) {
                is ApiResult.Success -> {
                    // A success without a body keeps the locally built user, so the requested flag
                    // is stored and emitted.
                    val user = result.data ?: newUser
                    accountManager.currentUser = user
                    _tosAccepted.postValue(user.tosAgreed)
                }
                is ApiResult.Failure -> {
                    // On failure the previous terms state is emitted again so the UI reverts.
                    _tosAccepted.postValue(currentUser.tosAgreed)
                }
            }
        }
    }

    fun refresh() {
        // The loaded team's hash takes priority over the invite hash. With neither hash there is
        // nothing to fetch.
        val teamIdHash = team?.idHash ?: inviteTeamIdHash ?: return

        viewModelScope.launch(IoDispatchers.dispatcher()) {
            when (val result = api.getTeam(teamIdHash)) {
                is ApiResult.Success -> {
                    val team = result.data
                    if (team != null) {
                        // The assignment runs on Main so that the setter's update() runs on the
                        // main thread. A success with null data leaves the team unchanged.
                        withContext(Dispatchers.Main) {
                            this@TeamChallengeTeamDetailViewModel.team = team
                        }
                    }
                }
                is ApiResult.Failure -> {
                    // Failures are ignored
                }
            }
        }
    }
}
