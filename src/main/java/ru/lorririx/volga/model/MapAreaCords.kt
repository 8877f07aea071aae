/*
 * A map box parcelled as four doubles, so it can be passed in a Bundle.
 */
package ru.lorririx.volga.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A map box: left/right longitudes, top/bottom latitudes.
 */
data class MapAreaCords(
    val leftLng: Double,
    val topLat: Double,
    val rightLng: Double,
    val bottomLat: Double
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * The write order is left, top, right, bottom, which matches the constructor's argument order.
     * createFromParcel relies on this and reads the four values back positionally.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(leftLng)
        parcel.writeDouble(topLat)
        parcel.writeDouble(rightLng)
        parcel.writeDouble(bottomLat)
    }

    companion object CREATOR : Parcelable.Creator<MapAreaCords> {
        override fun createFromParcel(parcel: Parcel): MapAreaCords =
            MapAreaCords(parcel.readDouble(), parcel.readDouble(), parcel.readDouble(), parcel.readDouble())

        override fun newArray(size: Int): Array<MapAreaCords?> = arrayOfNulls(size)
    }
}
