/*
 * Implements StepsApi over the Retrofit service: domain records are mapped to wire records, sent
 * in one call, and the returned records are mapped back.
 */
package app.steps.api

import api.signing.ApiResult
import api.signing.map
import app.steps.HourlySteps
import com.melvetor.api.retrofit.base.RetrofitMapper
import com.melvetor.api.retrofit.steps.RetrofitStepsApi
import com.melvetor.shared.steps.StepsApi

internal class RetrofitStepsRepository(
  private val api: RetrofitStepsApi,
  private val mapper: RetrofitMapper<HourlySteps, RetrofitHourlySteps>
) : StepsApi {

  override suspend fun createHourlySteps(list: List<HourlySteps>): ApiResult<List<HourlySteps>> {
    val mappedList = list.map { hourlySteps -> mapper.toRetrofit(hourlySteps) }
    val result = api.createHourlySteps(mappedList)

    return result.map { hourlySteps -> hourlySteps.map { retrofitSteps: RetrofitHourlySteps -> mapper.toDomain(retrofitSteps) } }
  }

}
