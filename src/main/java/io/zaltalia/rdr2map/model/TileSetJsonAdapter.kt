/*
 * Converts TileSet to and from JSON, requiring name, pattern, min_zoom and max_zoom and treating
 * bounds as optional. Reading fills nullable locals while mask0 records whether the defaulted
 * bounds parameter appeared, then picks either the plain constructor or Kotlin's defaults
 * constructor, which is found by reflection once and cached. Writing emits the keys in declaration
 * order.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TileSetJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TileSet>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name", "pattern", "min_zoom",
      "max_zoom", "bounds")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "minZoom")

  private val nullableMapOfIntZoomTileBoundsAdapter: JsonAdapter<Map<Int, ZoomTileBounds>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Int::class.javaObjectType,
      ZoomTileBounds::class.java), emptySet(), "bounds")

  @Volatile
  private var constructorRef: Constructor<TileSet>? = null

  override fun fromJson(reader: JsonReader): TileSet {
    var name: String? = null
    var pattern: String? = null
    var minZoom: Int? = null
    var maxZoom: Int? = null
    var bounds: Map<Int, ZoomTileBounds>? = null
    // Starts with every bit set; bit 4 (0x10) stands for bounds, the fifth constructor parameter,
    // and a set bit tells the defaults constructor to use the declared default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> name = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("name", "name", reader)
        1 -> pattern = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("pattern", "pattern", reader)
        2 -> minZoom = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("minZoom", "min_zoom", reader)
        3 -> maxZoom = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("maxZoom", "max_zoom", reader)
        4 -> {
          // A JSON null here is accepted and still clears the bit, so present-but-null and absent
          // both end with bounds null, by different constructors.
          bounds = nullableMapOfIntZoomTileBoundsAdapter.fromJson(reader)
          // Clear the bit of the defaulted "bounds" parameter once it is present.
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: input without "bounds" leaves mask0 at -1, which fails this test, so the else
    // branch passes -1 and bounds gets its default null.
    if (mask0 == 0xffffffef.toInt()) {
      // Every defaulted parameter was present, so the primary constructor is called directly.
      return TileSet(
          name = name ?: throw Util.missingProperty("name", "name", reader),
          pattern = pattern ?: throw Util.missingProperty("pattern", "pattern", reader),
          minZoom = minZoom ?: throw Util.missingProperty("minZoom", "min_zoom", reader),
          maxZoom = maxZoom ?: throw Util.missingProperty("maxZoom", "max_zoom", reader),
          bounds = bounds
      )
    } else {
      // Missing defaulted parameters are filled in by the synthetic defaults constructor.
      val localConstructor: Constructor<TileSet> = this.constructorRef ?:
          TileSet::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Map::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Required fields are checked before the reflective call, so a missing name throws the same
      // error on both paths; the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          name ?: throw Util.missingProperty("name", "name", reader),
          pattern ?: throw Util.missingProperty("pattern", "pattern", reader),
          minZoom ?: throw Util.missingProperty("minZoom", "min_zoom", reader),
          maxZoom ?: throw Util.missingProperty("maxZoom", "max_zoom", reader),
          bounds,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: TileSet?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("pattern")
    stringAdapter.toJson(writer, value_.pattern)
    writer.name("min_zoom")
    intAdapter.toJson(writer, value_.minZoom)
    writer.name("max_zoom")
    intAdapter.toJson(writer, value_.maxZoom)
    writer.name("bounds")
    nullableMapOfIntZoomTileBoundsAdapter.toJson(writer, value_.bounds)
    writer.endObject()
  }

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("TileSet").append(')')
  }
}
