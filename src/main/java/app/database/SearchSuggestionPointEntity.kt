/*
 * One stored history point; a null isStation is read back as false.
 */
package app.database

data class SearchSuggestionPointEntity(
    val id: Int,
    val name: String?,
    val secondName: String?,
    val isStation: Boolean?,
    val lat: Double,
    val lng: Double
)
