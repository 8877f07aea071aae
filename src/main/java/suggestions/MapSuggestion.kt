/*
 * A Parcelable map point stored as two doubles, latitude then longitude. createFromParcel reads
 * them in that same order into Point(latitude, longitude).
 */
package suggestions

import android.os.Parcel
import android.os.Parcelable
import com.yandex.mapkit.geometry.Point

/**
 * A point picked on the map.
 */
data class MapSuggestion(val point: Point) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(point.latitude)
        parcel.writeDouble(point.longitude)
    }

    companion object CREATOR : Parcelable.Creator<MapSuggestion> {
        override fun createFromParcel(parcel: Parcel): MapSuggestion =
            MapSuggestion(Point(parcel.readDouble(), parcel.readDouble()))

        override fun newArray(size: Int): Array<MapSuggestion?> = arrayOfNulls(size)
    }
}
