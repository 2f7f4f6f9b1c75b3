/*
 * Holds one achievement template and carries it across Android Parcel boundaries. writeToParcel
 * writes the fields in a fixed order, and CREATOR.createFromParcel reads them back in that same
 * order, so the two must change together. Enums travel as their names and are restored with
 * valueOf. Goals travel as a presence flag, then a count, then each goal's own parcel form.
 */
package achievements

import android.os.Parcel
import android.os.Parcelable
import java.util.Date
import java.util.UUID

/**
 * Template for team and personal achievements
 *
 * @param iconUrl Icon url to load
 */
data class AchievementTemplate(
    val id: Int,
    val idHash: String,
    val uuid: UUID,
    val target: Float,
    val type: AchievementType,
    val usage: UsageScope,
    val period: PeriodType2,
    val winnerCount: Int,
    val iconUrl: String?,
    val title: String,
    val description: String,
    // Optional list of goals
    val goals: List<AchievementGoal>?
) : Parcelable {

    /**
     * Returns null when goals is null, and an empty list when no goal is active on the given date.
     */
    fun getGoalsForDate(date: Date): List<AchievementGoal>? {
        return goals?.filter { it.isActiveOn(date) }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(idHash)
        out.writeSerializable(uuid)
        out.writeFloat(target)
        // Storing names means valueOf throws IllegalArgumentException on read if the reading enum
        // lacks that constant.
        out.writeString(type.name)
        out.writeString(usage.name)
        out.writeString(period.name)
        out.writeInt(winnerCount)
        out.writeString(iconUrl)
        out.writeString(title)
        out.writeString(description)
        // Flag 0 means null, and flag 1 means a count and that many goals follow, which keeps a
        // null list distinct from an empty one.
        if (goals == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(goals.size)
            goals.forEach { it.writeToParcel(out, flags) }
        }
    }

    companion object CREATOR : Parcelable.Creator<AchievementTemplate> {
        override fun createFromParcel(parcel: Parcel) = AchievementTemplate(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readSerializable() as UUID,
            parcel.readFloat(),
            AchievementType.valueOf(parcel.readString()!!),
            UsageScope.valueOf(parcel.readString()!!),
            PeriodType2.valueOf(parcel.readString()!!),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!,
            if (parcel.readInt() == 0) null else {
                // For example, the stream 1, 2, goal, goal is read as a list of two goals.
                val count = parcel.readInt()
                ArrayList<AchievementGoal>(count).apply {
                    repeat(count) { add(AchievementGoal.CREATOR.createFromParcel(parcel)) }
                }
            }
        )

        override fun newArray(size: Int) = arrayOfNulls<AchievementTemplate>(size)
    }
}
