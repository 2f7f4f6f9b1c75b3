/*
 * Holds one challenge's stored fields on top of the version and idHash kept by SchemaIdentity;
 * activity, type and theme stay plain strings that the mappers turn into enum values by constant
 * name, so they must match those names exactly.
 */
package app.challenges2

import app.database.SchemaIdentity
import java.util.Date

abstract class BaseUserChallenge(
    version: Int,
    idHash: String,
    val title: String,
    val description: String?,
    val footer: String?,
    val iconUrl: String?,
    val headerImage: String?,
    val detailHeaderImage: String?,
    val footerImage: String?,
    val successImage: String?,
    val start: Date?,
    val end: Date?,
    val goal: Int,
    val interval: Int,
    val activity: String,
    val type: String,
    val infoLink: String?,
    val isCanJoin: Boolean,
    val isRegisterTeam: Boolean,
    val isCanInvite: Boolean,
    val creator: ChallengeCreator,
    val tintColor: String?,
    val theme: String,
    val visibleFrom: Date?,
    val visibleTo: Date?
) : SchemaIdentity(version, idHash) {
    companion object
}
