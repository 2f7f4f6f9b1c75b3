package com.melvetor.stepsapp.challenges

import achievements.AchievementRankingPeriod
import app.challenges3.ScoringMode

/**
 * Called when the ranking scoring mode changes or when the ranking period changes; the period may
 * be null.
 */
interface OnRankingChangedListener {
    fun onRankingTypeChanged(rankingType: ScoringMode)
    fun onPeriodChanged(period: AchievementRankingPeriod?)
}
