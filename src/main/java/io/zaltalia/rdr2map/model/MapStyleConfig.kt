/*
 * Holds a style template name and its display groups, read from the keys style_template and
 * display_groups.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MapStyleConfig(
    @Json(name = "style_template")
    val styleTemplate: String,

    @Json(name = "display_groups")
    val displayGroups: DisplayGroups
)
