/*
 * Holds the map's starting latitude, longitude, zoom and tile sets from remote JSON; initial_zoom
 * maps to startZoom.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RemoteMapConfig(
    @Json(name = "start_lat") val startLat: Double,
    @Json(name = "start_lng") val startLng: Double,
    @Json(name = "initial_zoom") val startZoom: Int,
    @Json(name = "tile_sets") val tileSets: List<TileSet>
)
