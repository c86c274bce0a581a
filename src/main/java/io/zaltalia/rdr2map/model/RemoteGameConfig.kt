package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonClass

/**
 * Parsed by RemoteGameConfigJsonAdapter, which relies on presetsEnabled being the only parameter
 * with a default.
 */
@JsonClass(generateAdapter = true)
data class RemoteGameConfig(
    val gameUrl: String,
    val cdnUrl: String,
    val tilesBaseUrl: String,
    val presetsEnabled: Boolean = false,
    val markerSpriteUrl: String
)
