/*
 * Holds one challenge checkpoint together with its Parcelable form, written and read field by
 * field in the same order. The location is nested by delegating to its own writeToParcel and
 * creator.
 */
package app.challenges3

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class Checkpoint(
    val idHash: String,
    var checkedIn: Date?, // nullable
    val location: Location2,
    val description: String,
    val imageUrl: String?, // nullable
    val infoLink: String?, // nullable
    val sort: Int
) : Parcelable {

    // Parcelable

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(idHash)
        // The check-in date goes through Java serialization, so a null date round-trips as null.
        out.writeSerializable(checkedIn)
        location.writeToParcel(out, flags)
        out.writeString(description)
        out.writeString(imageUrl)
        out.writeString(infoLink)
        out.writeInt(sort)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Checkpoint> = CheckpointCreator()
    }

    class CheckpointCreator : Parcelable.Creator<Checkpoint> {
        /**
         * idHash and description are asserted non-null on read, so a parcel holding null in either
         * place throws.
         */
        override fun createFromParcel(`in`: Parcel) = Checkpoint(
            `in`.readString()!!,
            `in`.readSerializable() as Date?,
            Location2.CREATOR.createFromParcel(`in`),
            `in`.readString()!!,
            `in`.readString(),
            `in`.readString(),
            `in`.readInt()
        )

        override fun newArray(size: Int) = arrayOfNulls<Checkpoint?>(size)
    }
}
