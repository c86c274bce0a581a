/*
 * Reads the current map's found location ids and notes; getMarkedLocationIds keeps the category's
 * location order, lists only ids found on the current map, and is empty for an unknown category.
 */
package io.zaltalia.rdr2map.data.store

import io.zaltalia.rdr2map.model.Note

object LocationSelectors {
    fun foundLocationIds(state: AppState): Set<Int> =
        state.userState.foundLocations[state.mapState.currentMapId].orEmpty()

    fun notedLocationIds(state: AppState): List<Note> = NotesSelector.getNotes(state)

    fun getMarkedLocationIds(state: AppState, categoryId: Int): List<Int> {
        val found = foundLocationIds(state)
        return AppSelectors.getCategory(state, categoryId)?.locations.orEmpty()
            .map { it.id }
            .filter { it in found }
    }
}
