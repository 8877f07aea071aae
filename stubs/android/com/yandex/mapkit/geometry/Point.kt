// A plain stand-in for the Yandex MapKit map SDK (not served): a geographic point.
package com.yandex.mapkit.geometry

class Point(val latitude: Double, val longitude: Double)
