/*
 * Converts ZoomTileBounds to and from a JSON object whose x and y keys each hold a
 * TileBoundsMinMax, with one shared sub-adapter handling both. fromJson collects the two values
 * and skips unknown keys. It builds the result only after the object closes, and toJson always
 * writes x and then y.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ZoomTileBoundsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ZoomTileBounds>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "x",
        "y",
    )

    /**
     * x and y share a type, so one adapter serves both axes.
     */
    private val tileBoundsMinMaxAdapter: JsonAdapter<TileBoundsMinMax> = moshi.adapter(
        TileBoundsMinMax::class.java,
        emptySet(),
        "x",
    )

    override fun fromJson(reader: JsonReader): ZoomTileBounds {
        reader.beginObject()
        var xBounds: TileBoundsMinMax? = null
        var yBounds: TileBoundsMinMax? = null
        while (reader.hasNext()) {
            // Index 0 is "x" and 1 is "y", following options. An explicit null throws at once, and
            // a repeated key keeps its last value.
            when (reader.selectName(options)) {
                0 -> xBounds = tileBoundsMinMaxAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("x", "x", reader)
                1 -> yBounds = tileBoundsMinMaxAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("y", "y", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that was never seen throws missingProperty here, with x checked before y.
        return ZoomTileBounds(
            x = xBounds ?: throw Util.missingProperty("x", "x", reader),
            y = yBounds ?: throw Util.missingProperty("y", "y", reader)
        )
    }

    /**
     * Null input throws instead of writing JSON null, so nullable output needs nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: ZoomTileBounds?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("x")
        tileBoundsMinMaxAdapter.toJson(writer, value.x)
        writer.name("y")
        tileBoundsMinMaxAdapter.toJson(writer, value.y)
        writer.endObject()
    }

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("ZoomTileBounds").append(')')
    }
}
