package io.zaltalia.rdr2map.backend.api.response

import com.squareup.moshi.Json

/**
 * dataMap holds the validation messages of each field.
 */
data class ApiErrorResponse(
    @Json(name = "message") val message: String? = null,
    @Json(name = "errors") val dataMap: Map<String, List<String>> = emptyMap()
)
