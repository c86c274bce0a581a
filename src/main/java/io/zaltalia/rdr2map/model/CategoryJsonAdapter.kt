/*
 * Converts `Category` objects to and from JSON through Moshi, mapping JSON keys such as `group_id`
 * and `display_type` onto the model's properties. The constructor resolves one typed adapter per
 * value kind from the supplied `Moshi`, and both directions delegate each value to them.
 * `fromJson` accepts keys in any order, collects values into nullable locals, and builds the
 * `Category` only after the object closes. An explicit JSON null for a required key fails at once
 * with `unexpectedNull`, while an absent key fails later with `missingProperty`. `toJson` writes
 * all nine keys in one fixed order.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException

class CategoryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Category>() {
  /**
   * Each name's position here is the index `selectName` returns, so the `when` branches in
   * `fromJson` depend on this order; inserting a name shifts every later branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "group_id", "title",
      "icon", "info", "visible", "locations", "premium", "display_type")

  /**
   * One `Int` adapter serves both `id` and `group_id`; likewise `stringAdapter` serves `title` and
   * `icon`, and `booleanAdapter` serves `visible` and `premium`.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  /**
   * Used for `info` and `display_type`, the only keys whose JSON null is accepted.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "info")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "visible")

  private val listOfLocationAdapter: JsonAdapter<List<Location>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Location::class.java),
      emptySet(), "locations")

  override fun fromJson(reader: JsonReader): Category {
    // Null here means the key has not been seen yet; if a key is repeated in the input, the later
    // value overwrites the earlier one.
    var id: Int? = null
    var groupId: Int? = null
    var title: String? = null
    var icon: String? = null
    var info: String? = null
    var visible: Boolean? = null
    var locations: List<Location>? = null
    var premium: Boolean? = null
    var displayType: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // Example: `{"id": null}` throws here with `unexpectedNull`, whereas `{}` reaches the
          // constructor call below and throws `missingProperty`.
          id = intAdapter.fromJson(reader)
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
        }
        1 -> {
          groupId = intAdapter.fromJson(reader)
          if (groupId == null) {
            throw Util.unexpectedNull("groupId", "group_id", reader)
          }
        }
        2 -> {
          title = stringAdapter.fromJson(reader)
          if (title == null) {
            throw Util.unexpectedNull("title", "title", reader)
          }
        }
        3 -> {
          icon = stringAdapter.fromJson(reader)
          if (icon == null) {
            throw Util.unexpectedNull("icon", "icon", reader)
          }
        }
        // No null check, so an explicit null and an absent key both leave `info` null in the
        // result.
        4 -> info = nullableStringAdapter.fromJson(reader)
        5 -> {
          visible = booleanAdapter.fromJson(reader)
          if (visible == null) {
            throw Util.unexpectedNull("visible", "visible", reader)
          }
        }
        6 -> {
          locations = listOfLocationAdapter.fromJson(reader)
          if (locations == null) {
            throw Util.unexpectedNull("locations", "locations", reader)
          }
        }
        7 -> {
          premium = booleanAdapter.fromJson(reader)
          if (premium == null) {
            throw Util.unexpectedNull("premium", "premium", reader)
          }
        }
        8 -> displayType = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // `skipValue` consumes the whole value, including nested arrays or objects, so the
          // reader is positioned on the next key and unknown fields are tolerated.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required values are checked here in argument order, so when several are missing the error
    // names `id` first.
    return Category(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        groupId = groupId ?: throw Util.missingProperty("groupId", "group_id", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        icon = icon ?: throw Util.missingProperty("icon", "icon", reader),
        info = info,
        visible = visible ?: throw Util.missingProperty("visible", "visible", reader),
        locations = locations ?: throw Util.missingProperty("locations", "locations", reader),
        premium = premium ?: throw Util.missingProperty("premium", "premium", reader),
        displayType = displayType
    )
  }

  @Throws(IOException::class)
  override fun toJson(writer: JsonWriter, value_: Category?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys come out in the same order as `options`; whether the null `info` or `display_type`
    // values appear in the output depends on the writer's `serializeNulls` setting.
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("group_id")
    intAdapter.toJson(writer, value_.groupId)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("icon")
    stringAdapter.toJson(writer, value_.icon)
    writer.name("info")
    nullableStringAdapter.toJson(writer, value_.info)
    writer.name("visible")
    booleanAdapter.toJson(writer, value_.visible)
    writer.name("locations")
    listOfLocationAdapter.toJson(writer, value_.locations)
    writer.name("premium")
    booleanAdapter.toJson(writer, value_.premium)
    writer.name("display_type")
    nullableStringAdapter.toJson(writer, value_.displayType)
    writer.endObject()
  }

  /**
   * The capacity of 30 is the exact length of the result: "GeneratedJsonAdapter(" is 21
   * characters, plus 8 for "Category", plus 1 for ")".
   */
  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("Category").append(')')
  }
  }
