/*
 * Builds a ready StepsApi by passing settings, headers and request signing into an ApiClient. It
 * then creates the Retrofit steps service from that client and wraps the service in
 * RetrofitStepsRepository with a HourlyStepsMapper.
 */
package app.steps.api

import android.content.Context
import api.signing.ApiRequestSigner
import api.signing.ApiSettingsFactory
import app.api.ApiClient
import app.api.AppHeaderProvider
import com.melvetor.api.retrofit.steps.RetrofitStepsApi
import com.melvetor.shared.api.ApiSettings
import com.melvetor.shared.api.ApiSignatureGenerator
import com.melvetor.shared.api.DefaultHttpHeaderProvider
import com.melvetor.shared.api.UserTokenProvider
import com.melvetor.shared.steps.StepsApi
import com.melvetor.shared.util.AppVersionProvider

internal object StepsApiFactory {

  /**
   * Defaults are evaluated in parameter order, so the default signer is built from whatever
   * settings value is in effect, whether passed in or defaulted.
   */
  fun createStepsApi(
    context: Context,
    appVersionProvider: AppVersionProvider,
    userTokenProvider: UserTokenProvider,
    settings: ApiSettings = ApiSettingsFactory.createApiSettings(userTokenProvider),
    defaultHttpHeaderProvider: DefaultHttpHeaderProvider = AppHeaderProvider(appVersionProvider),
    signatureGenerator: ApiSignatureGenerator = ApiRequestSigner(settings)
  ): StepsApi {
    // A new ApiClient is constructed on every call, so no two returned StepsApi instances share a
    // client.
    val retrofitApi = ApiClient(context, settings, defaultHttpHeaderProvider, signatureGenerator, userTokenProvider).createService(RetrofitStepsApi::class.java)
    return RetrofitStepsRepository(api = retrofitApi, mapper = HourlyStepsMapper())
  }

}
