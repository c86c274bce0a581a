/*
 * Keeps the chosen map id, a remember flag and one boolean per category in a single private
 * preferences file. Every write is handed to apply, so it is saved asynchronously. Category
 * entries share one key prefix, which is how getSavedVisibility finds them again among the other
 * keys.
 */
package io.zaltalia.rdr2map.utils

import android.content.Context
import android.content.SharedPreferences
import io.zaltalia.rdr2map.App

/**
 * Persists the selected map, the "remember selection" switch and category visibility.
 */
class CategoryVisibilityStore private constructor() {
    /**
     * The preferences are fetched on every access, not cached, so App.instance only has to exist
     * when a method runs.
     */
    private val prefs: SharedPreferences
        get() = App.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun hasMapIdSelected(): Boolean = prefs.contains(KEY_MAP_ID)

    /**
     * Returns 0 when no map was saved; hasMapIdSelected tells that case apart from a saved id of
     * 0.
     */
    fun getMapId(): Int = prefs.getInt(KEY_MAP_ID, 0)

    fun setMapId(mapId: Int) {
        prefs.edit().putInt(KEY_MAP_ID, mapId).apply()
    }

    fun saveVisibility(visibility: Map<Int, Boolean>) {
        val editor = prefs.edit()
        for ((categoryId, visible) in visibility) {
            editor.putBoolean(CATEGORY_PREFIX + categoryId, visible)
        }
        editor.apply()
    }

    fun saveCategoryVisibility(categoryId: Int, visible: Boolean) {
        prefs.edit().putBoolean(CATEGORY_PREFIX + categoryId, visible).apply()
    }

    /**
     * Each prefixed key becomes one entry; for example, "category_12" stored as true gives 12 to
     * true.
     */
    fun getSavedVisibility(): Map<Int, Boolean> =
        prefs.all.filterKeys { it.startsWith(CATEGORY_PREFIX) }
            .map { (key, value) -> key.removePrefix(CATEGORY_PREFIX).toInt() to (value as Boolean) }
            .toMap()

    fun isRemembered(): Boolean = prefs.getBoolean(KEY_REMEMBERED, false)

    fun setRemembered(remembered: Boolean) {
        prefs.edit().putBoolean(KEY_REMEMBERED, remembered).apply()
    }

    companion object {
        private const val PREFS_NAME = "category_visibility"
        private const val KEY_MAP_ID = "map_id"
        private const val KEY_REMEMBERED = "remembered"
        private const val CATEGORY_PREFIX = "category_"

        val instance = CategoryVisibilityStore()
    }
}
