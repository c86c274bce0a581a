/*
 * Reads and writes MapStyleConfig, whose two fields are both required. Each key is parsed by its
 * own child adapter, in any order, and the object is built only after the closing brace. Unknown
 * keys are skipped, and the same JSON names are used on output, so a written value reads back the
 * same.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MapStyleConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MapStyleConfig>() {
    /**
     * Index 0 is style_template and index 1 is display_groups, matching the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("style_template",
            "display_groups")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "styleTemplate")

    private val displayGroupsAdapter: JsonAdapter<DisplayGroups> =
            moshi.adapter(DisplayGroups::class.java, emptySet(), "displayGroups")

    override fun fromJson(reader: JsonReader): MapStyleConfig {
        var styleTemplate: String? = null
        var displayGroups: DisplayGroups? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
            -1 -> {
              // Unknown name, skip it.
              reader.skipName()
              // Skipping the value keeps the reader on the next name even when the ignored value
              // is nested.
              reader.skipValue()
            }
            0 -> {
              // An explicit null fails here, naming both the property and its JSON key; an absent
              // key fails later in missingProperty instead.
              styleTemplate = stringAdapter.fromJson(reader)
                  ?: throw Util.unexpectedNull("styleTemplate", "style_template", reader)
            }
            1 -> {
              displayGroups = displayGroupsAdapter.fromJson(reader)
                  ?: throw Util.unexpectedNull("displayGroups", "display_groups", reader)
            }
            }
        }
        reader.endObject()
        // The first check to fail decides the error. If both keys are missing, styleTemplate is
        // reported.
        return MapStyleConfig(
            styleTemplate = styleTemplate ?: throw Util.missingProperty("styleTemplate", "style_template",
                    reader),
            displayGroups = displayGroups ?: throw Util.missingProperty("displayGroups", "display_groups",
                    reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: MapStyleConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("style_template")
        stringAdapter.toJson(writer, value.styleTemplate)
        writer.name("display_groups")
        displayGroupsAdapter.toJson(writer, value.displayGroups)
        writer.endObject()
    }

    /**
     * 36 is the exact length of the result: 21 for the prefix, 14 for MapStyleConfig and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("MapStyleConfig").append(')') }
}
