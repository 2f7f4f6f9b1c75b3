/*
 * Builds TeamViewModel for ViewModelProvider from the application, account API and optional
 * challenge config given to this factory.
 */
package app.team.viewmodel

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import app.challenges3.Challenge

import com.melvetor.shared.accounts.AccountApi

internal class TeamViewModelFactory(
    private val context: Application,
    private val accountApi: AccountApi,
    private val teamConfig: Challenge?,
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The cast is unchecked: whatever modelClass is requested, a TeamViewModel is returned.
        @Suppress("UNCHECKED_CAST")
        return TeamViewModel(
            context = context,
            accountApi = accountApi,
            teamConfig = teamConfig,
        ) as T
    }
}
