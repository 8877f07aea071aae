/*
 * A Parcelable pair of start and end places, written from first and then to, each by Place's own
 * parcel code. createFromParcel reads them back in the same order, so the two methods must stay in
 * step.
 */
package search

import android.os.Parcel
import android.os.Parcelable
import app.places.Place

/**
 * The two end points of a route search.
 */
data class SearchPath(val from: Place, val to: Place) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        from.writeToParcel(parcel, flags)
        to.writeToParcel(parcel, flags)
    }

    companion object CREATOR : Parcelable.Creator<SearchPath> {
        fun create(from: Place, to: Place): SearchPath = SearchPath(from, to)

        override fun createFromParcel(parcel: Parcel): SearchPath =
            SearchPath(Place.CREATOR.createFromParcel(parcel), Place.CREATOR.createFromParcel(parcel))

        override fun newArray(size: Int): Array<SearchPath?> = arrayOfNulls(size)
    }
}
