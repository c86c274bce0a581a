/*
 * A titled group of categories, as listed on one map.
 */
package io.zaltalia.rdr2map.model

data class CategoryGroup(
    val id: Int,
    val title: String,
    val categories: List<Category>
)
