/*
 * Holds one route end point and writes it to and reads it from a Parcel by hand, so it can pass
 * between screens. SuggestionRepository.obtainCoordinates treats lat and lng both 0.0, the
 * defaults, as having no coordinates yet.
 */
package app.places

import android.os.Parcel
import android.os.Parcelable

/**
 * A route end point: a station or an address. type is the second line (address, locality).
 */
data class Place(
    val name: String,
    val type: String,
    val isStation: Boolean = false,
    val lat: Double = 0.0,
    val lng: Double = 0.0
) : Parcelable {

    /**
     * No file descriptors are written, so the flags are 0.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(type)
        // The boolean goes in as an int, 1 or 0, and is read back as true for any non-zero value.
        parcel.writeInt(if (isStation) 1 else 0)
        parcel.writeDouble(lat)
        parcel.writeDouble(lng)
    }

    companion object CREATOR : Parcelable.Creator<Place> {
        /**
         * Reads in the order writeToParcel writes: name, type, station flag, lat, lng; the !!
         * holds because both strings are always written non-null.
         */
        override fun createFromParcel(parcel: Parcel): Place =
            Place(parcel.readString()!!, parcel.readString()!!, parcel.readInt() != 0, parcel.readDouble(), parcel.readDouble())

        override fun newArray(size: Int): Array<Place?> = arrayOfNulls(size)
    }
}
