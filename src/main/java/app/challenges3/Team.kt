/*
 * Describes a team and makes it Parcelable. Five strings are written in declaration order, then
 * the nullable member count as a presence flag: 0 when absent, or 1 followed by the value. The
 * Parcel constructor, reached through CREATOR, must read the fields in exactly this order.
 */
package app.challenges3

import android.os.Parcel
import android.os.Parcelable

data class Team(
    val idHash: String,
    val name: String,
    val logoUrl: String?,
    val description: String?,
    val infoLink: String?,
    val memberCount: Int?,
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        // a leading 0 marks a missing member count
        if (parcel.readInt() == 0) null else parcel.readInt(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(idHash)
            writeString(name)
            writeString(logoUrl)
            writeString(description)
            writeString(infoLink)
            // For example, memberCount 5 writes 1 then 5, while null writes only 0.
            if (memberCount == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(memberCount)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Team> {
        override fun createFromParcel(parcel: Parcel): Team {
            return Team(parcel)
        }

        override fun newArray(size: Int): Array<Team?> {
            return arrayOfNulls(size)
        }
    }
}
