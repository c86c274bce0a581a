package io.zaltalia.rdr2map.utils

import com.google.android.gms.maps.model.LatLng
import io.zaltalia.rdr2map.model.Location
import io.zaltalia.rdr2map.model.Region
import io.zaltalia.rdr2map.ui.MapActivity

/**
 * Draws the current map of the store and takes the map's clicks to the activity. One instance
 * serves every MapActivity: onStart attaches an activity, onStop lets it go.
 */
abstract class MapManager {

    /** The point tapped while adding a note; null until one is tapped. */
    var notePosition: LatLng? = null

    abstract fun onStart(activity: MapActivity)

    abstract fun onStop(activity: MapActivity)

    /** True once a map has been handed over and can be drawn on. */
    abstract fun isMapReady(): Boolean

    /** The next map tap places a new note (notePosition) and opens the add-note dialog. */
    abstract fun startAddingNote()

    abstract fun stopAddingNote()

    /** Sets the visibility of these categories, on any of the game's maps, and redraws. */
    abstract fun setCategoriesVisible(ids: Set<Int>, visible: Boolean)

    /** Shows or hides every location marker; hiding also hides every category. */
    abstract fun setLocationsVisible(visible: Boolean)

    abstract fun showLocations(locations: List<Location>, visible: Boolean)

    abstract fun highlightLocations(locations: List<Location>)

    /** Centres the location, shows its marker and opens its info. */
    abstract fun selectLocation(id: Int)

    /** Switches to the next map (or tile layer) and returns its name. */
    abstract fun switchMapLayer(): String

    /** Redraws everything from the store. */
    abstract fun refresh()

    abstract fun showRegion(region: Region)

    abstract fun setZonesVisible(visible: Boolean)

    /** Shows only this category and marks its locations. */
    abstract fun highlightCategory(categoryId: Int)

    companion object {
        lateinit var instance: MapManager

        fun available(): Boolean = this::instance.isInitialized
    }
}
