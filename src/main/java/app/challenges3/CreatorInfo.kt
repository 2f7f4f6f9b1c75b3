/*
 * Wraps a creator's name as a Parcelable holding a single string, with a toString that labels the
 * class as Creator.
 */
package app.challenges3

import android.os.Parcel
import android.os.Parcelable

data class CreatorInfo(
    val name: String
) : Parcelable {

    override fun toString() = "Creator(name=$name)"

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreatorInfo> = CreatorInfoCreator()
    }

    class CreatorInfoCreator : Parcelable.Creator<CreatorInfo> {
        /**
         * A null name in the parcel fails the non-null assertion and throws.
         */
        override fun createFromParcel(`in`: Parcel) = CreatorInfo(`in`.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<CreatorInfo?>(size)
    }
}
