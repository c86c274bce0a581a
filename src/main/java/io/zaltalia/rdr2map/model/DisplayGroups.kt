package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Root node of the display groups JSON: display group types keyed by category
 */
@JsonClass(generateAdapter = true)
data class DisplayGroups(
  @param:Json(name = "categories") val categories: Map<Int, List<DisplayGroupType>>
)
