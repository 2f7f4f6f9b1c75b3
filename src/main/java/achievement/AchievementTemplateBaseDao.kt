/*
 * Raw DAO for the challenge_achievementtemplates table, adding a template query by challenge id.
 */
package achievement

import app.database.dao.RawDao

abstract class AchievementTemplateBaseDao : RawDao<AchievementTemplateEntity>() {
    override val tableName: String = "challenge_achievementtemplates"

    abstract suspend fun findTemplates(challengeId: Int): List<AchievementTemplateEntity>
}
