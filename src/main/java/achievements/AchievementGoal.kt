/*
 * Holds one achievement goal with its active date window, target and optional sponsor and bonus
 * links, and passes it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the ten properties in the same order, so adding or moving one means
 * changing both.
 */
package achievements

import android.os.Parcel
import android.os.Parcelable
import app.challenges3.Sponsor
import goals.GoalEntity
import java.util.Date

data class AchievementGoal(
        val id: Int,
        val idHash: String,
        val goal: GoalEntity,
        val start: Date,
        val end: Date?,
        val target: Float,
        val sponsorImage: String?,
        val sponsorLink: String?,
        val bonusLink: String?,
        val parent: Int
) : Parcelable {
    
    /**
     * A null idHash or goal name read here throws at the !!, and the goal enum is rebuilt from its
     * name, so a name unknown to GoalEntity fails in valueOf.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            GoalEntity.valueOf(parcel.readString()!!),
            parcel.readSerializable() as Date,
            parcel.readSerializable() as Date?,
            parcel.readFloat(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt())
    
    /**
     * Both bounds are inclusive, and a null end leaves the goal active on every date from start
     * onward.
     */
    fun isActiveOn(date: Date): Boolean = this.start <= date && (this.end == null || date <= this.end)
    
    val sponsor: Sponsor?
        get() = when (this.sponsorImage) {
            // A sponsor exists only when an image is set; a link without an image still yields
            // null.
            null -> null
            else -> Sponsor(this.sponsorImage, this.sponsorLink)
        }
    
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(this@AchievementGoal.id)
        writeString(this@AchievementGoal.idHash)
        writeString(this@AchievementGoal.goal.name)
        writeSerializable(this@AchievementGoal.start)
        writeSerializable(this@AchievementGoal.end)
        writeFloat(this@AchievementGoal.target)
        writeString(this@AchievementGoal.sponsorImage)
        writeString(this@AchievementGoal.sponsorLink)
        writeString(this@AchievementGoal.bonusLink)
        writeInt(this@AchievementGoal.parent)
    }
    
    override fun describeContents(): Int = 0
    
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AchievementGoal> = object : Parcelable.Creator<AchievementGoal> {
            override fun createFromParcel(parcel: Parcel): AchievementGoal {
                return AchievementGoal(parcel)
            }
            
            override fun newArray(size: Int): Array<AchievementGoal?> {
                return arrayOfNulls(size)
            }
        }
    }
}
