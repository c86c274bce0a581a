/*
 * Stand-in for the game's backend server (the host BackendApi talks to). A small working
 * replacement: it serves every BackendApi endpoint from stubs/backend/data/game.json, keeps all
 * changes in memory and starts afresh from the data file on each start(). "{base}" in the data
 * file becomes this server's own address (http://127.0.0.1:<port>). GET of any *.png path answers
 * a small generated image (media, icons, tiles). Compiled with the tests only.
 */
package backendstandin

import com.squareup.moshi.Json
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.UUID
import javax.imageio.ImageIO

class BackendServer(
    private val requestedPort: Int = 8089,
    private val dataFile: File = File("stubs/backend/data/game.json")
) {
    /** While true, game data answers 418 until a request brings a non-empty X-Recaptcha-Token. */
    @Volatile
    var demandRecaptcha: Boolean = false

    private val log = mutableListOf<String>()

    /** "METHOD /path?query body" of every request received, oldest first. */
    val requests: List<String>
        get() = synchronized(log) { log.toList() }

    private var server: HttpServer? = null

    /** The bound port (the chosen one when started with port 0). */
    val port: Int
        get() = server?.address?.port ?: requestedPort

    val baseUrl: String
        get() = "http://127.0.0.1:$port/"

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val random = SecureRandom()
    private val paidSignatures = mutableSetOf<String>()
    private val tokens = mutableMapOf<String, Int>()
    private lateinit var data: Data

    fun start() {
        val text = if (dataFile.exists()) dataFile.readText()
        else BackendServer::class.java.getResource("/" + dataFile.name)!!.readText()
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0)
        synchronized(this) {
            data = moshi.adapter(Data::class.java)
                .fromJson(text.replace("{base}", "http://127.0.0.1:${s.address.port}"))!!
            tokens.clear()
        }
        synchronized(log) { log.clear() }
        s.createContext("/") { handle(it) }
        s.start()
        server = s
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Makes verify-purchase accept this signature. */
    fun markPurchasePaid(signature: String) {
        synchronized(this) { paidSignatures.add(signature) }
    }

    // region Stored data

    class Data(val game: Game, val nazar: Nazar, val accounts: MutableList<Account>)

    class Game(
        val id: Int,
        val title: String,
        val slug: String,
        val domain: String,
        val config: GameConfig,
        val maps: List<MapDoc>
    )

    class GameConfig(
        val url: String,
        @Json(name = "cdn_url") val cdnUrl: String,
        @Json(name = "tiles_base_url") val tilesBaseUrl: String,
        @Json(name = "presets_enabled") val presetsEnabled: Boolean,
        @Json(name = "marker_sprite_url") val markerSpriteUrl: String
    )

    class MapDoc(
        val id: Int,
        val title: String,
        val slug: String,
        val url: String,
        val available: Boolean?,
        val enabled: Boolean?,
        @Json(name = "work_in_progress") val workInProgress: Boolean?,
        val config: MapConfig,
        val regions: List<RegionDoc>?,
        val groups: List<GroupDoc>
    ) {
        fun locations() = groups.flatMap { it.categories }.flatMap { it.locations }
    }

    class MapConfig(
        @Json(name = "start_lat") val startLat: Double,
        @Json(name = "start_lng") val startLng: Double,
        @Json(name = "initial_zoom") val initialZoom: Int,
        @Json(name = "tile_sets") val tileSets: List<TileSetDoc>
    )

    class TileSetDoc(
        val name: String,
        val pattern: String,
        @Json(name = "min_zoom") val minZoom: Int,
        @Json(name = "max_zoom") val maxZoom: Int
    )

    class RegionDoc(val id: Int, val name: String, val parent: Int? = null, val zone: ZoneDoc? = null)

    class ZoneDoc(val latitude: Double, val longitude: Double, val zoom: Double)

    class GroupDoc(val id: Int, val title: String, val categories: List<CategoryDoc>)

    class CategoryDoc(
        val id: Int,
        @Json(name = "group_id") val groupId: Int,
        val title: String,
        val icon: String,
        val info: String? = null,
        val visible: Boolean,
        val premium: Boolean,
        @Json(name = "display_type") val displayType: String? = null,
        val locations: List<LocationDoc>
    )

    class LocationDoc(
        val id: Int,
        val name: String,
        val description: String? = null,
        val latitude: Double,
        val longitude: Double,
        @Json(name = "category_id") val categoryId: Int,
        val tag: Int? = null,
        val media: List<MediaDoc> = emptyList(),
        val shape: ShapeDoc? = null
    )

    class MediaDoc(val url: String, val type: String = "image")

    class ShapeDoc(val type: String, val points: List<List<Double>>, val radius: Double? = null)

    class Nazar(val cycles: Map<String, Int>, @Json(name = "valid_for_today") val validForToday: Boolean)

    class Account(
        val id: Int,
        val username: String,
        val email: String,
        val password: String,
        @Json(name = "is_pro") var isPro: Boolean,
        @Json(name = "is_member") val isMember: Boolean,
        @Json(name = "has_ign_plus") val hasIgnPlus: Boolean,
        val locations: MutableSet<Int>,
        @Json(name = "tracked_category_ids") val trackedCategoryIds: MutableSet<Int>,
        val presets: MutableList<PresetDoc>,
        val notes: MutableList<NoteDoc>
    )

    class PresetDoc(val id: Int, val name: String, val categories: List<Int>)

    class NoteDoc(
        val id: String,
        val title: String,
        val description: String,
        val color: String? = null,
        val latitude: Double,
        val longitude: Double,
        @Json(name = "map_id") val mapId: Int
    )

    class PresetBody(val name: String? = null, val categories: List<Int>? = null)

    class PurchaseBody(val signature: String? = null, val data: String? = null)

    // endregion

    // region HTTP

    private class Reply(val status: Int, val body: ByteArray?, val type: String = "application/json; charset=utf-8")

    private class Call(
        val method: String,
        val segments: List<String>,
        val query: Map<String, String>,
        val body: String,
        val contentType: String,
        val recaptcha: String?,
        val token: String?
    ) {
        val form: Map<String, String> by lazy {
            if (contentType.startsWith("application/x-www-form-urlencoded")) parseForm(body) else emptyMap()
        }

        /** The path's wildcard parts ("*" segments) when method and path fit pattern, else null. */
        fun at(method: String, pattern: String): List<String>? {
            val want = pattern.split("/")
            if (method != this.method || want.size != segments.size) return null
            val args = mutableListOf<String>()
            for (i in want.indices) {
                if (want[i] == "*") args.add(segments[i]) else if (want[i] != segments[i]) return null
            }
            return args
        }
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val uri = exchange.requestURI
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val pathAndQuery = if (uri.rawQuery == null) uri.rawPath else "${uri.rawPath}?${uri.rawQuery}"
            synchronized(log) {
                log.add(listOf(exchange.requestMethod, pathAndQuery, body).filter { it.isNotEmpty() }.joinToString(" "))
            }
            val headers = exchange.requestHeaders
            val call = Call(
                method = exchange.requestMethod,
                segments = uri.rawPath.trim('/').split("/").map { decode(it) },
                query = parseForm(uri.rawQuery ?: ""),
                body = body,
                contentType = headers.getFirst("Content-Type") ?: "",
                recaptcha = headers.getFirst("X-Recaptcha-Token"),
                token = headers.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            )
            synchronized(this) { route(call) }
        } catch (e: Exception) {
            message(500, e.toString())
        }
        exchange.responseHeaders.set("Content-Type", reply.type)
        if (reply.body == null) {
            exchange.sendResponseHeaders(reply.status, -1)
        } else {
            exchange.sendResponseHeaders(reply.status, reply.body.size.toLong())
            exchange.responseBody.write(reply.body)
        }
        exchange.close()
    }

    private fun route(c: Call): Reply {
        if (c.method == "GET" && c.segments.last().endsWith(".png")) return png(c.segments.joinToString("/"))
        c.at("POST", "api/v1/login")?.let { return login(c) }
        c.at("POST", "api/v1/register")?.let { return register(c) }
        c.at("GET", "api/v1/games/*/full")?.let { return gameData(c, it[0]) }
        c.at("GET", "api/v1/nazar-cycles")?.let { return json(200, data.nazar) }
        c.at("GET", "api/v1/search")?.let { return search(c) }

        val needsUser = c.segments.size > 2 && c.segments[0] == "api" && c.segments[1] == "v1" &&
                c.segments[2] in setOf("user", "account", "verify-purchase")
        if (!needsUser) return message(404, "Not found")
        val user = c.token?.let { tokens[it] }?.let { id -> data.accounts.find { it.id == id } }
            ?: return message(401, "Unauthenticated.")

        c.at("GET", "api/v1/user/full")?.let { return json(200, userJson(user, c.token!!)) }
        c.at("POST", "api/v1/user/categories")?.let {
            val category = c.form["category"]?.toIntOrNull()?.let { categoryById(it) }
                ?: return invalid(mapOf("category" to "The selected category is invalid."))
            user.trackedCategoryIds.add(category.id)
            return noContent()
        }
        c.at("DELETE", "api/v1/user/categories/*")?.let {
            val category = categoryById(it[0].toIntOrNull()) ?: return message(404, "Category not found")
            user.trackedCategoryIds.remove(category.id)
            return noContent()
        }
        c.at("POST", "api/v1/user/categories/*/reset")?.let {
            val category = categoryById(it[0].toIntOrNull()) ?: return message(404, "Category not found")
            user.locations.removeAll(category.locations.map { l -> l.id }.toSet())
            return noContent()
        }
        c.at("PUT", "api/v1/user/locations/*")?.let {
            val location = allLocations().find { l -> l.id == it[0].toIntOrNull() }
                ?: return message(404, "Location not found")
            user.locations.add(location.id)
            return noContent()
        }
        c.at("DELETE", "api/v1/user/locations/*")?.let {
            it[0].toIntOrNull()?.let { id -> user.locations.remove(id) }
            return noContent()
        }
        c.at("POST", "api/v1/account/reset")?.let { return resetAccount(c, user) }
        c.at("POST", "api/v1/user/presets")?.let {
            val body = parseJson(c.body, PresetBody::class.java)
            if (body?.name.isNullOrBlank()) return invalid(mapOf("name" to "The name field is required."))
            val preset = PresetDoc(
                (data.accounts.flatMap { a -> a.presets }.maxOfOrNull { p -> p.id } ?: 0) + 1,
                body!!.name!!,
                body.categories ?: emptyList()
            )
            user.presets.add(preset)
            return json(200, preset)
        }
        c.at("DELETE", "api/v1/user/presets/*")?.let {
            val preset = user.presets.find { p -> p.id == it[0].toIntOrNull() } ?: return message(404, "Preset not found")
            user.presets.remove(preset)
            return noContent()
        }
        c.at("POST", "api/v1/user/notes")?.let { return saveNote(c, user, null) }
        c.at("PUT", "api/v1/user/notes/*")?.let {
            val note = user.notes.find { n -> n.id == it[0] } ?: return message(404, "Note not found")
            return saveNote(c, user, note)
        }
        c.at("DELETE", "api/v1/user/notes/*")?.let {
            if (!user.notes.removeAll { n -> n.id == it[0] }) return message(404, "Note not found")
            return noContent()
        }
        c.at("POST", "api/v1/verify-purchase/google-play")?.let {
            val body = parseJson(c.body, PurchaseBody::class.java)
            if (body?.signature.isNullOrEmpty() || body?.data.isNullOrEmpty()) {
                return invalid(mapOf("signature" to "The signature and data fields are required."))
            }
            if (body!!.signature !in paidSignatures) return message(402, "Payment not verified")
            user.isPro = true
            return noContent()
        }
        return message(404, "Not found")
    }

    // endregion

    // region Endpoints

    private fun login(c: Call): Reply {
        val email = c.form["email"] ?: ""
        val user = data.accounts.find { it.email.equals(email, ignoreCase = true) && it.password == c.form["password"] }
            ?: return message(401, "Invalid credentials")
        return json(200, userJson(user, newToken(user)))
    }

    private fun register(c: Call): Reply {
        val f = c.form
        val username = f["username"]?.trim() ?: ""
        val email = f["email"]?.trim() ?: ""
        val password = f["password"] ?: ""
        val errors = linkedMapOf<String, String>()
        when {
            username.isEmpty() -> errors["username"] = "The username field is required."
            username.length < 3 -> errors["username"] = "The username must be at least 3 characters."
            data.accounts.any { it.username.equals(username, ignoreCase = true) } ->
                errors["username"] = "The username has already been taken."
        }
        when {
            email.isEmpty() -> errors["email"] = "The email field is required."
            !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email) -> errors["email"] = "The email must be a valid email address."
            data.accounts.any { it.email.equals(email, ignoreCase = true) } -> errors["email"] = "The email has already been taken."
        }
        when {
            password.isEmpty() -> errors["password"] = "The password field is required."
            password.length < 6 -> errors["password"] = "The password must be at least 6 characters."
            password != f["password_confirmation"] -> errors["password"] = "The password confirmation does not match."
        }
        if (f["recaptcha"].isNullOrEmpty()) errors["recaptcha"] = "The recaptcha field is required."
        if (errors.isNotEmpty()) return invalid(errors)
        val user = Account(
            id = (data.accounts.maxOfOrNull { it.id } ?: 0) + 1,
            username = username,
            email = email,
            password = password,
            isPro = false,
            isMember = false,
            hasIgnPlus = false,
            locations = linkedSetOf(),
            trackedCategoryIds = linkedSetOf(),
            presets = mutableListOf(),
            notes = mutableListOf()
        )
        data.accounts.add(user)
        return json(200, userJson(user, newToken(user)))
    }

    private fun gameData(c: Call, gameId: String): Reply {
        if (gameId.toIntOrNull() != data.game.id) return message(404, "Game not found")
        if (demandRecaptcha) {
            if (c.recaptcha.isNullOrEmpty()) return message(418, "Recaptcha required")
            demandRecaptcha = false
        }
        return json(200, data.game)
    }

    private fun search(c: Call): Reply {
        val map = data.game.maps.find { it.id == c.query["map_id"]?.toIntOrNull() } ?: return message(404, "Map not found")
        val query = c.query["query"]?.trim() ?: ""
        val user = c.token?.let { tokens[it] }?.let { id -> data.accounts.find { it.id == id } }
        if (query.isEmpty()) return json(200, mapOf("locations" to emptyList<Int>(), "notes" to emptyList<String>()))
        return json(200, mapOf(
            "locations" to map.locations().filter { it.name.contains(query, ignoreCase = true) }.map { it.id },
            "notes" to (user?.notes ?: emptyList<NoteDoc>())
                .filter { it.mapId == map.id && it.title.contains(query, ignoreCase = true) }.map { it.id }
        ))
    }

    private fun resetAccount(c: Call, user: Account): Reply {
        if (c.form["game_id"]?.toIntOrNull() != data.game.id) return message(404, "Game not found")
        val categoryIds = idList(c.form["category_ids"])
        val tags = idList(c.form["tag_ids"])
        val reset = allLocations().filter {
            (categoryIds == null || it.categoryId in categoryIds) && (tags == null || it.tag in tags)
        }.map { it.id }.toSet()
        user.locations.removeAll(reset)
        return noContent()
    }

    private fun saveNote(c: Call, user: Account, old: NoteDoc?): Reply {
        val f = c.form
        val errors = linkedMapOf<String, String>()
        val title = f["title"]?.trim() ?: ""
        val latitude = f["latitude"]?.toDoubleOrNull()
        val longitude = f["longitude"]?.toDoubleOrNull()
        val mapId = f["map_id"]?.toIntOrNull()
        if (title.isEmpty()) errors["title"] = "The title field is required."
        if (latitude == null) errors["latitude"] = "The latitude must be a number."
        if (longitude == null) errors["longitude"] = "The longitude must be a number."
        if (data.game.maps.none { it.id == mapId }) errors["map_id"] = "The selected map id is invalid."
        if (errors.isNotEmpty()) return invalid(errors)
        val note = NoteDoc(
            id = old?.id ?: UUID.randomUUID().toString(),
            title = title,
            description = f["description"] ?: "",
            color = f["color"]?.takeIf { it.isNotEmpty() },
            latitude = latitude!!,
            longitude = longitude!!,
            mapId = mapId!!
        )
        if (old == null) user.notes.add(note) else user.notes[user.notes.indexOf(old)] = note
        return json(200, note)
    }

    // endregion

    // region Helpers

    private fun allLocations() = data.game.maps.flatMap { it.locations() }

    private fun categoryById(id: Int?) =
        data.game.maps.flatMap { it.groups }.flatMap { it.categories }.find { it.id == id }

    private fun newToken(user: Account): String {
        val bytes = ByteArray(30).also { random.nextBytes(it) }
        val token = bytes.joinToString("") { "%02x".format(it) }
        tokens[token] = user.id
        return token
    }

    private fun userJson(user: Account, token: String) = linkedMapOf(
        "id" to user.id,
        "username" to user.username,
        "email" to user.email,
        "api_token" to token,
        "locations" to user.locations,
        "is_pro" to user.isPro,
        "is_member" to user.isMember,
        "has_ign_plus" to user.hasIgnPlus,
        "tracked_category_ids" to user.trackedCategoryIds,
        "presets" to user.presets,
        "notes" to user.notes
    )

    /** Comma-separated ids, or null when absent or blank (no filter). */
    private fun idList(value: String?): Set<Int>? =
        value?.takeIf { it.isNotBlank() }?.split(",")?.mapNotNull { it.trim().toIntOrNull() }?.toSet()

    private fun <T> parseJson(body: String, type: Class<T>): T? =
        try {
            moshi.adapter(type).fromJson(body)
        } catch (e: Exception) {
            null
        }

    private fun json(status: Int, value: Any): Reply =
        Reply(status, moshi.adapter(Any::class.java).toJson(value).toByteArray(Charsets.UTF_8))

    private fun message(status: Int, text: String) = json(status, mapOf("message" to text))

    private fun invalid(errors: Map<String, String>) = json(400, mapOf(
        "message" to "The given data was invalid.",
        "errors" to errors.mapValues { listOf(it.value) }
    ))

    private fun noContent() = Reply(204, null)

    private fun png(path: String): Reply {
        val image = BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(path.hashCode() and 0xffffff)
        g.fillRect(0, 0, 32, 32)
        g.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return Reply(200, out.toByteArray(), "image/png")
    }

    // endregion

    companion object {
        private fun decode(s: String): String = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")

        private fun parseForm(text: String): Map<String, String> =
            text.split("&").filter { it.isNotEmpty() }.associate {
                val parts = it.split("=", limit = 2)
                URLDecoder.decode(parts[0], "UTF-8") to URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
            }
    }
}

/** Manual run: `BackendServerKt [port] [data file]`; serves until killed. */
fun main(args: Array<String>) {
    val server = BackendServer(
        args.getOrNull(0)?.toInt() ?: 8089,
        File(args.getOrNull(1) ?: "stubs/backend/data/game.json")
    )
    server.start()
    println("Backend stand-in listening on ${server.baseUrl}")
    Thread.currentThread().join()
}
