/*
 * Adapts the Retrofit account endpoints to the shared AccountApi interface. Each method builds a
 * Retrofit request model and awaits the suspend endpoint. It then converts the returned payload to
 * a domain type with mapResult, using the injected mappers, which default to AppInstallMapper and
 * UserMapper.
 */
package app.account

import com.melvetor.api.retrofit.accounts.RetrofitAccountApi
import com.melvetor.api.retrofit.base.RetrofitMapper
import com.melvetor.shared.accounts.AccountApi
import api.signing.ApiResult
import api.signing.mapResult

class AccountApiImpl(
    private val api: RetrofitAccountApi,
    private val appInstallMapper : RetrofitMapper<model.AppInstall, RetrofitAppInstall> = AppInstallMapper(),
    private val userMapper : RetrofitMapper<model.User, RetrofitUser> = UserMapper()
) : AccountApi {
    override suspend fun login(
        installId: String?,
        pushToken: String?,
        appVersion: String?,
        brand: String?,
        osVersion: String?
    ): ApiResult<model.AppInstall> {
        // Login posts a new install record, so installId may be null here, unlike in register.
        val result = api.install(
            RetrofitAppInstall(
               installId = installId,
               pushToken = pushToken,
               appVersion = appVersion,
               brand = brand,
               osVersion = osVersion,
            )
        )
        return result.mapResult { appInstallMapper.toDomain(it) }
    }

    override suspend fun register(
        installId: String,
        pushToken: String?,
        appVersion: String?,
        brand: String?,
        osVersion: String?
    ): ApiResult<model.AppInstall> {
        // Register passes installId twice: as the first argument, which names the install to
        // update, and inside the body.
        val result = api.updateInstall(
            installId,
            RetrofitAppInstall(
                installId = installId,
                pushToken = pushToken,
                appVersion = appVersion,
                brand = brand,
                osVersion = osVersion,
            )
        )
        return result.mapResult { appInstallMapper.toDomain(it) }
    }

    override suspend fun updateUser(user: model.User): ApiResult<model.User> {
        // The domain user is mapped to its Retrofit form for the request, and the response is
        // mapped back.
        val result = api.updateUser(userMapper.toRetrofit(user))
        return result.mapResult { userMapper.toDomain(it) }
    }

    override suspend fun fetchToken(refreshToken: String): ApiResult<String> {
        // The refresh token is sent wrapped in a JwtToken, and the token field of the response
        // becomes the result string.
        val result = api.refreshToken(JwtToken(token = refreshToken))
        return result.mapResult(JwtToken::token)
    }

    override suspend fun getUser(): ApiResult<model.User> {
        val result = api.getUser()
        return result.mapResult { userMapper.toDomain(it) }
    }

}
