/*
 * Draws the store's current map onto a GoogleMap and keeps it in step with the store. onMapReady
 * takes the map and wires its click listeners. onStart subscribes to store changes on the main
 * thread for the attached MapActivity, and onStop drops that subscription. Each change goes to
 * onStateChanged, which redraws when the map id or the drawKey values differ from the last draw;
 * the public visibility calls also end in draw. draw rebuilds the location, note and region
 * objects each time, but lays tiles and moves the camera only when the map itself changes.
 */
package io.zaltalia.rdr2map.utils

import android.graphics.Color
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.UrlTileProvider
import config.AppConfig
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.zaltalia.rdr2map.data.store.AppAction
import io.zaltalia.rdr2map.data.store.AppSelectors
import io.zaltalia.rdr2map.data.store.AppState
import io.zaltalia.rdr2map.data.store.LocationSelectors
import io.zaltalia.rdr2map.data.store.NotesSelector
import io.zaltalia.rdr2map.data.store.isStoreReady
import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.domain.MapOverlayManager
import io.zaltalia.rdr2map.model.Location
import io.zaltalia.rdr2map.model.LocationShape
import io.zaltalia.rdr2map.model.MapData
import io.zaltalia.rdr2map.model.Note
import io.zaltalia.rdr2map.model.Region
import io.zaltalia.rdr2map.model.TileSet
import io.zaltalia.rdr2map.ui.MapActivity
import reactive.asObservable
import timber.log.Timber
import java.net.MalformedURLException
import java.net.URL

/**
 * Draws the store's current map on a Google map: the map's tile layers, a marker (and shape) for
 * every shown location, the notes and the region markers. Every object goes through
 * MapOverlayManager, which tags it so clicks can be taken back to what it stands for.
 */
class GoogleMapManager : MapManager(), OnMapReadyCallback {

    /** The map handed over by the current MapActivity's map fragment. */
    var googleMap: GoogleMap? = null
        private set

    /**
     * Set by onStart and cleared by onStop only when that same activity stops, so a late onStop
     * from an older activity leaves the newer one attached.
     */
    private var activity: MapActivity? = null
    private var storeSubscription: Disposable? = null
    private val overlayManager = MapOverlayManager()
    /**
     * Holds one overlay per tile set of the drawn map, in config order; only the overlay at
     * tileSetIndex is visible.
     */
    private val tileOverlays = ArrayList<TileOverlay>()
    /**
     * Kept apart so that setZonesVisible can toggle these markers without a redraw; draw removes
     * them itself before adding new ones.
     */
    private val regionMarkers = ArrayList<Marker>()
    /**
     * The pin placed while adding a note; it is replaced on each map click in note mode and
     * removed when adding stops.
     */
    private var newNoteMarker: Marker? = null

    /**
     * Id of the map whose tiles and camera were last set up; null forces that setup on the next
     * draw.
     */
    private var drawnMapId: Int? = null
    /**
     * The drawKey values from the last finished draw; onStateChanged compares against them to skip
     * redraws when nothing drawn has changed.
     */
    private var drawnKey: List<Any?>? = null
    private var tileSetIndex = 0
    /**
     * While true, a map click places the new-note pin; otherwise map clicks do nothing.
     */
    private var addingNote = false
    /**
     * Remembered so that region markers created by later draws start hidden or shown to match.
     */
    private var zonesVisible = true

    // Search results and highlights: they hold until the categories are shown or hidden again.
    private var locationsVisible = true
    /**
     * Per-location show (true) or hide (false); in draw this outweighs both category visibility
     * and locationsVisible.
     */
    private val locationOverrides = HashMap<Int, Boolean>()
    /**
     * Location ids drawn with the azure pin instead of the default one.
     */
    private val highlighted = HashSet<Int>()

    fun markers(): MapOverlayManager = overlayManager

    override fun onMapReady(map: GoogleMap) {
        // A new activity brings a new map: what was drawn on the old one is dropped.
        overlayManager.clearAll()
        regionMarkers.clear()
        tileOverlays.clear()
        newNoteMarker = null
        // With drawnMapId reset, the following draw lays the tiles and moves the camera on the new
        // map.
        drawnMapId = null

        googleMap = map
        // No base map type is used, so the tile overlays are the only imagery shown.
        map.mapType = GoogleMap.MAP_TYPE_NONE
        map.setOnMarkerClickListener { onMarkerClick(it) }
        map.setOnPolygonClickListener { polygon ->
            if (polygon.locationId != null) activity?.showPolygonInfo(polygon)
        }
        map.setOnCircleClickListener { showLocationInfo(it.locationId) }
        map.setOnPolylineClickListener { showLocationInfo(it.locationId) }
        map.setOnMapClickListener { onMapClick(it) }

        // If the store is not ready yet this draws nothing; the next store change catches up,
        // because drawnMapId is still null.
        draw()
    }

    override fun onStart(activity: MapActivity) {
        this.activity = activity
        // Disposing any earlier subscription keeps a single store listener when onStart runs again
        // without a matching onStop.
        storeSubscription?.dispose()
        storeSubscription = store.asObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onStateChanged(it) }, { Timber.e(it) })
        // Catch up with what changed while no activity was attached.
        if (isStoreReady()) {
            onStateChanged(store.state)
        }
    }

    override fun onStop(activity: MapActivity) {
        if (this.activity === activity) {
            storeSubscription?.dispose()
            storeSubscription = null
            this.activity = null
        }
    }

    override fun isMapReady(): Boolean = googleMap != null

    override fun startAddingNote() {
        addingNote = true
        // notePosition stays null until the next map click in note mode sets it.
        notePosition = null
    }

    override fun stopAddingNote() {
        addingNote = false
        newNoteMarker?.remove()
        newNoteMarker = null
        activity?.hideSaveButton()
    }

    override fun setCategoriesVisible(ids: Set<Int>, visible: Boolean) {
        if (isStoreReady()) {
            // Any of the game's maps: a search's restore can come after the map was switched.
            for (category in store.state.game.maps.flatMap { map -> map.groups.flatMap { it.categories } }) {
                if (category.id in ids) {
                    category.visible = visible
                }
            }
        }
        // Showing or hiding categories ends any search: overrides, highlights and the hide-all
        // flag are dropped before the redraw.
        clearSearch()
        draw()
    }

    override fun setLocationsVisible(visible: Boolean) {
        // clearSearch sets locationsVisible to true, so the assignment must come after it to take
        // effect.
        clearSearch()
        locationsVisible = visible
        // Hiding all also hides every category, so the drawer list follows the map.
        if (!visible && isStoreReady()) AppSelectors.getCategories(store.state).forEach { it.visible = false }
        draw()
    }

    override fun showLocations(locations: List<Location>, visible: Boolean) {
        for (location in locations) {
            // Overrides accumulate until clearSearch; for example, showLocations([a, b], true)
            // then showLocations([b], false) leaves a shown and b hidden, whatever their
            // categories.
            locationOverrides[location.id] = visible
        }
        draw()
    }

    override fun highlightLocations(locations: List<Location>) {
        highlighted.clear()
        locations.mapTo(highlighted) { it.id }
        draw()
    }

    override fun selectLocation(id: Int) {
        if (!isStoreReady()) return
        val location = store.state.mapState.locations.get(id) ?: return

        // A missing or hidden marker is forced on by an override and a redraw, so the camera and
        // the info window have a marker to target.
        if (overlayManager.getLocationMarker(id)?.isVisible != true) {
            locationOverrides[id] = true
            draw()
        }
        googleMap?.animateCamera(CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude)))
        // The marker is looked up again because the draw above may have replaced every marker.
        overlayManager.getLocationMarker(id)?.showInfoWindow()
        activity?.showLocationInfo(location)
    }

    override fun switchMapLayer(): String {
        val state = store.state
        // Null counts as allowed here; only an explicit false leaves a map out of the cycle.
        val maps = state.mapState.maps.filter { it.available != false && it.published != false }

        if (maps.size > 1) {
            // An unknown current id gives -1, so the first listed map comes next; from the last
            // map it wraps around, for example index 2 of 3 goes to 0.
            val current = maps.indexOfFirst { it.id == state.mapState.currentMapId }
            val next = maps[(current + 1) % maps.size]
            store.dispatch(AppAction.SelectMapAction(next))
            // This runs before draw, so the new map's remembered category selection is in place
            // when it is drawn; by the time the store change reaches onStateChanged, drawnMapId
            // already matches.
            CategoryVisibilityManager.instance.setMapId(next)
            draw()
            // The drawer's map picker follows (and reloads its category list).
            activity?.selectNavigationItem(next.id)
            return next.title
        }

        // One map: switch between its tile layers instead.
        val mapData = currentMapData(state) ?: return ""
        val tileSets = mapData.config.tileSets
        // The overlays must match the tile sets in number. With three sets the index goes 0, 1, 2,
        // 0, and only that overlay stays visible.
        if (tileSets.size > 1 && tileOverlays.size == tileSets.size) {
            tileSetIndex = (tileSetIndex + 1) % tileSets.size
            tileOverlays.forEachIndexed { i, overlay -> overlay.isVisible = i == tileSetIndex }
            return tileSets[tileSetIndex].name
        }
        return mapData.title
    }

    override fun refresh() {
        draw()
    }

    override fun showRegion(region: Region) {
        // Regions without a zone are skipped; zone.zoom is passed straight to the camera.
        val zone = region.zone ?: return
        googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(zone.latitude, zone.longitude), zone.zoom))
    }

    override fun setZonesVisible(visible: Boolean) {
        // No redraw is needed: the stored flag also covers markers that later draws create.
        zonesVisible = visible
        for (marker in regionMarkers) {
            marker.isVisible = visible
        }
    }

    override fun highlightCategory(categoryId: Int) {
        if (!isStoreReady()) return
        val state = store.state
        for (category in AppSelectors.getCategories(state)) {
            // Every other category on the current map is hidden, so only this one stays shown.
            category.visible = category.id == categoryId
        }
        // clearSearch has to run between the visibility loop and the highlight loop, because it
        // empties highlighted.
        clearSearch()
        val locations = state.mapState.locations
        for (i in 0 until locations.size()) {
            val location = locations.valueAt(i)
            if (location.categoryId == categoryId) {
                highlighted.add(location.id)
            }
        }
        draw()
    }

    private fun clearSearch() {
        locationsVisible = true
        locationOverrides.clear()
        highlighted.clear()
    }

    private fun onStateChanged(state: AppState) {
        // Changes that arrive before a map exists are ignored; onMapReady draws the then-current
        // state itself.
        if (googleMap == null) return
        val mapId = state.mapState.currentMapId
        if (mapId != drawnMapId) {
            // Another map was picked: its remembered category visibility applies.
            state.mapState.maps.find { it.id == mapId }?.let { CategoryVisibilityManager.instance.setMapId(it) }
            draw()
        } else if (drawKey(state) != drawnKey) {
            draw()
        }
    }

    /** What the drawing depends on besides the categories' visibility. */
    private fun drawKey(state: AppState): List<Any?> = listOf(
        state.mapState.currentMapId,
        state.mapState.notesEnabled,
        state.mapState.foundLocationsEnabled,
        state.userState.notes,
        state.userState.foundLocations,
        state.filterState.categoryTags
    )

    private fun currentMapData(state: AppState): MapData? =
        state.game.maps.find { it.id == state.mapState.currentMapId }

    private fun draw() {
        val map = googleMap ?: return
        if (!isStoreReady()) return
        val state = store.state
        // Nothing is drawn until the current map id matches one of the loaded game's maps.
        val mapData = currentMapData(state) ?: return

        // Tiles and camera are set only when the map changes, so redraws in between keep the
        // user's camera position.
        if (drawnMapId != mapData.id) {
            drawnMapId = mapData.id
            clearSearch()
            drawTiles(map, mapData, state)
            val config = mapData.config
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(config.startLat, config.startLng), config.startZoom.toFloat()))
        }

        // Each draw starts from an empty set of overlay objects and region markers and adds back
        // those that apply now.
        overlayManager.clearAll()
        for (marker in regionMarkers) {
            marker.remove()
        }
        regionMarkers.clear()

        val found = LocationSelectors.foundLocationIds(state)
        val locations = state.mapState.locations
        for (i in 0 until locations.size()) {
            val location = locations.valueAt(i)
            // An override decides first; otherwise a location is shown only while locationsVisible
            // holds and the store's rules show it. For example, an override of false hides a
            // location even in a visible category.
            val shown = locationOverrides[location.id]
                ?: (locationsVisible && AppSelectors.isLocationShown(state, location))
            if (shown) {
                drawLocation(map, location, location.id in found)
            }
        }

        if (state.mapState.notesEnabled) {
            for (note in NotesSelector.getNotes(state)) {
                val marker = map.addMarker(MarkerOptions()
                    .position(LatLng(note.latitude, note.longitude))
                    .title(note.title)
                    .snippet(note.description)
                    .icon(noteIcon(note)))
                overlayManager.addNoteMarker(marker, note)
            }
        }

        // Region markers depend on the app config flag, and each takes the current zonesVisible
        // setting when it is created.
        if (AppConfig.instance.regionsEnabled) {
            for (region in AppSelectors.getRegions(state).orEmpty()) {
                val zone = region.zone ?: continue
                val marker = map.addMarker(MarkerOptions()
                    .position(LatLng(zone.latitude, zone.longitude))
                    .title(region.name)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))
                    .visible(zonesVisible))
                overlayManager.addRegionMarker(marker, region)
                regionMarkers.add(marker)
            }
        }

        // Recorded only at the end, so a draw that returned early keeps the old key and the next
        // state change tries again.
        drawnKey = drawKey(state)
    }

    private fun drawTiles(map: GoogleMap, mapData: MapData, state: AppState) {
        for (overlay in tileOverlays) {
            overlay.remove()
        }
        tileOverlays.clear()
        // Every new map starts on its first tile set.
        tileSetIndex = 0

        val baseUrl = state.game.remoteGameConfig.tilesBaseUrl
        // Only the first set's overlay starts visible; switchMapLayer later flips visibility
        // without adding overlays again.
        mapData.config.tileSets.forEachIndexed { i, tileSet ->
            tileOverlays.add(map.addTileOverlay(TileOverlayOptions()
                .tileProvider(TileSetProvider(baseUrl, tileSet))
                .visible(i == tileSetIndex)))
        }
    }

    private fun drawLocation(map: GoogleMap, location: Location, found: Boolean) {
        // Highlighted locations get the azure pin, and found ones are drawn at half opacity.
        val marker = map.addMarker(MarkerOptions()
            .position(LatLng(location.latitude, location.longitude))
            .title(location.name)
            .icon(if (location.id in highlighted) HIGHLIGHT_ICON else BitmapDescriptorFactory.defaultMarker())
            .alpha(if (found) FOUND_ALPHA else 1f))
        overlayManager.addLocationMarker(marker, location)

        // A location without a shape gets only its marker.
        val shape = location.shape ?: return
        drawShape(map, shape, location)
    }

    private fun drawShape(map: GoogleMap, shape: LocationShape, location: Location) {
        // Points with fewer than two values are dropped; each kept point is read as latitude then
        // longitude, and any extra values are ignored.
        val points = shape.points.filter { it.size >= 2 }.map { LatLng(it[0], it[1]) }
        if (points.isEmpty()) return

        // A circle uses only its first point as the centre and treats a missing radius as 0
        // metres; unknown types are logged and get no shape.
        when (shape.type) {
            "circle" -> overlayManager.addCircle(map.addCircle(CircleOptions()
                .center(points[0])
                .radius(shape.radius ?: 0.0)
                .strokeColor(SHAPE_STROKE)
                .fillColor(SHAPE_FILL)
                .clickable(true)), location)
            "polygon" -> overlayManager.addPolygon(map.addPolygon(PolygonOptions()
                .addAll(points)
                .strokeColor(SHAPE_STROKE)
                .fillColor(SHAPE_FILL)
                .clickable(true)), location)
            "polyline" -> overlayManager.addPolyline(map.addPolyline(PolylineOptions()
                .addAll(points)
                .color(SHAPE_STROKE)
                .clickable(true)), location)
            else -> Timber.w("Unknown shape type ${shape.type} of location ${location.id}")
        }
    }

    /** A pin in the note's colour (e.g. "#ff9800"), or the note pin when it has none. */
    private fun noteIcon(note: Note): BitmapDescriptor {
        val color = note.color
        if (color.isNullOrEmpty()) return NOTE_ICON
        val hsv = FloatArray(3)
        try {
            // parseColor throws for text it cannot read, and the catch falls back to the note pin.
            Color.colorToHSV(Color.parseColor(color), hsv)
        } catch (e: IllegalArgumentException) {
            return NOTE_ICON
        }
        // Only the hue is kept, since defaultMarker takes a hue; for example, "#ff9800" has a hue
        // of about 36, which gives an orange pin.
        return BitmapDescriptorFactory.defaultMarker(hsv[0] % 360f)
    }

    private fun onMarkerClick(marker: Marker): Boolean {
        // Without an activity, the click is left to the map's default handling.
        val activity = activity ?: return false
        when (val tag = marker.tag) {
            is Int -> activity.showMarkerInfo(marker)
            is Note -> activity.showNoteInfo(tag)
            // The info panel tells a region from its tag.
            is Region -> activity.showMarkerInfo(marker)
            else -> return false
        }
        // Returning true stops the map's default camera move and info window; other or missing
        // tags return false and keep that default.
        return true
    }

    private fun showLocationInfo(locationId: Int?) {
        if (locationId == null || !isStoreReady()) return
        val location = store.state.mapState.locations.get(locationId) ?: return
        activity?.showLocationInfo(location)
    }

    private fun onMapClick(point: LatLng) {
        if (!addingNote) return
        val map = googleMap ?: return
        // Each click moves the pending note: both the position and the pin are replaced.
        notePosition = point
        newNoteMarker?.remove()
        newNoteMarker = map.addMarker(MarkerOptions().position(point).icon(NOTE_ICON))
        activity?.showAddNoteFragment()
    }

    /** Tiles of one tile set: its pattern's {z}, {x} and {y} filled in, within its zooms and bounds. */
    private class TileSetProvider(private val baseUrl: String, private val tileSet: TileSet) : UrlTileProvider(TILE_SIZE, TILE_SIZE) {
        override fun getTileUrl(x: Int, y: Int, zoom: Int): URL? {
            // Returning null tells the map there is no tile here, so nothing is fetched outside
            // the set's zoom range.
            if (zoom < tileSet.minZoom || zoom > tileSet.maxZoom) return null
            // Bounds are optional and set per zoom; a zoom without bounds accepts every x and y.
            // For example, with x limited to 2..5 at zoom 3, tile x=6 gets null.
            val bounds = tileSet.bounds?.get(zoom)
            if (bounds != null && (x < bounds.x.min || x > bounds.x.max || y < bounds.y.min || y > bounds.y.max)) {
                return null
            }
            // A pattern that has its own scheme is used as is; otherwise it is taken as relative
            // to the game's tile base URL.
            val pattern = if (tileSet.pattern.contains("://")) tileSet.pattern else baseUrl + tileSet.pattern
            return try {
                // For example, "/t/{z}/{x}/{y}.png" at zoom 3, x 4, y 5 becomes
                // "<base>/t/3/4/5.png".
                URL(pattern.replace("{z}", zoom.toString()).replace("{x}", x.toString()).replace("{y}", y.toString()))
            } catch (e: MalformedURLException) {
                Timber.w(e)
                null
            }
        }
    }

    companion object {
        private const val TILE_SIZE = 256
        private const val FOUND_ALPHA = 0.5f
        private val SHAPE_STROKE = 0xffb71c1c.toInt()
        /**
         * This is the stroke's red with an alpha of 0x40, so the fill is about a quarter opaque.
         */
        private val SHAPE_FILL = 0x40b71c1c
        private val HIGHLIGHT_ICON = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)
        private val NOTE_ICON = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET)
    }
}
