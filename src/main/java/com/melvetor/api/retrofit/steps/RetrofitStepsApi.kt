/*
 * Declares a Retrofit endpoint, marked with JWTAuthorization, that posts a list of hourly step
 * records to /steps/hourly/ and returns the server's answer as an ApiResult.
 */
package com.melvetor.api.retrofit.steps

import com.melvetor.api.retrofit.base.JWTAuthorization
import api.signing.ApiResult
import retrofit2.http.Body
import retrofit2.http.POST
import app.steps.api.HourlyStepsList
import app.steps.api.RetrofitHourlySteps

internal interface RetrofitStepsApi {
    @JWTAuthorization
    @POST("/steps/hourly/")
    suspend fun createHourlySteps(
        @Body steps: List<RetrofitHourlySteps>,
    ): ApiResult<HourlyStepsList>
}
