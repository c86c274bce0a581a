package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonClass

/**
 * One entry of the marker sprite index: the icon's rectangle in the sprite image.
 */
@JsonClass(generateAdapter = true)
data class MarkerConfig(
    val width: Int,
    val height: Int,
    val x: Int,
    val y: Int,
    val pixelRatio: Int
)
