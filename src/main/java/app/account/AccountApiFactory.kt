/*
 * Builds an AccountApi by creating a Retrofit account service through ApiClient and wrapping it in
 * AccountApiImpl. Settings, default headers and the request signer can be injected, or left to
 * defaults built from the given providers.
 */
package app.account

import android.content.Context
import api.signing.ApiRequestSigner
import api.signing.ApiSettingsFactory
import app.api.ApiClient
import app.api.AppHeaderProvider
import com.melvetor.api.retrofit.accounts.RetrofitAccountApi
import com.melvetor.shared.accounts.AccountApi
import com.melvetor.shared.api.ApiSettings
import com.melvetor.shared.api.ApiSignatureGenerator
import com.melvetor.shared.api.DefaultHttpHeaderProvider
import com.melvetor.shared.api.UserTokenProvider
import com.melvetor.shared.util.AppVersionProvider

object AccountApiFactory {
    /**
     * Defaults are evaluated left to right, so the default signer uses whichever settings is in
     * effect, whether passed in or defaulted.
     */
    fun createAccountApi(
        context: Context,
        appVersionProvider : AppVersionProvider,
        userTokenProvider: UserTokenProvider,
        settings : ApiSettings = ApiSettingsFactory.createApiSettings(userTokenProvider),
        defaultHttpHeaderProvider : DefaultHttpHeaderProvider = AppHeaderProvider(appVersionProvider),
        signatureGenerator: ApiSignatureGenerator = ApiRequestSigner(settings)
    ) : AccountApi {
        val accountApi = ApiClient(context, settings, defaultHttpHeaderProvider, signatureGenerator, userTokenProvider).createService (
            RetrofitAccountApi::class.java
        )
        return AccountApiImpl(accountApi)
    }
}
