/*
 * Stored row for an achievement goal: the goal as a string, a start date and an optional end date,
 * progress, optional texts and mutable parent links.
 */
package achievement

import app.database.SchemaIdentity
import java.util.Date

class AchievementGoalEntity(
    id: Int,
    idHash: String,
    val goal: String,
    val start: Date,
    val end: Date?,
    val progress: Float,
    val title: String?,
    val description: String?,
    val label: String?,
    var parent: Int,
    var parentHash: Int
) : SchemaIdentity(id, idHash) {
    companion object
}
