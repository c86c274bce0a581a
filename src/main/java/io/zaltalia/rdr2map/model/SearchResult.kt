/*
 * Holds a search response's integer locations and string notes, both read from JSON.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SearchResult(@Json(name = "locations") val locations: List<Int>,
                   @Json(name = "notes") val notes: List<String>)
