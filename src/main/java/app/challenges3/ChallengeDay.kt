/*
 * Carries a user's challenge figures between Android components as a Parcelable, with every field
 * nullable. writeToParcel and CREATOR must match field by field in the same order. Dates go
 * through serialization, numbers through writeValue so that null survives, and the link through
 * writeString.
 */
package app.challenges3

import android.os.Parcel
import android.os.Parcelable
import com.melvetor.shared.challenges.ChallengeState
import java.util.Date

/**
 * The user's own state in a challenge (RetrofitUserState on the wire).
 */
data class ChallengeDay(
    val start: Date?,
    val end: Date?,
    override val steps: Int?,
    override val stepsAverage: Int?,
    override val bestOfThreeAverage: Int?,
    val calories: Int?,
    override val distance: Int?,
    override val floors: Int?,
    val days: Int?,
    val bonusLink: String?
) : Parcelable, ChallengeState {

    /**
     * Adding or reordering a field means changing both this method and createFromParcel in the
     * same way. Otherwise every later value is read into the wrong field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeSerializable(start)
        out.writeSerializable(end)
        out.writeValue(steps)
        out.writeValue(stepsAverage)
        out.writeValue(bestOfThreeAverage)
        out.writeValue(calories)
        out.writeValue(distance)
        out.writeValue(floors)
        out.writeValue(days)
        out.writeString(bonusLink)
    }

    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChallengeDay> = object : Parcelable.Creator<ChallengeDay> {
            override fun createFromParcel(p: Parcel) = ChallengeDay(
                p.readSerializable() as Date?,
                p.readSerializable() as Date?,
                p.readValue(null) as Int?,
                p.readValue(null) as Int?,
                p.readValue(null) as Int?,
                p.readValue(null) as Int?,
                p.readValue(null) as Int?,
                p.readValue(null) as Int?,
                p.readValue(null) as Int?,
                p.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<ChallengeDay?>(size)
        }
    }
}
