/*
 * The user's wallets and tickets, made Parcelable by writing each list as one Serializable object.
 */
package ru.lorririx.volga.model

import android.os.Parcel
import android.os.Parcelable

data class Balance(
    val wallets: List<Wallet> = emptyList(),
    val tickets: List<Ticket> = emptyList()
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copied into ArrayList because writeSerializable needs a Serializable and Kotlin's List
        // type is not one. Wallet and Ticket are themselves Serializable.
        parcel.writeSerializable(ArrayList(wallets))
        parcel.writeSerializable(ArrayList(tickets))
    }

    companion object CREATOR : Parcelable.Creator<Balance> {
        /**
         * Reads in write order, wallets then tickets. The cast to List is unchecked, so a wrong
         * stream only fails later, when elements are used.
         */
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): Balance =
            Balance(parcel.readSerializable() as List<Wallet>, parcel.readSerializable() as List<Ticket>)

        override fun newArray(size: Int): Array<Balance?> = arrayOfNulls(size)
    }
}
