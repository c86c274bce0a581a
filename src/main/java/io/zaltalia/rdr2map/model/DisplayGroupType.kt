package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Representative class for a display type group
 */
@JsonClass(generateAdapter = true)
data class DisplayGroupType(
  @param:Json(name = "type") val type: String,
  @param:Json(name = "properties") val properties: Map<String, Any>?
)
