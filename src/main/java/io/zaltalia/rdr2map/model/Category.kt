package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonClass
import listing.CategoryListItem

/**
 * Parsed by CategoryJsonAdapter. visible is mutable so every holder of this instance sees a toggle.
 */
@JsonClass(generateAdapter = true)
data class Category(
    val id: Int,
    val groupId: Int,
    val title: String,
    val icon: String,
    val info: String?,
    var visible: Boolean,
    val locations: List<Location>,
    val premium: Boolean,
    val displayType: String?
) : CategoryListItem {
    override val isVisible: Boolean
        get() = visible
}
