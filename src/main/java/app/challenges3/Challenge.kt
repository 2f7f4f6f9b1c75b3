/*
 * Holds one challenge's settings and state, answers lookups over its achievement templates, and
 * makes it Parcelable. findAchievement and getRankingTypes convert between ScoringMode and the
 * templates' type in opposite directions, while getResultsOn and firstResultOn collect
 * date-dependent goals. writeToParcel lays fields out in a fixed sequence that
 * ChallengeCreator.createFromParcel reads back in the same order. Nullable nested objects and
 * lists are preceded by a 1/0 presence flag, lists also by their size, and enums travel as their
 * names.
 */
package app.challenges3

import android.os.Parcel
import android.os.Parcelable
import achievements.AchievementGoal
import achievements.AchievementTemplate
import achievements.fromScoreType
import achievements.toScoreType
import java.util.ArrayList
import java.util.Date

data class Challenge(
    val id: Int,
    val idHash: String,
    val title: String,
    val description: String?,
    val footer: String?,
    val iconUrl: String?,
    val headerImageUrl: String?,
    val detailHeaderImageUrl: String?,
    val footerImageUrl: String?,
    val successImageUrl: String?,
    val start: Date?,
    val end: Date?,
    val goal: Int,
    val interval: Int,
    val activity: ActivityType,
    val type: ParticipationType,
    val infoLink: String?,
    val canJoin: Boolean,
    val registerTeam: Boolean,
    val canInvite: Boolean,
    val creator: CreatorInfo,
    val result: ChallengeResult?,
    var bestTeams: List<ChallengeDetail>?,
    var userState: ChallengeDay?,
    var teamState: ChallengeDetail?,
    val checkpoints: List<Checkpoint>?,
    val achievements: List<AchievementTemplate>?,
    val tintColor: String?,
    val theme: AppTheme,
    val visibleFrom: Date?,
    val visibleTo: Date?,
) : Parcelable {

    /**
     * Returns [AchievementTemplate] for given rankingType or null if there is no matching achievement.
     */
    fun findAchievement(rankingType: ScoringMode): AchievementTemplate? {
        // The ranking type is converted into the templates' type so it can be compared with each
        // template; the first match in list order wins, and a null list gives null.
        val achievementType = rankingType.fromScoreType()
        return achievements?.firstOrNull { it.type == achievementType }
    }

    /**
     * Returns all [AchievementGoal] applicable for given date.
     */
    fun getResultsOn(date: Date): List<AchievementGoal>? {
        // Templates whose getGoalsForDate returns null are dropped and the rest are concatenated
        // in template order. Null comes back only when achievements itself is null; an empty list
        // gives an empty result.
        return achievements?.mapNotNull { it.getGoalsForDate(date) }?.flatten()
    }

    /**
     * Returns first [AchievementGoal] applicable for given date [date] or null if there is no matching goal.
     */
    fun firstResultOn(date: Date = Date()): AchievementGoal? {
        // Defaults to the current time. Gives null both when there are no achievements and when no
        // template has a goal on that date.
        return getResultsOn(date)?.firstOrNull()
    }

    /**
     * Return a list of available rankings as scoring modes.
     */
    fun getRankingTypes(): List<ScoringMode> {
        // With no templates, null or empty, every ScoringMode is offered. Otherwise only the modes
        // derived from the templates are returned, in template order and with duplicates kept.
        if (achievements.isNullOrEmpty()) {
            return ScoringMode.values().toList()
        }
        return achievements.map { it.type.toScoreType() }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order is the parcel format. createFromParcel reads in exactly this sequence, so
     * adding, removing or reordering a field means changing both methods together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(idHash)
        out.writeString(title)
        out.writeString(description)
        out.writeString(footer)
        out.writeString(iconUrl)
        out.writeString(headerImageUrl)
        out.writeString(detailHeaderImageUrl)
        out.writeString(footerImageUrl)
        out.writeString(successImageUrl)
        // Dates go through writeSerializable, which accepts null; the reader casts the result back
        // to Date?.
        out.writeSerializable(start)
        out.writeSerializable(end)
        out.writeInt(goal)
        out.writeInt(interval)
        // Enums are stored by constant name, and the reader uses valueOf. Renaming a constant
        // makes unparcelling an older name throw IllegalArgumentException.
        out.writeString(activity.name)
        out.writeString(type.name)
        out.writeString(infoLink)
        // Booleans are written as 1 or 0 and read back as != 0.
        out.writeInt(if (canJoin) 1 else 0)
        out.writeInt(if (registerTeam) 1 else 0)
        out.writeInt(if (canInvite) 1 else 0)
        // creator is non-null, so it is written without a presence flag and read straight through
        // CreatorInfo.CREATOR.
        creator.writeToParcel(out, flags)

        // A present object is written as 1 followed by its fields, and a null one as a lone 0; the
        // reader checks the flag before creating the object.
        result?.run {
            out.writeInt(1)
            result.writeToParcel(out, flags)
        } ?: out.writeInt(0)

        // A list is written as flag, size, then its elements. For example, two teams give 1, 2,
        // team, team, while null gives only 0.
        bestTeams?.run {
            out.writeInt(1)
            out.writeInt(bestTeams!!.size)
            for (r in bestTeams!!) {
                r.writeToParcel(out, flags)
            }
        } ?: out.writeInt(0)

        userState?.run {
            out.writeInt(1)
            userState!!.writeToParcel(out, flags)
        } ?: out.writeInt(0)

        teamState?.run {
            out.writeInt(1)
            teamState!!.writeToParcel(out, flags)
        } ?: out.writeInt(0)

        checkpoints?.run {
            out.writeInt(1)
            out.writeInt(checkpoints!!.size)
            for (i in checkpoints!!) {
                i.writeToParcel(out, flags)
            }
        } ?: out.writeInt(0)

        achievements?.run {
            out.writeInt(1)
            out.writeInt(achievements!!.size)
            for (d in achievements!!) {
                d.writeToParcel(out, flags)
            }
        } ?: out.writeInt(0)

        out.writeString(tintColor)
        out.writeString(theme.name)
        out.writeSerializable(visibleFrom)
        out.writeSerializable(visibleTo)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Challenge> = ChallengeCreator()
    }

    class ChallengeCreator : Parcelable.Creator<Challenge> {
        override fun createFromParcel(p: Parcel): Challenge {
            // Arguments are evaluated in the order written, which matches the write sequence.
            // idHash, title and the enum names are asserted non-null, so a null there throws.
            return Challenge(
                id = p.readInt(),
                idHash = p.readString()!!,
                title = p.readString()!!,
                description = p.readString(),
                footer = p.readString(),
                iconUrl = p.readString(),
                headerImageUrl = p.readString(),
                detailHeaderImageUrl = p.readString(),
                footerImageUrl = p.readString(),
                successImageUrl = p.readString(),
                start = p.readSerializable() as Date?,
                end = p.readSerializable() as Date?,
                goal = p.readInt(),
                interval = p.readInt(),
                activity = ActivityType.valueOf(p.readString()!!),
                type = ParticipationType.valueOf(p.readString()!!),
                infoLink = p.readString(),
                canJoin = p.readInt() != 0,
                registerTeam = p.readInt() != 0,
                canInvite = p.readInt() != 0,
                creator = CreatorInfo.CREATOR.createFromParcel(p),
                result = if (p.readInt() != 0) ChallengeResult.CREATOR.createFromParcel(p) else null,
                bestTeams = if (p.readInt() != 0) ArrayList<ChallengeDetail>().apply {
                    // The range bound p.readInt() is evaluated once before the loop. The size is
                    // therefore consumed before the first element, as it was written.
                    for (i in 0 until p.readInt()) {
                        add(ChallengeDetail.CREATOR.createFromParcel(p))
                    }
                } else null,
                userState = if (p.readInt() != 0) ChallengeDay.CREATOR.createFromParcel(p) else null,
                teamState = if (p.readInt() != 0) ChallengeDetail.CREATOR.createFromParcel(p) else null,
                checkpoints = if (p.readInt() != 0) ArrayList<Checkpoint>().apply {
                    for (i in 0 until p.readInt()) {
                        add(Checkpoint.CREATOR.createFromParcel(p))
                    }
                } else null,
                achievements = if (p.readInt() != 0) ArrayList<AchievementTemplate>().apply {
                    for (i in 0 until p.readInt()) {
                        add(AchievementTemplate.CREATOR.createFromParcel(p))
                    }
                } else null,
                tintColor = p.readString(),
                theme = AppTheme.valueOf(p.readString()!!),
                visibleFrom = p.readSerializable() as Date?,
                visibleTo = p.readSerializable() as Date?,
            )
        }

        /**
         * Supplies an empty array of the requested size for Parcelable array creation.
         */
        override fun newArray(size: Int): Array<Challenge?> {
            return arrayOfNulls(size)
        }
    }
}
