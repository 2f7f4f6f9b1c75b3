/*
 * Concrete challenge model that forwards every constructor argument unchanged to
 * BaseUserChallenge, so it carries the same fields plus the SchemaIdentity version and idHash.
 */
package app.challenges2

import java.util.Date

/**
 * Url-suffixed parameters land in the base's headerImage, detailHeaderImage, footerImage and
 * successImage; the super call is positional, so its order must match the base constructor.
 */
class UserChallenge(
    version: Int,
    idHash: String,
    title: String,
    description: String?,
    footer: String?,
    iconUrl: String?,
    headerImageUrl: String?,
    detailHeaderImageUrl: String?,
    footerImageUrl: String?,
    successImageUrl: String?,
    start: Date?,
    end: Date?,
    goal: Int,
    interval: Int,
    activity: String,
    type: String,
    infoLink: String?,
    isCanJoin: Boolean,
    isRegisterTeam: Boolean,
    isCanInvite: Boolean,
    creator: ChallengeCreator,
    tintColor: String?,
    theme: String,
    visibleFrom: Date?,
    visibleTo: Date?
) : BaseUserChallenge(
    version,
    idHash,
    title,
    description,
    footer,
    iconUrl,
    headerImageUrl,
    detailHeaderImageUrl,
    footerImageUrl,
    successImageUrl,
    start,
    end,
    goal,
    interval,
    activity,
    type,
    infoLink,
    isCanJoin,
    isRegisterTeam,
    isCanInvite,
    creator,
    tintColor,
    theme,
    visibleFrom,
    visibleTo
) {
    companion object
}
