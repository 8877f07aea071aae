package app.map

import app.util.ResourceManager
import com.yandex.mapkit.geometry.Point
import ru.datapax.mosobl.R

object MapHelper {

    // The point the map opens at when no location is known.
    fun getDefaultPoint(rm: ResourceManager): Point =
        Point(rm.getString(R.string.default_map_latitude).toDouble(), rm.getString(R.string.default_map_longitude).toDouble())
}
