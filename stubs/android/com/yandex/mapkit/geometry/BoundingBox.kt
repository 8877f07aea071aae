// A plain stand-in for the Yandex MapKit map SDK (not served): a box given by two corner points.
package com.yandex.mapkit.geometry

class BoundingBox(val southWest: Point, val northEast: Point)
