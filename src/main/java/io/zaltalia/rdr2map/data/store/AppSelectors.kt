/*
 * Derives views of the store state: categories come from the current MapData or from
 * categoryState, and a location is shown only through its category's visibility, its cycle tag and
 * the found filter.
 */
package io.zaltalia.rdr2map.data.store

import io.zaltalia.rdr2map.model.Category
import io.zaltalia.rdr2map.model.CategoryGroup
import io.zaltalia.rdr2map.model.Location
import io.zaltalia.rdr2map.model.MapData
import io.zaltalia.rdr2map.model.Region

/**
 * Everything here reads the current map.
 */
object AppSelectors {
    private fun currentMap(state: AppState): MapData? =
        state.game.maps.find { it.id == state.mapState.currentMapId }

    fun getCategoryGroups(state: AppState): List<CategoryGroup> = currentMap(state)?.groups.orEmpty()

    fun getRegions(state: AppState): List<Region>? = currentMap(state)?.regions

    fun getCategories(state: AppState): List<Category> = getCategoryGroups(state).flatMap { it.categories }

    /**
     * Searches every group's categories for the id, returning the first hit, or null when no group
     * holds it.
     */
    fun getCategory(state: AppState, id: Int): Category? =
        state.categoryState.categoriesByGroup.values.firstNotNullOfOrNull { it.get(id) }

    /**
     * Counts the category's locations that match the cycle chosen for it.
     */
    fun getCategoryLocationCount(state: AppState, categoryId: Int): Int =
        getCategory(state, categoryId)?.locations?.count { matchesTag(state, it) } ?: 0

    fun isLocationShown(state: AppState, location: Location): Boolean {
        val category = getCategory(state, location.categoryId) ?: return false
        return category.isVisible && matchesTag(state, location) &&
                (state.mapState.foundLocationsEnabled || location.id !in LocationSelectors.foundLocationIds(state))
    }

    /**
     * A location passes when no cycle is chosen for its category, when it has no tag, or when the
     * two agree; with cycle 3 chosen, tags 3 and null pass and tag 5 fails.
     */
    private fun matchesTag(state: AppState, location: Location): Boolean {
        val chosen = state.filterState.categoryTags[location.categoryId]
        return chosen == null || location.tag == null || location.tag == chosen
    }
}
