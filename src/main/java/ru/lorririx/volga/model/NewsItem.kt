/*
 * A news entry whose text fields are all non-null, parcelled as four strings.
 */
package ru.lorririx.volga.model

import android.os.Parcel
import android.os.Parcelable

data class NewsItem(
    val title: String,
    val description: String,
    val link: String,
    val pubDate: String
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Writes title, description, link, pubDate; createFromParcel reads them back in this order.
     * Its !! holds because none of the fields written is null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(link)
        parcel.writeString(pubDate)
    }

    companion object CREATOR : Parcelable.Creator<NewsItem> {
        override fun createFromParcel(parcel: Parcel): NewsItem =
            NewsItem(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)

        override fun newArray(size: Int): Array<NewsItem?> = arrayOfNulls(size)
    }
}
