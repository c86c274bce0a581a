/*
 * Holds cycles as an Int-to-Int map and a flag for whether the filters hold today.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TagFilters(
  @Json(name = "cycles") val cycles: Map<Int, Int>,
  @Json(name = "valid_for_today") val validForToday: Boolean
)
