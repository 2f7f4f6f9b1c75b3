/*
 * Carries a challenge's optional totals and counts across Android process boundaries as a
 * Parcelable. Each nullable Int is written as a 0 or 1 presence flag, followed by the value only
 * when present. The creator reads the fields back in the same declared order. Reordering either
 * side, or adding a field to only one side, shifts every later read.
 */
package app.challenges3

import android.os.Parcel
import android.os.Parcelable

data class ChallengeResult(
    val steps: Int?,
    val stepsAverage: Int?,
    val calories: Int?,
    val distance: Int?,
    val floors: Int?,
    val days: Int?,
    val users: Int?
) : Parcelable {

    // Parcelable

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A null writes just the 0 flag, so steps=null with stepsAverage=500 writes 0, then 1,
        // 500.
        if (steps == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(steps)
        }
        if (stepsAverage == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(stepsAverage)
        }
        if (calories == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(calories)
        }
        if (distance == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(distance)
        }
        if (floors == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(floors)
        }
        if (days == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(days)
        }
        if (users == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(users)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChallengeResult> = ChallengeResultCreator()
    }

    class ChallengeResultCreator : Parcelable.Creator<ChallengeResult> {
        /**
         * Each argument reads its flag and reads a value only when the flag is non-zero, and
         * Kotlin evaluates arguments left to right, which matches the write order.
         */
        override fun createFromParcel(`in`: Parcel) = ChallengeResult(
            if (`in`.readInt() == 0) null else `in`.readInt(),
            if (`in`.readInt() == 0) null else `in`.readInt(),
            if (`in`.readInt() == 0) null else `in`.readInt(),
            if (`in`.readInt() == 0) null else `in`.readInt(),
            if (`in`.readInt() == 0) null else `in`.readInt(),
            if (`in`.readInt() == 0) null else `in`.readInt(),
            if (`in`.readInt() == 0) null else `in`.readInt()
        )

        override fun newArray(size: Int) = arrayOfNulls<ChallengeResult?>(size)
    }
}
