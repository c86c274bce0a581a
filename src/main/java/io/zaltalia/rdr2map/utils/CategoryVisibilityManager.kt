package io.zaltalia.rdr2map.utils

import android.content.Context
import io.zaltalia.rdr2map.App
import io.zaltalia.rdr2map.data.store.AppSelectors
import io.zaltalia.rdr2map.data.store.isStoreReady
import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.model.Category
import io.zaltalia.rdr2map.model.Note
import io.zaltalia.rdr2map.model.Region
import maps.MapInfo

/**
 * Shows and hides categories on the current map. Visibility lives on the Category instances the
 * store holds (Category.visible), so the lists and the map read the same value; the map is redrawn
 * through MapManager.
 */
class CategoryVisibilityManager private constructor() {

    /** After a login: the saved selection (if remembered) applies again, search results go. */
    fun reset() {
        applySavedVisibility()
        if (MapManager.available()) {
            MapManager.instance.setLocationsVisible(true)
        }
    }

    /** The notes to show come from the store; the map redraws them. */
    fun updateNotes(notes: List<Note>) {
        if (MapManager.available()) {
            MapManager.instance.refresh()
        }
    }

    /** Saves the map as the selected one and applies the remembered category selection to it (the caller redraws). */
    fun setMapId(map: MapInfo) {
        CategoryVisibilityStore.instance.setMapId(map.id)
        applySavedVisibility()
    }

    fun hasFreeWeekNeededGoldBeenShown(): Boolean =
        App.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_FREE_WEEK_NEEDED_GOLD_SHOWN, false)

    fun setZonesVisible(visible: Boolean) {
        if (MapManager.available()) {
            MapManager.instance.setZonesVisible(visible)
        }
    }

    fun setAllCategoriesVisible(visible: Boolean) {
        if (!isStoreReady()) return
        setVisible(AppSelectors.getCategories(store.state).map { it.id }.toSet(), visible)
    }

    fun showRegion(region: Region) {
        if (MapManager.available()) {
            MapManager.instance.showRegion(region)
        }
    }

    /** True once the game is loaded and the map is there to draw on. */
    fun isReady(): Boolean =
        isStoreReady() && MapManager.available() && MapManager.instance.isMapReady()

    /** Active: exactly the preset's categories are shown. Inactive: its categories are hidden. */
    fun setPresetActive(presetServerId: Int, active: Boolean) {
        if (!isStoreReady()) return
        val preset = store.state.userState.presets.find { it.serverId == presetServerId } ?: return
        val presetIds = preset.categories.toSet()
        if (active) {
            for (category in AppSelectors.getCategories(store.state)) {
                category.visible = category.id in presetIds
            }
        }
        setVisible(presetIds, active)
    }

    fun setCategoryVisible(category: Category, visible: Boolean) {
        category.visible = visible
        setVisible(setOf(category.id), visible)
    }

    fun selectLocation(locationId: Int) {
        if (MapManager.available()) {
            MapManager.instance.selectLocation(locationId)
        }
    }

    fun highlightCategory(categoryId: Int) {
        if (MapManager.available()) {
            MapManager.instance.highlightCategory(categoryId)
        }
    }

    private fun setVisible(ids: Set<Int>, visible: Boolean) {
        if (MapManager.available()) {
            MapManager.instance.setCategoriesVisible(ids, visible)
        } else {
            for (category in AppSelectors.getCategories(store.state)) {
                if (category.id in ids) category.visible = visible
            }
        }
    }

    private fun applySavedVisibility() {
        if (!isStoreReady() || !CategoryVisibilityStore.instance.isRemembered()) return
        val saved = CategoryVisibilityStore.instance.getSavedVisibility()
        for (category in AppSelectors.getCategories(store.state)) {
            saved[category.id]?.let { category.visible = it }
        }
    }

    companion object {
        private const val PREFS_NAME = "category_visibility_manager"
        private const val KEY_FREE_WEEK_NEEDED_GOLD_SHOWN = "free_week_needed_gold_shown"

        val instance = CategoryVisibilityManager()
    }
}
