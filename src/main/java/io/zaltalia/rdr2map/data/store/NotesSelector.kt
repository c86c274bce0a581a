/*
 * Returns the user's notes whose mapId is the current map.
 */
package io.zaltalia.rdr2map.data.store

import io.zaltalia.rdr2map.model.Note

object NotesSelector {
    fun getNotes(state: AppState): List<Note> =
        state.userState.notes.filter { it.mapId == state.mapState.currentMapId }
}
