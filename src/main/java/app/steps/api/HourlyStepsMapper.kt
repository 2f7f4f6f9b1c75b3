/*
 * Converts hourly step records between the domain HourlySteps and the wire RetrofitHourlySteps, in
 * both directions.
 */
package app.steps.api

import app.steps.HourlySteps
import com.melvetor.api.retrofit.base.RetrofitMapper

internal class HourlyStepsMapper : RetrofitMapper<HourlySteps, RetrofitHourlySteps> {

  override fun toDomain(entity: RetrofitHourlySteps): HourlySteps {
    return HourlySteps(
      entity.steps,
      entity.calories,
      entity.distance,
      entity.duration,
      entity.timestamp
    )
  }

  override fun toRetrofit(entity: HourlySteps): RetrofitHourlySteps {
    return RetrofitHourlySteps(
      StepType.STEPS,
      entity.steps,
      entity.calories,
      entity.distance,
      entity.duration,
      0,
      entity.timestamp
    )
  }
}
