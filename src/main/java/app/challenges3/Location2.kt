/*
 * Holds a longitude/latitude pair and makes it Parcelable by writing both doubles, longitude
 * first, and reading them back in that same order through the secondary constructor that CREATOR
 * calls. Equality and hashing are written out over the same two fields.
 */
package app.challenges3

import android.os.Parcel
import android.os.Parcelable

data class Location2(
    val longitude: Double,
    val latitude: Double,
    ) : Parcelable {
    /**
     * Read order must match writeToParcel: the first double becomes longitude and the second
     * latitude.
     */
    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readDouble()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(longitude)
        parcel.writeDouble(latitude)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Location2

        // Each coordinate must compare as 0 under compareTo; hashCode combines the same two
        // fields, so equal locations hash equally.
        if (longitude.compareTo(other.longitude) != 0) return false
        if (latitude.compareTo(other.latitude) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = longitude.hashCode()
        result = 31 * result + latitude.hashCode()
        return result
    }

    override fun toString(): String {
        return "Location(longitude=$longitude, latitude=$latitude)"
    }

    companion object CREATOR : Parcelable.Creator<Location2> {
        override fun createFromParcel(parcel: Parcel): Location2 {
            return Location2(parcel)
        }

        override fun newArray(size: Int): Array<Location2?> {
            return arrayOfNulls(size)
        }
    }
}
