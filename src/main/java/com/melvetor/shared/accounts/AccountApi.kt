package com.melvetor.shared.accounts

import accounts.AppInstall
import accounts.User
import api.signing.ApiResult

interface AccountApi {
    suspend fun getUser(): ApiResult<User>
    suspend fun updateUser(user: User): ApiResult<User>
    /**
     * register and login both return an AppInstall; login takes a code where register takes the
     * marketing opt-in.
     */
    suspend fun register(
        email: String,
        name: String,
        firstName: String,
        lastName: String,
        marketingOptIn: String
    ): ApiResult<AppInstall>

    suspend fun login(
        email: String,
        name: String,
        firstName: String,
        lastName: String,
        code: String
    ): ApiResult<AppInstall>

    suspend fun fetchToken(email: String): ApiResult<String>
}
