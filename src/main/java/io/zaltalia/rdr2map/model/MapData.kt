package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonClass

/**
 * Parsed by MapDataJsonAdapter.
 */
@JsonClass(generateAdapter = true)
data class MapData(
    val id: Int,
    val title: String,
    val slug: String,
    val url: String,
    val groups: List<CategoryGroup>,
    val available: Boolean?,
    val enabled: Boolean?,
    val workInProgress: Boolean?,
    val config: RemoteMapConfig,
    val regions: List<Region>?,
    val mapStyle: MapStyleConfig?
)
