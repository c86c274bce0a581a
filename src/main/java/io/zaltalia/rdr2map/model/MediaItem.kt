package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json

/**
 * For type "video" the url is a YouTube video id.
 */
data class MediaItem(
    @Json(name = "url") val urlValue: String,
    val type: String = "image"
)
