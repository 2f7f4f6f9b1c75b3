package com.melvetor.stepsapp.model

/**
 * One row of the year picker: a calendar year, or R.string.history_last12months for the last 12
 * months, with its steps and their share of the best year (0..1).
 */
data class YearModel(val isChecked: Boolean, val year: Int, val steps: Int, val percent: Float)
