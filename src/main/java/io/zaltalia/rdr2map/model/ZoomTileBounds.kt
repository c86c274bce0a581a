/*
 * Holds two TileBoundsMinMax values, read from and written to the JSON keys x and y.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ZoomTileBounds(
    @Json(name = "x") val x: TileBoundsMinMax,
    @Json(name = "y") val y: TileBoundsMinMax,
)
