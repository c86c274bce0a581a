/*
 * Keeps the single app state in the top-level store and pushes each new state to subscribers of
 * updates. initGame must run before dispatch or any read of state, since state is lateinit; after
 * that, each dispatch reduces the current state with one action into a new copy. Switching maps
 * rebuilds the location index, the category groups and the filter map through withMap, and the
 * user's found locations are split by map when the game is set up or a user logs in.
 */
package io.zaltalia.rdr2map.data.store

import android.util.SparseArray
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.zaltalia.rdr2map.backend.UserManager
import io.zaltalia.rdr2map.model.Category
import io.zaltalia.rdr2map.model.GameData
import io.zaltalia.rdr2map.model.Location
import io.zaltalia.rdr2map.model.MapData
import io.zaltalia.rdr2map.model.User
import maps.MapInfo

val store = AppStore()

fun isStoreReady(): Boolean = store.isReady()

/**
 * Holds the app state. dispatch reduces synchronously and then emits the new state.
 */
class AppStore {
    // Unset until initGame runs; reading it earlier throws, and isReady lets callers check first.
    lateinit var state: AppState
        private set

    private val subject = PublishSubject.create<AppState>()

    internal val updates: Observable<AppState> get() = subject

    fun isReady(): Boolean = ::state.isInitialized

    // initGame and dispatch share the instance lock, so each state is built and emitted before the
    // next one starts, and subscribers receive the states in that order.
    @Synchronized
    fun initGame(game: GameData, maps: List<MapInfo>, currentMapId: Int) {
        // Starts with empty locations, categories and tags; withMap then fills them for
        // currentMapId.
        val initial = AppState(
            game,
            MapState(maps, currentMapId, SparseArray()),
            CategoryState(emptyMap()),
            FilterState(currentMapId, emptyMap(), emptyMap()),
            userStateOf(UserManager.instance.currentUser, game)
        )
        state = withMap(initial, currentMapId)
        subject.onNext(state)
    }

    @Synchronized
    fun dispatch(action: AppAction) {
        state = reduce(state, action)
        subject.onNext(state)
    }

    private fun reduce(state: AppState, action: AppAction): AppState {
        val userState = state.userState
        return when (action) {
            is AppAction.UserLoggedIn -> state.copy(userState = userStateOf(action.user, state.game))
            is AppAction.SetCategoryTags -> {
                // Only ids listed in categoryIds change: with tags {1: 3} and ids [1, 2], category
                // 1 gets cycle 3, category 2 loses its cycle, and any other id keeps its cycle.
                val tags = state.filterState.categoryTags.toMutableMap()
                for (id in action.categoryIds) {
                    val tag = action.tags[id]
                    if (tag != null) tags[id] = tag else tags.remove(id)
                }
                state.copy(filterState = state.filterState.copy(categoryTags = tags))
            }
            is AppAction.SelectMapAction -> withMap(state, action.map.id)
            is AppAction.SetShowNotes -> state.copy(mapState = state.mapState.copy(notesEnabled = action.enabled))
            is AppAction.SetShowFound -> state.copy(mapState = state.mapState.copy(foundLocationsEnabled = action.enabled))
            is AppAction.UntrackCategory ->
                state.copy(userState = userState.copy(trackedCategories = userState.trackedCategories - action.categoryId))
            is AppAction.TrackCategory ->
                state.copy(userState = userState.copy(trackedCategories = userState.trackedCategories + action.categoryId))
            is AppAction.UnmarkLocations ->
                state.copy(userState = userState.copy(foundLocations = userState.foundLocations.mapValues { it.value - action.locationIds }))
            is AppAction.MarkLocations -> {
                // Found ids are added to the current map's set only; because it is a set, an id
                // marked twice is stored once.
                val mapId = state.mapState.currentMapId
                val found = userState.foundLocations[mapId].orEmpty() + action.locationIds
                state.copy(userState = userState.copy(foundLocations = userState.foundLocations + (mapId to found)))
            }
            is AppAction.DeleteNote ->
                state.copy(userState = userState.copy(notes = userState.notes.filter { it.id != action.note.id }))
            is AppAction.SaveNote -> {
                // An existing note keeps its place in the list and is swapped for the new one; a
                // note with an unknown id is appended.
                val notes = if (userState.notes.any { it.id == action.note.id }) {
                    userState.notes.map { if (it.id == action.note.id) action.note else it }
                } else {
                    userState.notes + action.note
                }
                state.copy(userState = userState.copy(notes = notes))
            }
            is AppAction.DeletePreset ->
                state.copy(userState = userState.copy(presets = userState.presets.filter { it.serverId != action.serverId }))
            is AppAction.AddPreset -> state.copy(userState = userState.copy(presets = userState.presets + action.preset))
        }
    }

    /**
     * Points the state at the given map and rebuilds everything that depends on it.
     */
    private fun withMap(state: AppState, mapId: Int): AppState {
        // An unknown map id gives empty locations and categories rather than failing.
        val map: MapData? = state.game.maps.find { it.id == mapId }
        val locations = SparseArray<Location>()
        val allCategories = SparseArray<Category>()
        // LinkedHashMap keeps the groups in the map's order.
        val categoriesByGroup = LinkedHashMap<Int, SparseArray<Category>>()
        for (group in map?.groups.orEmpty()) {
            val groupCategories = SparseArray<Category>()
            for (category in group.categories) {
                groupCategories.put(category.id, category)
                // allCategories is keyed by category id across all groups, so a category id found
                // in two groups keeps the later one.
                allCategories.put(category.id, category)
                for (location in category.locations) {
                    locations.put(location.id, location)
                }
            }
            categoriesByGroup[group.id] = groupCategories
        }
        return state.copy(
            mapState = state.mapState.copy(currentMapId = mapId, locations = locations),
            categoryState = CategoryState(categoriesByGroup),
            filterState = state.filterState.copy(selectedFilter = mapId, categoryMap = mapOf(mapId to allCategories))
        )
    }

    /**
     * Found location ids are grouped by the map that holds them; ids no map holds are dropped.
     */
    private fun userStateOf(user: User?, game: GameData): UserState {
        // No user means no found locations, tracked categories, notes or presets.
        if (user == null) {
            return UserState(null, emptyMap(), emptySet(), emptyList(), emptyList())
        }
        // Indexes every location id of every map to its map id; an id that appears on two maps is
        // assigned to the later map.
        val mapOfLocation = HashMap<Int, Int>()
        for (map in game.maps) {
            for (group in map.groups) {
                for (category in group.categories) {
                    for (location in category.locations) {
                        mapOfLocation[location.id] = map.id
                    }
                }
            }
        }
        // For example, found ids [10, 11, 99], where 10 and 11 lie on map 2 and 99 on no map, give
        // {2: {10, 11}}.
        val found = user.locations
            .filter { mapOfLocation.containsKey(it) }
            .groupBy { mapOfLocation.getValue(it) }
            .mapValues { it.value.toSet() }
        return UserState(user, found, user.trackedCategoryIds, user.notes, user.presets)
    }
}
