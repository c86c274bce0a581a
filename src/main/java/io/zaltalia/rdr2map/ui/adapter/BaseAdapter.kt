package io.zaltalia.rdr2map.ui.adapter

import io.zaltalia.rdr2map.model.Category

/**
 * Items of CategoryProgressAdapter. Sealed, so its `when` over the kinds needs no else branch.
 */
sealed class BaseAdapter(val mapId: Int?)

open class CategoryItem(mapId: Int?, val category: Category, val progress: Int) : BaseAdapter(mapId)

/**
 * A tracked category's row; mapId is the id of the map its progress counts on.
 */
class CategoryProgressItem(mapId: Int?, category: Category, progress: Int) : CategoryItem(mapId, category, progress)

/**
 * The single info row at the end of the list.
 */
object NullAdapter : BaseAdapter(null)
