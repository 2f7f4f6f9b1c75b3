/*
 * Builds the shared ApiSettings from a token provider by wrapping it in ApiSettingsImpl.
 */
package api.signing

import com.melvetor.shared.api.ApiSettings
import com.melvetor.shared.api.UserTokenProvider

object ApiSettingsFactory {
    fun createApiSettings(userTokenProvider: UserTokenProvider): ApiSettings = ApiSettingsImpl(userTokenProvider)
}
