package com.melvetor.shared.accounts

import accounts.AppInstall
import accounts.User
import api.signing.ApiResult

interface AccountApi {
    suspend fun getUser(): ApiResult<User>
    suspend fun updateUser(user: User): ApiResult<User>
    /**
     * register and login both return an AppInstall; login may go without an install id, register
     * updates the known install.
     */
    suspend fun register(
        installId: String,
        pushToken: String?,
        appVersion: String?,
        brand: String?,
        osVersion: String?
    ): ApiResult<AppInstall>

    suspend fun login(
        installId: String?,
        pushToken: String?,
        appVersion: String?,
        brand: String?,
        osVersion: String?
    ): ApiResult<AppInstall>

    suspend fun fetchToken(refreshToken: String): ApiResult<String>
}
