/*
 * A Parcelable snapshot of a team's standing in a challenge, where every value except the team is
 * nullable. The nested Team is written first into the same parcel, and CREATOR reads it back first
 * through Team.CREATOR, so Team's own write and read must use the same fields in the same order.
 * The remaining values follow the order of the constructor parameters.
 */
package app.challenges3

import android.os.Parcel
import android.os.Parcelable
import com.melvetor.shared.challenges.ChallengeState
import java.util.Date

/**
 * A team's state in a challenge (RetrofitTeamState on the wire).
 */
data class ChallengeDetail(
    val team: Team,
    val rankAverage: Int?,
    val rankTotal: Int?,
    val rankBestOfThree: Int?,
    val start: Date?,
    val end: Date?,
    override val steps: Int?,
    override val stepsAverage: Int?,
    override val bestOfThreeAverage: Int?,
    val calories: Int?,
    override val distance: Int?,
    override val floors: Int?,
    val days: Int?,
    val users: Int?
) : Parcelable, ChallengeState {

    /**
     * These three are aliases for users, stepsAverage and bestOfThreeAverage. They read the same
     * values and are not written to the parcel separately.
     */
    val memberCount get() = users
    val average get() = stepsAverage
    val bestOfThree get() = bestOfThreeAverage

    /**
     * The team must stay first, because createFromParcel calls Team.CREATOR before reading any
     * rank. Any change of order on either side shifts every value that follows.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        team.writeToParcel(out, flags)
        out.writeValue(rankAverage)
        out.writeValue(rankTotal)
        out.writeValue(rankBestOfThree)
        out.writeSerializable(start)
        out.writeSerializable(end)
        out.writeValue(steps)
        out.writeValue(stepsAverage)
        out.writeValue(bestOfThreeAverage)
        out.writeValue(calories)
        out.writeValue(distance)
        out.writeValue(floors)
        out.writeValue(days)
        out.writeValue(users)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChallengeDetail> = object : Parcelable.Creator<ChallengeDetail> {
            // The reads mirror writeToParcel exactly: the team, three ranks, two dates, then eight
            // Int values. Changing the count or order on either side alone mixes fields up.
            override fun createFromParcel(p: Parcel) = ChallengeDetail(
                Team.CREATOR.createFromParcel(p),
                p.readValue(null) as Int?,
                p.readValue(null) as Int?,
                p.readValue(null) as Int?,
                p.readSerializable() as Date?,
                p.readSerializable() as Date?,
                p.readValue(null) as Int?,
                p.readValue(null) as Int?,
                p.readValue(null) as Int?,
                p.readValue(null) as Int?,
                p.readValue(null) as Int?,
                p.readValue(null) as Int?,
                p.readValue(null) as Int?,
                p.readValue(null) as Int?
            )

            override fun newArray(size: Int) = arrayOfNulls<ChallengeDetail?>(size)
        }
    }
}
