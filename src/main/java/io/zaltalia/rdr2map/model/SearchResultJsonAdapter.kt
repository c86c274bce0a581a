/*
 * Converts SearchResult to and from JSON with the keys locations and notes, each holding a list.
 * fromJson skips unknown keys, rejects an explicit null for either list and requires both keys
 * before building the result. toJson writes the two keys back in the same order.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SearchResultJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SearchResult>() {
  private val options: JsonReader.Options = JsonReader.Options.of("locations", "notes")

  /**
   * javaObjectType gives Integer, since list elements are boxed and a primitive int cannot be a
   * type argument.
   */
  private val listOfIntAdapter: JsonAdapter<List<Int>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "locations")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "notes")

  override fun fromJson(reader: JsonReader): SearchResult {
    var locations: List<Int>? = null
    var notes: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // The key and its whole value are skipped, so nested unknown objects are passed over
          // too.
          reader.skipName()
          reader.skipValue()
        }
        0 -> locations = listOfIntAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("locations", "locations", reader)
        1 -> notes = listOfStringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("notes", "notes", reader)
      }
    }
    reader.endObject()
    // locations is checked first, so when both keys are absent the error names locations.
    return SearchResult(
      locations = locations ?: throw Util.missingProperty("locations", "locations", reader),
      notes = notes ?: throw Util.missingProperty("notes", "notes", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: SearchResult?) {
    if (value_ == null) {
      // Wrapping the adapter with nullSafe writes a JSON null instead of reaching this throw.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("locations")
    listOfIntAdapter.toJson(writer, value_.locations)
    writer.name("notes")
    listOfStringAdapter.toJson(writer, value_.notes)
    writer.endObject()
  }

  override fun toString(): String {
    // 34 is the exact length of the result: 21 for the prefix, 12 for the name and 1 for the
    // parenthesis.
    return buildString(34) {
      append("GeneratedJsonAdapter(").append("SearchResult").append(')')
    }
  }
}
