/*
 * Stored row for an achievement template: enum-like fields and the uuid kept as strings, plus
 * threshold, count, texts and a mutable sortOrder.
 */
package achievement

import app.database.SchemaIdentity

class AchievementTemplateEntity(
    id: Int,
    idHash: String,
    var sortOrder: Int,
    val uuid: String,
    val threshold: Float,
    val type: String,
    val usage: String,
    val period: String,
    val count: Int,
    val name: String?,
    val title: String,
    val description: String,
) : SchemaIdentity(id, idHash) {
    companion object
}
