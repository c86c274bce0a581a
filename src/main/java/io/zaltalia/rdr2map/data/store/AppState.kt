package io.zaltalia.rdr2map.data.store

import android.util.SparseArray
import io.zaltalia.rdr2map.model.Category
import io.zaltalia.rdr2map.model.GameData
import io.zaltalia.rdr2map.model.Location
import maps.MapInfo

data class AppState(
    val game: GameData,
    val mapState: MapState,
    val categoryState: CategoryState,
    val filterState: FilterState,
    val userState: UserState
)

/**
 * locations holds the current map's locations by id.
 */
data class MapState(
    val maps: List<MapInfo>,
    val currentMapId: Int,
    val locations: SparseArray<Location>,
    val notesEnabled: Boolean = true,
    val foundLocationsEnabled: Boolean = true
)

/**
 * The current map's categories: group id to categories by id.
 */
data class CategoryState(
    val categoriesByGroup: Map<Int, SparseArray<Category>>
)

/**
 * categoryMap holds the current map's categories by id under the key selectedFilter (the map id).
 * categoryTags maps a category id to the cycle chosen for it.
 */
data class FilterState(
    val selectedFilter: Int,
    val categoryMap: Map<Int, SparseArray<Category>>,
    val categoryTags: Map<Int, Int>
)
