package api.signing

import com.melvetor.shared.api.ApiSettings
import com.melvetor.shared.api.UserTokenProvider

/**
 * Implementation of [ApiSettings]
 *
 * @constructor
 *
 * @param userTokenProvider - user token provider
 */
class ApiSettingsImpl(private val userTokenProvider: UserTokenProvider) : ApiSettings {

    /**
     * Read on every signature; the signer uses its UTF-8 bytes as the HMAC-SHA256 key.
     */
    override val apiKey: String
        get() = "YOUR_API_KEY"
}
