package maps

/**
 * A map as offered in the map picker. published == false marks a work in progress.
 */
data class MapInfo(
    val id: Int,
    val title: String,
    val slug: String,
    val available: Boolean?,
    val published: Boolean?
)
