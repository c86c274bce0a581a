package io.zaltalia.rdr2map.model

/**
 * parent is the id of the enclosing region; zone is where the camera goes when it is picked.
 */
data class Region(
    val id: Int,
    val name: String,
    val parent: Int? = null,
    val zone: Zone? = null
) {
    data class Zone(
        val latitude: Double,
        val longitude: Double,
        val zoom: Float
    )
}
