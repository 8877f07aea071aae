package routes

// One route of the blind route screen; isSelected marks the route whose vehicle is shown.
data class RouteItem(val id: Long, val name: String, val type: Int, val isSelected: Boolean)
