/*
 * A user's note at a map position; mapId decides which map shows it.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json

data class Note(
    val id: String,
    val title: String,
    val description: String,
    val color: String? = null,
    val latitude: Double,
    val longitude: Double,
    @Json(name = "map_id") val mapId: Int
)
