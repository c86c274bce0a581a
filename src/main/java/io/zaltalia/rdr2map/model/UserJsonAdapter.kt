/*
 * Converts a User to and from a JSON object with eleven required keys, using one Moshi sub-adapter
 * per value type. fromJson matches each key by its index in options and fills a nullable local for
 * each property. It builds the User only after the whole object is read, so an explicit null fails
 * at once while a missing key is reported at the end. toJson writes the same keys, so its output
 * carries every key that fromJson requires.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UserJsonAdapter(moshi: Moshi) : JsonAdapter<User>() {
    /**
     * selectName returns the position of the matched key, so "id" is 0 and "notes" is 10.
     * Inserting or reordering an entry shifts every branch in fromJson. The JSON key "api_token"
     * fills the authToken property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "username",
        "email",
        "api_token",
        "locations",
        "is_pro",
        "is_member",
        "has_ign_plus",
        "tracked_category_ids",
        "presets",
        "notes"
    )

    /**
     * Each sub-adapter is looked up once when this adapter is built and reused for every read and
     * write. The string adapter serves username, email and api_token alike.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(),
        "id"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "username"
    )

    /**
     * The element type is the boxed Integer because generic type arguments cannot be primitive.
     * This one adapter reads both locations and tracked_category_ids.
     */
    private val setOfIntAdapter: JsonAdapter<Set<Int>> = moshi.adapter(
        Types.newParameterizedType(Set::class.java, Int::class.javaObjectType),
        emptySet(),
        "locations"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType,
        emptySet(),
        "isPro"
    )

    private val listOfPresetAdapter: JsonAdapter<List<Preset>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Preset::class.java),
        emptySet(),
        "presets"
    )

    private val listOfNoteAdapter: JsonAdapter<List<Note>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Note::class.java),
        emptySet(),
        "notes"
    )

    override fun fromJson(reader: JsonReader): User {
        reader.beginObject()
        // A null local means the key has not been seen yet. A key that appears twice is simply
        // overwritten, so its last occurrence wins.
        var id: Int? = null
        var username: String? = null
        var email: String? = null
        var authToken: String? = null
        var locations: Set<Int>? = null
        var isPro: Boolean? = null
        var isMember: Boolean? = null
        var hasIgnPlus: Boolean? = null
        var trackedCategoryIds: Set<Int>? = null
        var presets: List<Preset>? = null
        var notes: List<Note>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key present with JSON null, such as "id": null, throws through unexpectedNull
                // instead of leaving the local null, because no User property here accepts null.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> username = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                    "username",
                    "username",
                    reader
                )
                2 -> email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "email",
                    "email",
                    reader
                )
                3 -> authToken = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("authToken", "api_token", reader)
                4 -> locations = setOfIntAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("locations", "locations", reader)
                5 -> isPro = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                    "isPro",
                    "is_pro",
                    reader
                )
                6 -> isMember = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                    "isMember",
                    "is_member",
                    reader
                )
                7 -> hasIgnPlus = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                    "hasIgnPlus",
                    "has_ign_plus",
                    reader
                )
                8 -> trackedCategoryIds = setOfIntAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("trackedCategoryIds", "tracked_category_ids", reader)
                9 -> presets = listOfPresetAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                    "presets",
                    "presets",
                    reader
                )
                10 -> notes = listOfNoteAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("notes", "notes", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName left the unmatched name unread, so skipName consumes it and
                    // skipValue consumes the whole value, nested objects included. For
                    // {"theme":{"a":2}}, the theme entry is dropped and the loop moves to the next
                    // key.
                    reader.skipValue()
                }
            }
        }
        // The reader must be past the closing brace before the User is built, so the caller's
        // reader is left after this object.
        reader.endObject()
        // Any key that was never seen leaves its local null and throws missingProperty, naming
        // both the property and its JSON key, such as authToken and api_token. The first missing
        // key in this argument order is the one reported.
        return User(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            username = username ?: throw Util.missingProperty("username", "username", reader),
            email = email ?: throw Util.missingProperty("email", "email", reader),
            authToken = authToken ?: throw Util.missingProperty("authToken", "api_token", reader),
            locations = locations ?: throw Util.missingProperty("locations", "locations", reader),
            isPro = isPro ?: throw Util.missingProperty("isPro", "is_pro", reader),
            isMember = isMember ?: throw Util.missingProperty("isMember", "is_member", reader),
            hasIgnPlus = hasIgnPlus ?: throw Util.missingProperty("hasIgnPlus", "has_ign_plus", reader),
            trackedCategoryIds = trackedCategoryIds
                ?: throw Util.missingProperty("trackedCategoryIds", "tracked_category_ids", reader),
            presets = presets ?: throw Util.missingProperty("presets", "presets", reader),
            notes = notes ?: throw Util.missingProperty("notes", "notes", reader)
        )
    }

    /**
     * A null User throws rather than writing JSON null, so nullable output has to go through
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: User?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All eleven keys are always written, with authToken under "api_token", because none of
        // the User properties can be null.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("username")
        stringAdapter.toJson(writer, value.username)
        writer.name("email")
        stringAdapter.toJson(writer, value.email)
        writer.name("api_token")
        stringAdapter.toJson(writer, value.authToken)
        writer.name("locations")
        setOfIntAdapter.toJson(writer, value.locations)
        writer.name("is_pro")
        booleanAdapter.toJson(writer, value.isPro)
        writer.name("is_member")
        booleanAdapter.toJson(writer, value.isMember)
        writer.name("has_ign_plus")
        booleanAdapter.toJson(writer, value.hasIgnPlus)
        writer.name("tracked_category_ids")
        setOfIntAdapter.toJson(writer, value.trackedCategoryIds)
        writer.name("presets")
        listOfPresetAdapter.toJson(writer, value.presets)
        writer.name("notes")
        listOfNoteAdapter.toJson(writer, value.notes)
        writer.endObject()
    }

    /**
     * The value 26 only sets the builder's starting capacity.
     */
    override fun toString(): String = buildString(26) {
        append("GeneratedJsonAdapter(").append("User").append(')')
    }
}
