/*
 * Uploads hourly step records and returns the resulting records inside an ApiResult.
 */
package com.melvetor.shared.steps

import api.signing.ApiResult
import app.steps.HourlySteps

interface StepsApi {
    suspend fun createHourlySteps(steps: List<HourlySteps>): ApiResult<List<HourlySteps>>
}
