/*
 * Holds a tile set's name, pattern and zoom range as read from JSON, plus optional bounds keyed by
 * Int that default to null when absent.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TileSet(@Json(name = "name") val name: String,
                   @Json(name = "pattern") val pattern: String,
                   @Json(name = "min_zoom") val minZoom: Int,
                   @Json(name = "max_zoom") val maxZoom: Int,
                   @Json(name = "bounds") val bounds: Map<Int, ZoomTileBounds>? = null)
