/*
 * Converts between JSON objects and MapData, mapping snake_case keys such as work_in_progress and
 * map_style to the model's properties. Nested values go to child adapters that are obtained once
 * from the Moshi instance when the adapter is built. fromJson gathers fields into local nullable
 * variables in any key order. It builds MapData once the object closes. toJson writes the same
 * eleven keys in a fixed order.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MapDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MapData>() {
    /**
     * selectName returns a key's position in this list, so this order must match the numbered
     * branches in fromJson. Inserting a name at position 2 would shift slug to index 3, and its
     * value would land in the url branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "slug",
            "url", "groups", "available", "enabled", "work_in_progress", "config",
            "regions", "map_style")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "id")

    /**
     * One String adapter serves title, slug and url alike, even though it is labelled title.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "title")

    private val listOfCategoryGroupAdapter: JsonAdapter<List<CategoryGroup>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, CategoryGroup::class.java),
            emptySet(), "groups")

    /**
     * Uses the boxed Boolean class so that a JSON null can come back as null. It is shared by
     * available, enabled and work_in_progress.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "available")

    private val remoteMapConfigAdapter: JsonAdapter<RemoteMapConfig> =
            moshi.adapter(RemoteMapConfig::class.java, emptySet(), "config")

    private val nullableListOfRegionAdapter: JsonAdapter<List<Region>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Region::class.java),
            emptySet(), "regions")

    private val nullableMapStyleConfigAdapter: JsonAdapter<MapStyleConfig?> =
            moshi.adapter(MapStyleConfig::class.java, emptySet(), "mapStyle")

    override fun fromJson(reader: JsonReader): MapData {
        var id: Int? = null
        var title: String? = null
        var slug: String? = null
        var url: String? = null
        var groups: List<CategoryGroup>? = null
        var available: Boolean? = null
        var enabled: Boolean? = null
        var workInProgress: Boolean? = null
        var config: RemoteMapConfig? = null
        var regions: List<Region>? = null
        var mapStyle: MapStyleConfig? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice overwrites its earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
            -1 -> {
              // Unknown name, skip it.
              reader.skipName()
              // Skipping the whole value, including nested objects or arrays, keeps the reader on
              // the next key, so extra fields in the input do not break parsing.
              reader.skipValue()
            }
            0 -> {
              // A required field rejects an explicit JSON null here with unexpectedNull. An absent
              // key is caught later by missingProperty, so the two failures give different errors.
              id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
            }
            1 -> {
              title = stringAdapter.fromJson(reader)
                  ?: throw Util.unexpectedNull("title", "title", reader)
            }
            2 -> {
              slug = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("slug", "slug", reader)
            }
            3 -> {
              url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
            }
            4 -> {
              groups = listOfCategoryGroupAdapter.fromJson(reader)
                  ?: throw Util.unexpectedNull("groups", "groups", reader)
            }
            5 -> {
              // The optional flags treat null and absence alike: both leave the variable null, and
              // MapData receives null.
              available = nullableBooleanAdapter.fromJson(reader)
            }
            6 -> {
              enabled = nullableBooleanAdapter.fromJson(reader)
            }
            7 -> {
              workInProgress = nullableBooleanAdapter.fromJson(reader)
            }
            8 -> {
              config = remoteMapConfigAdapter.fromJson(reader)
                  ?: throw Util.unexpectedNull("config", "config", reader)
            }
            9 -> {
              // regions and map_style are optional as well; a missing key or a null leaves them
              // null instead of failing.
              regions = nullableListOfRegionAdapter.fromJson(reader)
            }
            10 -> {
              mapStyle = nullableMapStyleConfigAdapter.fromJson(reader)
            }
            }
        }
        // Required values are checked only after the whole object is consumed. For example, an
        // object with every key except config fails with missingProperty for config.
        reader.endObject()
        return MapData(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader),
            slug = slug ?: throw Util.missingProperty("slug", "slug", reader),
            url = url ?: throw Util.missingProperty("url", "url", reader),
            groups = groups ?: throw Util.missingProperty("groups", "groups", reader),
            available = available,
            enabled = enabled,
            workInProgress = workInProgress,
            config = config ?: throw Util.missingProperty("config", "config", reader),
            regions = regions,
            mapStyle = mapStyle
        )
    }

    override fun toJson(writer: JsonWriter, value: MapData?) {
        if (value == null) {
            // A null input is rejected rather than written as JSON null; callers who need null
            // output must wrap this adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("slug")
        stringAdapter.toJson(writer, value.slug)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("groups")
        listOfCategoryGroupAdapter.toJson(writer, value.groups)
        writer.name("available")
        nullableBooleanAdapter.toJson(writer, value.available)
        writer.name("enabled")
        nullableBooleanAdapter.toJson(writer, value.enabled)
        writer.name("work_in_progress")
        nullableBooleanAdapter.toJson(writer, value.workInProgress)
        writer.name("config")
        remoteMapConfigAdapter.toJson(writer, value.config)
        writer.name("regions")
        nullableListOfRegionAdapter.toJson(writer, value.regions)
        writer.name("map_style")
        nullableMapStyleConfigAdapter.toJson(writer, value.mapStyle)
        writer.endObject()
    }

    /**
     * The capacity 29 is the exact length of the result: 21 characters for GeneratedJsonAdapter(,
     * 7 for MapData and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("MapData").append(')') }
}
