/*
 * Robolectric tests of the app-wide store, driven only through dispatched AppActions and read back
 * through the selector objects. Each test starts from a two-map GameData parsed from JSON that the
 * loc, cat and map helpers build. The fixture user holds found locations spread over both maps
 * plus id 999, which no map contains, along with one tracked category, one preset and one note per
 * map.
 */
package io.zaltalia.rdr2map

import io.zaltalia.rdr2map.data.store.AppAction
import io.zaltalia.rdr2map.data.store.AppSelectors
import io.zaltalia.rdr2map.data.store.LocationSelectors
import io.zaltalia.rdr2map.data.store.NotesSelector
import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.model.GameData
import io.zaltalia.rdr2map.model.Note
import io.zaltalia.rdr2map.model.Preset
import io.zaltalia.rdr2map.model.User
import io.zaltalia.rdr2map.utils.JsonHelper
import maps.MapInfo
import reactive.asObservable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Map 1: category 10 (100 cycle 1, 101 cycle 2, 102 every cycle), hidden category 11 (110). Map 2: category 20 (200). */
@RunWith(RobolectricTestRunner::class)
class StoreTest {
    /**
     * A null tag is written as JSON null, so loc(102, 10) is the untagged location that the cycle
     * test still expects to be shown.
     */
    private fun loc(id: Int, cat: Int, tag: Int? = null) =
        """{"id":$id,"name":"L$id","latitude":0,"longitude":0,"category_id":$cat,"tag":$tag}"""
    /**
     * group_id copies the category id (10, 11, 20), which is not the id of the group the map
     * helper wraps it in (1 or 2); the first test expects categoriesByGroup keyed by the wrapping
     * group's id.
     */
    private fun cat(id: Int, visible: Boolean, vararg locations: String) =
        """{"id":$id,"group_id":$id,"title":"C$id","icon":"i","visible":$visible,"premium":false,"locations":[${locations.joinToString(",")}]}"""
    /**
     * Each map gets exactly one group, whose id equals the map id and which holds every given
     * category; tile_sets is left empty.
     */
    private fun map(id: Int, vararg categories: String) =
        """{"id":$id,"title":"M$id","slug":"m","url":"u","config":{"start_lat":0,"start_lng":0,"initial_zoom":1,"tile_sets":[]},""" +
            """"groups":[{"id":$id,"title":"G$id","categories":[${categories.joinToString(",")}]}]}"""

    /**
     * Parsed with the app's own Moshi setup, so these keys must match what GameData's adapter
     * reads; a failed parse gives null, and the !! then fails every test while the class is being
     * built.
     */
    private val game = JsonHelper.moshi().adapter(GameData::class.java).fromJson(
        """{"id":1,"title":"G","slug":"g","domain":"d","config":{"url":"u","cdn_url":"c","tiles_base_url":"t",""" +
            """"marker_sprite_url":"m"},"maps":[${map(1, cat(10, true, loc(100, 10, 1), loc(101, 10, 2), loc(102, 10)),
            cat(11, false, loc(110, 11)))},${map(2, cat(20, true, loc(200, 20)))}]}""")!!
    private val maps = game.maps.map { MapInfo(it.id, it.title, it.slug, true, true) }
    private val note1 = Note("n1", "t", "d", null, 0.0, 0.0, 1)
    /**
     * The last Note argument lines up with the current map: while map 1 is current,
     * NotesSelector.getNotes returns only n1.
     */
    private val user = User(1, "u", "e", "tok", setOf(100, 200, 999), false, false, false, setOf(10),
        listOf(Preset(5, "p", listOf(10))), listOf(note1, Note("n2", "t", "d", null, 0.0, 0.0, 2)))

    private val state get() = store.state
    private fun found() = state.userState.foundLocations
    /**
     * Ids are read through size() and keyAt(), so the list follows the container's own key order.
     */
    private fun locationIds() = state.mapState.locations.let { l -> (0 until l.size()).map { l.keyAt(it) } }

    /**
     * Runs before each test and leaves map 1 current, with locations 100, 101, 102 and 110 loaded.
     */
    @Before
    fun initGame() = store.initGame(game, maps, 1)

    @Test
    fun initGameAndSelectMapBuildTheCurrentMapsStateAndEachDispatchEmitsOnce() {
        assertEquals(listOf(100, 101, 102, 110), locationIds())
        assertEquals(listOf(10, 11), AppSelectors.getCategories(state).map { it.id })

        // test() subscribes and records emitted states; exactly one value after one dispatch,
        // equal to the state afterwards. A fresh subscriber then gets nothing, so the latest state
        // is not replayed to late subscribers.
        val observer = store.asObservable().test()
        store.dispatch(AppAction.SelectMapAction(maps[1]))
        observer.assertValueCount(1)
        assertEquals(state, observer.values()[0])
        assertEquals(listOf(200), locationIds())
        assertEquals(setOf(2), state.categoryState.categoriesByGroup.keys)
        // The selected filter follows the selected map's id, 2 here.
        assertEquals(2, state.filterState.selectedFilter)
        store.asObservable().test().assertNoValues()
    }

    @Test
    fun loggedInUserIsSplitPerMapAndMarkUnmarkChangeFoundLocations() {
        store.dispatch(AppAction.UserLoggedIn(user))
        // Found ids are split by the map that contains them; 999 belongs to no map and lands in
        // neither set.
        assertEquals(mapOf(1 to setOf(100), 2 to setOf(200)), found())
        assertEquals(setOf(10), state.userState.trackedCategories)
        assertEquals(listOf(5), state.userState.presets.map { it.serverId })
        assertEquals(listOf(note1), NotesSelector.getNotes(state))

        store.dispatch(AppAction.MarkLocations(listOf(101)))
        assertEquals(mapOf(1 to setOf(100, 101), 2 to setOf(200)), found())
        // Only category 10's found ids come back, so 100 and 101 but not the unfound 102.
        assertEquals(listOf(100, 101), LocationSelectors.getMarkedLocationIds(state, 10))
        // One action unmarks across both maps; map 2 keeps its key with an empty set.
        store.dispatch(AppAction.UnmarkLocations(listOf(100, 200)))
        assertEquals(mapOf(1 to setOf(101), 2 to emptySet<Int>()), found())
    }

    @Test
    fun cycleTagsAndShowFoundDecideCountsAndShownLocations() {
        store.dispatch(AppAction.UserLoggedIn(user))
        val l = state.mapState.locations
        // With no tag filter, category 10 counts all three of its locations.
        assertEquals(3, AppSelectors.getCategoryLocationCount(state, 10))
        // The entry for category 11 is not kept; with tag 1 on category 10, the count is 100 (tag
        // 1) plus the untagged 102, giving 2.
        store.dispatch(AppAction.SetCategoryTags(mapOf(10 to 1, 11 to 1), listOf(10)))
        assertEquals(mapOf(10 to 1), state.filterState.categoryTags)
        assertEquals(2, AppSelectors.getCategoryLocationCount(state, 10))
        // 101 drops out on its tag 2, and 110 sits in category 11, which the fixture marks not
        // visible.
        assertEquals(listOf(true, false, true, false), listOf(100, 101, 102, 110).map { AppSelectors.isLocationShown(state, l[it]) })

        // 100 was found at login, so hiding found locations hides it.
        store.dispatch(AppAction.SetShowFound(false))
        assertFalse(AppSelectors.isLocationShown(state, l[100]))
        // Clearing the tags brings back 101, which is not found, while found ones stay hidden.
        store.dispatch(AppAction.SetCategoryTags(emptyMap(), listOf(10)))
        assertTrue(AppSelectors.isLocationShown(state, l[101]))
    }

    @Test
    fun trackNotesPresetsAndShowNotesUpdateUserState() {
        store.dispatch(AppAction.UserLoggedIn(user))
        store.dispatch(AppAction.TrackCategory(11))
        store.dispatch(AppAction.UntrackCategory(10))
        assertEquals(setOf(11), state.userState.trackedCategories)

        val edited = note1.copy(title = "edited")
        val added = note1.copy(id = "n3")
        // SaveNote replaces a note with the same id in place and appends one with a new id, so the
        // edited n1 keeps first position ahead of n3.
        store.dispatch(AppAction.SaveNote(edited))
        store.dispatch(AppAction.SaveNote(added))
        assertEquals(listOf(edited, added), NotesSelector.getNotes(state))
        store.dispatch(AppAction.DeleteNote(edited))
        assertEquals(listOf(added), NotesSelector.getNotes(state))

        // DeletePreset takes a server id; 5 is the preset that came with the login.
        store.dispatch(AppAction.AddPreset(Preset(6, "q", listOf(11))))
        store.dispatch(AppAction.DeletePreset(5))
        assertEquals(listOf(6), state.userState.presets.map { it.serverId })
        store.dispatch(AppAction.SetShowNotes(false))
        assertFalse(state.mapState.notesEnabled)
    }
}
