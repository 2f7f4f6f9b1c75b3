/*
 * Extends the generic Dao for AchievementTemplate with a suspending lookup of the templates for
 * one challenge.
 */
package com.melvetor.shared.achievements

import achievements.AchievementTemplate
import app.challenges3.Challenge
import com.melvetor.shared.database.Dao

interface AchievementTemplateDao: Dao<AchievementTemplate> {
    suspend fun getTemplates(challenge: Challenge): List<AchievementTemplate>
}
