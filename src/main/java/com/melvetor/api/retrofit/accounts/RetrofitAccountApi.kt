/*
 * Declares the account endpoints as suspend Retrofit calls whose results come wrapped in
 * ApiResult, and tags each call with the authorisation scheme it needs.
 */
package com.melvetor.api.retrofit.accounts

import api.signing.ApiResult
import app.account.JwtToken
import app.account.RetrofitAppInstall
import app.account.RetrofitUser
import com.melvetor.api.retrofit.base.JWTAuthorization
import com.melvetor.api.retrofit.base.SignatureAuthorization
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Installs and tokens are signed calls (no token yet); the user is reached with the install's token.
 */
interface RetrofitAccountApi {
    @SignatureAuthorization
    @POST("/installs/")
    suspend fun install(@Body install: RetrofitAppInstall): ApiResult<RetrofitAppInstall>

    /**
     * installId is placed into the path, and the same wire type is both sent and returned.
     */
    @SignatureAuthorization
    @PUT("/installs/{installId}/")
    suspend fun updateInstall(@Path("installId") installId: String, @Body install: RetrofitAppInstall): ApiResult<RetrofitAppInstall>

    @JWTAuthorization
    @PUT("/users/me/")
    suspend fun updateUser(@Body user: RetrofitUser): ApiResult<RetrofitUser>

    /**
     * The refresh is sent signed rather than with the JWT, so it does not depend on the token
     * being refreshed.
     */
    @SignatureAuthorization
    @POST("/tokens/refresh/")
    suspend fun refreshToken(@Body token: JwtToken): ApiResult<JwtToken>

    @JWTAuthorization
    @GET("/users/me/")
    suspend fun getUser(): ApiResult<RetrofitUser>
}
