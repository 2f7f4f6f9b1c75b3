/*
 * Holds a team screen's state as LiveData. Tint color and join eligibility are set once from the
 * challenge config at construction, while terms acceptance changes only through changeTosState.
 * That method copies the signed-in user with the new flag and sends it through AccountApi on the
 * IO dispatcher. On success it stores the returned user in the account manager.
 */
package app.team.viewmodel

import android.app.Application
import android.graphics.Color

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import app.challenges3.Challenge
import app.challenges3.isActive

import com.melvetor.shared.accounts.AccountApi
import com.melvetor.stepsapp.StepsApp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import api.signing.ApiResult

internal class TeamViewModel(
    private val context: Application,
    private val accountApi: AccountApi,
    teamConfig: Challenge?,
) : AndroidViewModel(context) {

    private val mutableTosAccepted = MutableLiveData<Boolean>()
    val tosAccepted: LiveData<Boolean> = mutableTosAccepted

    private val mutableTintColor = MutableLiveData<Int?>()
    val tintColor: LiveData<Int?> = mutableTintColor

    private val mutableCanJoin = MutableLiveData<Boolean?>()
    val canJoin: LiveData<Boolean?> = mutableCanJoin

    init {
        mutableTintColor.postValue(
            if (teamConfig?.tintColor.isNullOrEmpty()) {
                // A null or empty config color gives null. Otherwise the hex digits get a leading
                // # for Color.parseColor, so "FF8800" becomes an orange color int, and a malformed
                // string throws during construction.
                null
            } else {
                Color.parseColor("#${teamConfig?.tintColor}")
            }
        )
        // Without a config, canJoin is null rather than false.
        mutableCanJoin.postValue(teamConfig?.let { it.isActive })
    }

    fun changeTosState(value: Boolean) {
        val accountManager = StepsApp.getInstance().accountManager
        // With no signed-in user, the call returns without emitting anything.
        val currentUser = accountManager.currentUser ?: return
        val updatedUser = currentUser.copy(tosAgreed = value)

        viewModelScope.launch(Dispatchers.IO) {
            val result = accountApi.updateUser(
                user = updatedUser,
            )
            when (result) {
                is ApiResult.Success -> {
                    // A success with no body falls back to the locally built copy.
                    val accountResult = result.value ?: updatedUser
                    accountManager.currentUser = accountResult
                    mutableTosAccepted.postValue(accountResult.tosAgreed)
                }
                is ApiResult.Failure -> {
                    // On failure the previous terms state is emitted again so the UI reverts.
                    mutableTosAccepted.postValue(currentUser.tosAgreed)
                }
            }
        }
    }
}
