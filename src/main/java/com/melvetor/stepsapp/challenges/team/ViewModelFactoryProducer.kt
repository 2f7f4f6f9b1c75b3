/*
 * Supplies the factory for the team detail view model. Each create call builds new challenges and
 * account API clients from the application instance, a new version provider and a default
 * ApiConfig. It then hands them, with the application, to the requested class's constructor by
 * reflection.
 */
package com.melvetor.stepsapp.challenges.team

import app.account.AccountApiFactory
import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import config.ApiConfig
import app.challenges.ChallengesApiFactory
import com.melvetor.shared.accounts.AccountApi
import com.melvetor.shared.challenges.ChallengesApi
import com.melvetor.stepsapp.StepsApp
import app.util.AppVersionProviderImpl

internal object ViewModelFactoryProducer : () -> ViewModelProvider.Factory {

  private class ViewModelFactory : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
      val application = StepsApp.getInstance()
      val appVersionProvider = AppVersionProviderImpl()

      val apiConfig = ApiConfig()

      // The class must have a public constructor taking Application, ChallengesApi and AccountApi
      // in that order; otherwise getConstructor throws NoSuchMethodException.
      return modelClass.getConstructor(
        Application::class.java,
        ChallengesApi::class.java,
        AccountApi::class.java
      ).newInstance(
        application,
        ChallengesApiFactory.create(application, appVersionProvider, apiConfig),
        AccountApiFactory.createAccountApi(application, appVersionProvider, apiConfig),
      )
    }
  }

  /**
   * Returns a new factory each time viewModels asks for one.
   */
  override fun invoke(): ViewModelProvider.Factory = ViewModelFactory()
}
