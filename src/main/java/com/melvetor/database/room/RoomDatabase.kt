/*
 * An abstract Room database base class whose three DAO accessors, one property and two functions,
 * are left abstract for a subclass to supply.
 */
package com.melvetor.database.room

import achievement.AchievementGoalBaseDao
import app.challenges2.UserChallengeDaoBase
import achievement.AchievementTemplateBaseDao

abstract class RoomDatabase : androidx.room.RoomDatabase() {
    abstract val achievementDao: UserChallengeDaoBase

    abstract fun achievementGoalDao(): AchievementGoalBaseDao

    abstract fun achievementTemplateDao(): AchievementTemplateBaseDao
}
