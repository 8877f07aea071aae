/*
 * A transport card, parcelled field by field so it can travel in a Bundle, as
 * CardOperationsActivity.buildArgs does.
 */
package ru.lorririx.volga.model

import android.os.Parcel
import android.os.Parcelable

data class Card(
    val id: String = "",
    val number: String = "",
    val type: String? = null,
    val balance: Int = 0,
    val passName: String? = null,
    val isBlocked: Boolean = false
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(number)
        parcel.writeString(type)
        parcel.writeInt(balance)
        parcel.writeString(passName)
        // The boolean is sent as 1 or 0, and reading back treats any non-zero value as true.
        parcel.writeInt(if (isBlocked) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<Card> {
        /**
         * Reads in exact write order. The !! on id and number hold because those two fields are
         * non-null when written.
         */
        override fun createFromParcel(parcel: Parcel): Card =
            Card(parcel.readString()!!, parcel.readString()!!, parcel.readString(), parcel.readInt(), parcel.readString(), parcel.readInt() != 0)

        override fun newArray(size: Int): Array<Card?> = arrayOfNulls(size)
    }
}
