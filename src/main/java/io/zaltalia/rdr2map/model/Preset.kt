/*
 * A saved category selection; serverId is read from the JSON field id.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json

data class Preset(
    @Json(name = "id") val serverId: Int,
    val name: String,
    val categories: List<Int>
)
