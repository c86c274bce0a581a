/*
 * Converts RemoteMapConfig to and from JSON with the keys start_lat, start_lng, initial_zoom and
 * tile_sets. fromJson collects each value into a local nullable and skips unknown keys. Once the
 * object closes, it requires all four values, because the class declares no defaults and so needs
 * no mask or reflective constructor. toJson writes the four keys back in that order through the
 * same delegate adapters.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RemoteMapConfigJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RemoteMapConfig>() {
  /**
   * Index order here must match the branches 0 to 3 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("start_lat", "start_lng",
      "initial_zoom", "tile_sets")

  /**
   * One Double adapter reads and writes both coordinates.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "startLat")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "startZoom")

  /**
   * The parameterized List type lets Moshi find an element adapter for TileSet.
   */
  private val listOfTileSetAdapter: JsonAdapter<List<TileSet>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TileSet::class.java), emptySet(),
      "tileSets")

  override fun fromJson(reader: JsonReader): RemoteMapConfig {
    var startLat: Double? = null
    var startLng: Double? = null
    var startZoom: Int? = null
    var tileSets: List<TileSet>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are consumed whole so that newer fields in the JSON do not break parsing.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null for a known key throws at once, rather than leaving the value
        // unset.
        0 -> startLat = doubleAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("startLat", "start_lat", reader)
        1 -> startLng = doubleAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("startLng", "start_lng", reader)
        2 -> startZoom = intAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("startZoom", "initial_zoom", reader)
        3 -> tileSets = listOfTileSetAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("tileSets", "tile_sets", reader)
      }
    }
    reader.endObject()
    // Keys absent from the object throw missingProperty; they are checked in declaration order, so
    // the first missing one is reported.
    return RemoteMapConfig(
      startLat = startLat ?: throw Util.missingProperty("startLat", "start_lat", reader),
      startLng = startLng ?: throw Util.missingProperty("startLng", "start_lng", reader),
      startZoom = startZoom ?: throw Util.missingProperty("startZoom", "initial_zoom", reader),
      tileSets = tileSets ?: throw Util.missingProperty("tileSets", "tile_sets", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoteMapConfig?) {
    if (value_ == null) {
      // Wrapping the adapter with nullSafe writes a JSON null instead of reaching this throw.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("start_lat")
    doubleAdapter.toJson(writer, value_.startLat)
    writer.name("start_lng")
    doubleAdapter.toJson(writer, value_.startLng)
    writer.name("initial_zoom")
    intAdapter.toJson(writer, value_.startZoom)
    writer.name("tile_sets")
    listOfTileSetAdapter.toJson(writer, value_.tileSets)
    writer.endObject()
  }

  override fun toString(): String {
    // 37 is the exact length of the result: 21 for the prefix, 15 for the name and 1 for the
    // parenthesis.
    return buildString(37) {
      append("GeneratedJsonAdapter(").append("RemoteMapConfig").append(')')
    }
  }
}
