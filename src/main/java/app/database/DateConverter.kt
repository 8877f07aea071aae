/*
 * Converts a Date to epoch milliseconds and back; null maps to null both ways.
 */
package app.database

import java.util.Date

class DateConverter {

    fun toTimestamp(date: Date?): Long? = date?.time

    fun toDate(timestamp: Long?): Date? = timestamp?.let { Date(it) }
}
