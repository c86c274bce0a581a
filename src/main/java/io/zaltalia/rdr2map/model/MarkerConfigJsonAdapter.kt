/*
 * Maps a JSON object of five integers (width, height, x, y and pixelRatio) to MarkerConfig and
 * back. A single Int adapter parses and writes every field. Each key is matched by its position in
 * the options list. The object is built only once all five values have been read, and any missing
 * or null value fails the whole read.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MarkerConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MarkerConfig>() {
    /**
     * pixelRatio is matched only with this exact camelCase spelling. A key such as pixel_ratio
     * would be skipped as unknown and then reported as missing.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("width", "height",
            "x", "y", "pixelRatio")

    /**
     * Values must be whole numbers that fit in an Int; a fractional ratio such as 1.5 is rejected
     * by this adapter.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "width")

    override fun fromJson(reader: JsonReader): MarkerConfig {
        var width: Int? = null
        var height: Int? = null
        var x: Int? = null
        var y: Int? = null
        var pixelRatio: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
            -1 -> {
              // Unknown name, skip it.
              reader.skipName()
              reader.skipValue()
            }
            0 -> {
              width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width", reader)
            }
            1 -> {
              height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height", reader)
            }
            2 -> {
              x = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("x", "x", reader)
            }
            3 -> {
              y = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("y", "y", reader)
            }
            4 -> {
              pixelRatio = intAdapter.fromJson(reader)
                  ?: throw Util.unexpectedNull("pixelRatio", "pixelRatio", reader)
            }
            }
        }
        reader.endObject()
        // Every field is required and the checks run in argument order, so
        // {"width":32,"height":32} fails on x, the first missing value checked.
        return MarkerConfig(
            width = width ?: throw Util.missingProperty("width", "width", reader),
            height = height ?: throw Util.missingProperty("height", "height", reader),
            x = x ?: throw Util.missingProperty("x", "x", reader),
            y = y ?: throw Util.missingProperty("y", "y", reader),
            pixelRatio = pixelRatio ?: throw Util.missingProperty("pixelRatio", "pixelRatio", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: MarkerConfig?) {
        if (value == null) {
            // Writing a null marker is refused; wrap the adapter with nullSafe() where a null must
            // be written.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("width")
        intAdapter.toJson(writer, value.width)
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        writer.name("x")
        intAdapter.toJson(writer, value.x)
        writer.name("y")
        intAdapter.toJson(writer, value.y)
        writer.name("pixelRatio")
        intAdapter.toJson(writer, value.pixelRatio)
        writer.endObject()
    }

    /**
     * 34 equals 21 characters of prefix, 12 for MarkerConfig and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("MarkerConfig").append(')') }
}
