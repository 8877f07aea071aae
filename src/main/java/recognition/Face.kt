package recognition

import android.graphics.Point

// A face found in a picture: its centre and size in pixels.
data class Face(val center: Point, val width: Float, val height: Float)
