/*
 * Concrete ArrayList subclass that gives a list of RetrofitHourlySteps its own named type.
 */
package app.steps.api

internal class HourlyStepsList : ArrayList<RetrofitHourlySteps>()
