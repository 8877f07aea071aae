/*
 * Receives the first and last visible positions after scrolling.
 */
package app.paging

interface VisibleRangeListener {
    fun onVisibleRangeChanged(firstVisible: Int, lastVisible: Int)
}
