/*
 * Reads and writes `DisplayGroupType` objects of the form `{"type": ..., "properties": {...}}`
 * using two adapters resolved from the supplied `Moshi`. `fromJson` requires `type` to be present
 * and non-null, leaves `properties` null when absent or null, and skips unknown keys. `toJson`
 * writes both keys in a fixed order.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException

class DisplayGroupTypeJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DisplayGroupType>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "properties")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  /**
   * Values typed `Any` go through Moshi's generic handling: JSON objects become maps, arrays
   * become lists, and numbers become `Double`.
   */
  private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
      emptySet(), "properties")

  override fun fromJson(reader: JsonReader): DisplayGroupType {
    var type: String? = null
    var properties: Map<String, Any>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = stringAdapter.fromJson(reader)
          if (type == null) {
            throw Util.unexpectedNull("type", "type", reader)
          }
        }
        1 -> properties = nullableMapOfStringAnyAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only `type` is checked here; `properties` may legitimately stay null.
    return DisplayGroupType(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        properties = properties
    )
  }

  @Throws(IOException::class)
  override fun toJson(writer: JsonWriter, value_: DisplayGroupType?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("properties")
    nullableMapOfStringAnyAdapter.toJson(writer, value_.properties)
    writer.endObject()
  }

  /**
   * 38 = 21 characters for "GeneratedJsonAdapter(" plus 16 for "DisplayGroupType" plus 1 for ")".
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("DisplayGroupType").append(')')
  }
}
