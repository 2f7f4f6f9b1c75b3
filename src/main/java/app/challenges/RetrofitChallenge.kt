/*
 * Gson model of one challenge as the API returns it. It holds metadata, images, schedule, goal
 * rules and permission flags, along with nested per-user, per-team, checkpoint and achievement
 * lists. Gson fills properties reflectively, so a missing key still leaves null in a property
 * Kotlin declares non-null.
 */
package app.challenges

import app.achievement.RetrofitAchievementTemplate
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * bestTeams and teamState share the RetrofitTeamState type, so ChallengeTeamMapper can convert
 * entries of either list. activity arrives as one of ChallengeActivity's numeric codes, and an
 * unrecognized code leaves that non-null field null.
 */
data class RetrofitChallenge(
    @SerializedName("id") val id: Int,
    @SerializedName("hash_id") val idHash: String,
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String?,
    @SerializedName("footer") val footer: String?,
    @SerializedName("icon_image") val iconUrl: String?,
    @SerializedName("header_image") val headerImageUrl: String?,
    @SerializedName("detail_header_image") val detailHeaderImageUrl: String?,
    @SerializedName("footer_image") val footerImageUrl: String?,
    @SerializedName("success_image") val successImageUrl: String?,
    @SerializedName("start") val start: Date?,
    @SerializedName("end") val end: Date?,
    @SerializedName("goal") val goal: Int,
    @SerializedName("interval") val interval: Int,
    @SerializedName("activity") val activity: ChallengeActivity,
    @SerializedName("type") val type: TeamType,
    @SerializedName("read_more") val infoLink: String?,
    @SerializedName("can_join") val canJoin: Boolean,
    @SerializedName("register_team") val registerTeam: Boolean,
    @SerializedName("can_invite") val canInvite: Boolean,
    @SerializedName("creator") val creator: RetrofitCreator,
    @SerializedName("result") val result: RetrofitChallengeResult?,
    @SerializedName("best_teams") val bestTeams: List<RetrofitTeamState>?,
    @SerializedName("user_state") val userState: List<RetrofitUserState>?,
    @SerializedName("team_state") val teamState: List<RetrofitTeamState>?,
    @SerializedName("checkpoints") val checkpoints: List<RetrofitCheckpoint>?,
    @SerializedName("achievements") val achievements: List<RetrofitAchievementTemplate>?,
    @SerializedName("tint_color") val tintColor: String?,
    @SerializedName("theme") val theme: ThemeEntity?,
    @SerializedName("visible_from") val visibleFrom: Date?,
    @SerializedName("visible_to") val visibleTo: Date?,
)
