/*
 * Converts TagFilters to and from a JSON object with the keys "cycles" and "valid_for_today",
 * handing each value to a Moshi adapter built once in the constructor. Reading collects both
 * fields into locals, skips unknown keys and builds the object only after the closing brace, so
 * key order in the input does not matter.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TagFiltersJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TagFilters>() {
  /**
   * selectName returns indexes in this order, so 0 is cycles and 1 is valid_for_today; reordering
   * the names means reordering the when branches too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("cycles", "valid_for_today")

  private val mapOfIntIntAdapter: JsonAdapter<Map<Int, Int>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Int::class.javaObjectType,
      Int::class.javaObjectType), emptySet(), "cycles")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "validForToday")

  override fun fromJson(reader: JsonReader): TagFilters {
    var cycles: Map<Int, Int>? = null
    var validForToday: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // JSON object keys are strings, so the map adapter parses them as Int: {"1": 3} becomes
        // the entry 1 to 3. An explicit null is rejected rather than treated as absent.
        0 -> cycles = mapOfIntIntAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("cycles", "cycles", reader)
        1 -> validForToday = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("validForToday", "valid_for_today", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TagFilters(
        cycles = cycles ?: throw Util.missingProperty("cycles", "cycles", reader),
        validForToday = validForToday ?: throw Util.missingProperty("validForToday",
            "valid_for_today", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: TagFilters?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("cycles")
    mapOfIntIntAdapter.toJson(writer, value_.cycles)
    writer.name("valid_for_today")
    booleanAdapter.toJson(writer, value_.validForToday)
    writer.endObject()
  }

  /**
   * Capacity 32 is the exact length of the result: 21 for the prefix, 10 for the type name and 1
   * for the bracket.
   */
  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("TagFilters").append(')')
  }
}
