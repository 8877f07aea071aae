package ru.lorririx.volga.ui.blind.schedule

import java.util.Date

// Departure times in order; isNearest marks the first one not yet gone.
class Departures(val items: List<Item>) {

    data class Item(val time: Date, val isNearest: Boolean)

    companion object {
        fun of(times: List<Date>): Departures {
            val now = Date()
            val sorted = times.sorted()
            val nearest = sorted.firstOrNull { !it.before(now) }
            return Departures(sorted.map { Item(it, it === nearest) })
        }
    }
}
