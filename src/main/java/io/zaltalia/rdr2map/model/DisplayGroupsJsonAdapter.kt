/*
 * Reads and writes the `DisplayGroups` root object, whose single required key, `categories`, maps
 * integer ids to lists of `DisplayGroupType`. Each list element is decoded by whatever adapter the
 * `Moshi` instance supplies for `DisplayGroupType`. Unknown top-level keys are skipped.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException

class DisplayGroupsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DisplayGroups>() {
  private val options: JsonReader.Options = JsonReader.Options.of("categories")

  /**
   * `javaObjectType` gives the boxed `Integer` that map keys require. JSON object keys are
   * strings, so each key is read as an `Int`: for example, "12" becomes 12, and a non-numeric key
   * fails.
   */
  private val mapOfIntListOfDisplayGroupTypeAdapter: JsonAdapter<Map<Int, List<DisplayGroupType>>> =
      moshi.adapter(
      Types.newParameterizedType(Map::class.java, Int::class.javaObjectType, Types.newParameterizedType(List::class.java, DisplayGroupType::class.java)),
      emptySet(), "categories")

  override fun fromJson(reader: JsonReader): DisplayGroups {
    var categories: Map<Int, List<DisplayGroupType>>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for `categories` throws here immediately; an absent key throws
        // `missingProperty` after the loop.
        0 -> categories =
            mapOfIntListOfDisplayGroupTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "categories", "categories", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DisplayGroups(
        categories = categories ?: throw Util.missingProperty("categories",
            "categories", reader)
    )
  }

  @Throws(IOException::class)
  override fun toJson(writer: JsonWriter, value_: DisplayGroups?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("categories")
    mapOfIntListOfDisplayGroupTypeAdapter.toJson(writer, value_.categories)
    writer.endObject()
  }

  /**
   * 35 = 21 characters for "GeneratedJsonAdapter(" plus 13 for "DisplayGroups" plus 1 for ")".
   */
  override fun toString(): String = buildString(35) {
    append("GeneratedJsonAdapter(").append("DisplayGroups").append(')')
  }
}
