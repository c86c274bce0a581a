package io.zaltalia.rdr2map.data.store

import io.zaltalia.rdr2map.model.Note
import io.zaltalia.rdr2map.model.Preset
import io.zaltalia.rdr2map.model.User
import maps.MapInfo

sealed class AppAction {
    data class UserLoggedIn(val user: User) : AppAction()

    /**
     * Sets the cycle of each of categoryIds to its value in tags; ids missing from tags are cleared.
     */
    data class SetCategoryTags(val tags: Map<Int, Int>, val categoryIds: Collection<Int>) : AppAction()
    data class SelectMapAction(val map: MapInfo) : AppAction()
    data class SetShowNotes(val enabled: Boolean) : AppAction()
    data class SetShowFound(val enabled: Boolean) : AppAction()
    data class UntrackCategory(val categoryId: Int) : AppAction()
    data class TrackCategory(val categoryId: Int) : AppAction()
    data class UnmarkLocations(val locationIds: List<Int>) : AppAction()

    /**
     * Marks locations of the current map as found.
     */
    data class MarkLocations(val locationIds: List<Int>) : AppAction()
    data class DeleteNote(val note: Note) : AppAction()

    /**
     * Adds the note, or replaces the note with the same id.
     */
    data class SaveNote(val note: Note) : AppAction()
    data class DeletePreset(val serverId: Int) : AppAction()
    data class AddPreset(val preset: Preset) : AppAction()
}
