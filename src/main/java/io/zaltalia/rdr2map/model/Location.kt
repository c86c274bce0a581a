package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json

/**
 * tag is the cycle (1..6) the location belongs to, or null when it is in every cycle.
 */
data class Location(
    val id: Int,
    val name: String,
    val description: String? = null,
    val latitude: Double,
    val longitude: Double,
    @Json(name = "category_id") val categoryId: Int,
    val tag: Int? = null,
    val media: List<MediaItem> = emptyList(),
    val shape: LocationShape? = null
)

/**
 * type is "circle", "polygon" or "polyline"; points are [lat, lng] pairs, and a circle has one
 * point, its centre, plus a radius in metres.
 */
data class LocationShape(
    val type: String,
    val points: List<List<Double>>,
    val radius: Double? = null
)
