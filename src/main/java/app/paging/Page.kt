package app.paging

/**
 * Offset 40 and limit 20 give page index 2 and nextPageIndex 3; limit must be non-zero.
 */
data class Page(
        private val offset: Int,
        val limit: Int
) {

    /**
     * Computed value: index of the current page
     */
    fun computePageIndex(): Int = offset / limit

    /**
     * Index of the next page
     */
    val nextPageIndex: Int = computePageIndex() + 1


}
