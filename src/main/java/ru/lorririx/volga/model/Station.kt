/*
 * A stop with its address and coordinates, parcelled field by field.
 */
package ru.lorririx.volga.model

import android.os.Parcel
import android.os.Parcelable

data class Station(
    val id: Long = 0,
    val name: String = "",
    val address: String = "",
    val lat: Double = 0.0,
    val lng: Double = 0.0
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Written as id, name, address, lat, lng. createFromParcel reads in the same order and asserts
     * the two strings non-null, which holds because they are never null here.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeDouble(lat)
        parcel.writeDouble(lng)
    }

    companion object CREATOR : Parcelable.Creator<Station> {
        override fun createFromParcel(parcel: Parcel): Station =
            Station(parcel.readLong(), parcel.readString()!!, parcel.readString()!!, parcel.readDouble(), parcel.readDouble())

        override fun newArray(size: Int): Array<Station?> = arrayOfNulls(size)
    }
}
