/*
 * Parses hand-written JSON through the app's Moshi instance and checks the models that come out.
 * The strings nest: location sits inside category, category inside map, and map inside the
 * document that game() builds. A replace on map can therefore remove or null a key several levels
 * down. "x" keys placed at several levels must be skipped without error. assertFails expects a
 * JsonDataException whose message contains the given text.
 */
package io.zaltalia.rdr2map

import com.squareup.moshi.JsonDataException
import io.zaltalia.rdr2map.model.GameData
import io.zaltalia.rdr2map.model.MediaItem
import io.zaltalia.rdr2map.model.RemoteGameConfig
import io.zaltalia.rdr2map.model.User
import io.zaltalia.rdr2map.utils.JsonHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/** Through the app's Moshi: hand-written adapters for some models, reflection for the rest. */
class GameDataParsingTest {
    private val moshi = JsonHelper.moshi()

    /**
     * Has no presets_enabled key; the last lines of the first test add it.
     */
    private val config = """{"url":"u","cdn_url":"c","tiles_base_url":"t","marker_sprite_url":"m"}"""
    private val location = """{"id":100,"name":"A","latitude":1.5,"longitude":2,"category_id":10,"x":[1]}"""
    /**
     * The second location carries tag, a media object with only a url, and a shape, while the
     * first location has none of these.
     */
    private val category = """{"id":10,"group_id":1,"title":"T","icon":"i","visible":true,"premium":false,""" +
            """"display_type":"d","x":{},"locations":[$location,{"id":101,"name":"B","latitude":0,"longitude":0,""" +
            """"category_id":10,"tag":3,"media":[{"url":"v"}],"shape":{"type":"circle","points":[[1,2]],"radius":5}}]}"""
    /**
     * Has no available or map style keys, and only the second tile set has bounds, keyed by the
     * zoom as a string.
     */
    private val map = """{"id":1,"title":"M","slug":"m","url":"w","work_in_progress":true,""" +
            """"config":{"start_lat":1,"start_lng":2,"initial_zoom":3,"tile_sets":[""" +
            """{"name":"a","pattern":"p","min_zoom":1,"max_zoom":7},""" +
            """{"name":"b","pattern":"p","min_zoom":1,"max_zoom":7,"bounds":{"3":{"x":{"min":1,"max":2},"y":{"min":3,"max":4}}}}]},""" +
            """"regions":[{"id":1,"name":"R"},{"id":2,"name":"S","parent":1,"zone":{"latitude":1,"longitude":2,"zoom":4.5}}],""" +
            """"groups":[{"id":1,"title":"G","categories":[$category]}]}"""

    /**
     * Wraps one map in a game document, so the parsed maps list always has exactly one entry and
     * single() succeeds.
     */
    private fun game(json: String = map) = moshi.adapter(GameData::class.java).fromJson(
        """{"id":1,"title":"G","slug":"g","domain":"d","x":{"a":[1,{"b":2}]},"config":$config,"maps":[$json]}""")!!

    /**
     * A parse that returns normally fails the test. Any exception other than JsonDataException
     * propagates and fails it too.
     */
    private fun assertFails(message: String, parse: () -> Any?) {
        try {
            parse()
            fail("parsed without $message")
        } catch (e: JsonDataException) {
            assertTrue(e.message, e.message!!.contains(message))
        }
    }

    @Test
    fun documentParsesWithOptionalFieldsDefaultedAndUnknownKeysSkipped() {
        val game = game()
        assertEquals(RemoteGameConfig("u", "c", "t", false, "m"), game.remoteGameConfig)
        val map = game.maps.single()
        assertEquals(listOf(1, true, null, null), listOf(map.id, map.workInProgress, map.available, map.mapStyle))
        val tileSets = map.config.tileSets
        assertNull(tileSets[0].bounds)
        // The bounds key arrives as the JSON string "3" but is read back as the Int key 3.
        assertEquals(listOf(3, 4), tileSets[1].bounds!!.getValue(3).y.let { listOf(it.min, it.max) })
        val (r1, r2) = map.regions!!
        // Region 1 has neither parent nor zone. Region 2's zone zoom 4.5 comes out as a Float.
        assertEquals(listOf(null, null, 1, 4.5f), listOf(r1.parent, r1.zone, r2.parent, r2.zone!!.zoom))
        val category = map.groups.single().categories.single()
        assertEquals(listOf(null, "d", true), listOf(category.info, category.displayType, category.visible))
        val (plain, full) = category.locations
        // The missing tag and shape become null, and the missing media list becomes empty.
        assertEquals(listOf(10, null, emptyList<MediaItem>(), null), listOf(plain.categoryId, plain.tag, plain.media, plain.shape))
        // The media object has no type, so it comes out as "image". The radius 5 is read as the
        // Double 5.0.
        assertEquals(listOf(3, listOf(MediaItem("v", "image")), 5.0), listOf(full.tag, full.media, full.shape!!.radius))

        // With presets_enabled added as true, presetsEnabled must parse as true.
        val withPresets = config.replace("}", ""","presets_enabled":true}""")
        assertTrue(moshi.adapter(RemoteGameConfig::class.java).fromJson(withPresets)!!.presetsEnabled)
    }

    @Test
    fun missingOrNullRequiredKeysFailNamingTheKey() {
        // Each case drops or nulls one required key. The message names the Kotlin property and
        // adds the JSON name in parentheses when the two differ, as for category_id.
        assertFails("'slug' missing") { game(map.replace(""""slug":"m",""", "")) }
        assertFails("'categoryId' (JSON name 'category_id') missing") { game(map.replace(""""category_id":10,"x"""", """"x"""")) }
        assertFails("'gameUrl' (JSON name 'url') missing") {
            moshi.adapter(RemoteGameConfig::class.java).fromJson(config.replace(""""url":"u",""", ""))
        }
        // "title":"T" belongs to the category and "name":"A" to the first location.
        assertFails("'title' was null") { game(map.replace(""""title":"T"""", """"title":null""")) }
        assertFails("'name' was null") { game(map.replace(""""name":"A"""", """"name":null""")) }
    }

    @Test
    fun userDocumentReadsApiTokenAndRequiresIt() {
        // locations repeats 1, so the parsed set holds only 1 and 2.
        val json = """{"id":7,"username":"u","email":"e","api_token":"tok","locations":[1,1,2],"is_pro":false,""" +
                """"is_member":true,"has_ign_plus":false,"tracked_category_ids":[10],"presets":[{"id":5,"name":"p","categories":[10]}],""" +
                """"notes":[{"id":"n","title":"t","description":"d","latitude":1,"longitude":2,"map_id":1}]}"""
        val adapter = moshi.adapter(User::class.java)
        val user = adapter.fromJson(json)!!
        // api_token becomes authToken and a preset's id becomes serverId. A note without a color
        // key gets a null color.
        assertEquals(listOf("tok", setOf(1, 2), 5, 1, null), listOf(user.authToken, user.locations,
                user.presets.single().serverId, user.notes.single().mapId, user.notes.single().color))
        assertFails("'authToken' (JSON name 'api_token') missing") { adapter.fromJson(json.replace(""""api_token":"tok",""", "")) }
    }
}
