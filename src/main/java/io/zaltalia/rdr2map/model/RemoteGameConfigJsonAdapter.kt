/*
 * Converts RemoteGameConfig to and from a JSON object with the keys url, cdn_url, tiles_base_url,
 * presets_enabled and marker_sprite_url. fromJson gathers values in any order into local nullables
 * and records in a bit mask whether presets_enabled appeared. It then builds the object with the
 * plain constructor or, when that key was absent, with a reflective constructor that applies the
 * parameter's default. toJson writes all five keys back in a fixed order, and the reflective
 * constructor is cached in a volatile field shared across calls.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemoteGameConfigJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RemoteGameConfig>() {
  /**
   * selectName returns the index into this list, so the order here must match the branches 0 to 4
   * in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("url", "cdn_url",
      "tiles_base_url", "presets_enabled", "marker_sprite_url")

  /**
   * One String adapter serves all four string keys; the name argument appears in lookup error
   * messages.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "gameUrl")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "presetsEnabled")

  /**
   * Caches the defaults-aware constructor after the first lookup; two threads may both look it up,
   * and the later write replaces the earlier.
   */
  @Volatile
  private var constructorRef: Constructor<RemoteGameConfig>? = null

  override fun fromJson(reader: JsonReader): RemoteGameConfig {
    var gameUrl: String? = null
    var cdnUrl: String? = null
    var tilesBaseUrl: String? = null
    var presetsEnabled: Boolean? = false
    var markerSpriteUrl: String? = null
    // All bits set means every defaulted parameter takes its default; bit 3 stands for
    // presetsEnabled, the fourth constructor parameter.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Both the name and the value must be consumed so the next hasNext sees the following
          // key.
          reader.skipName()
          reader.skipValue()
        }
        0 -> gameUrl = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("gameUrl", "url", reader)
        1 -> cdnUrl = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("cdnUrl", "cdn_url", reader)
        2 -> tilesBaseUrl = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("tilesBaseUrl", "tiles_base_url", reader)
        3 -> {
          presetsEnabled = booleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("presetsEnabled", "presets_enabled", reader)
          // Clearing bit 3 marks presetsEnabled as supplied: -1 and 0xfffffff7 gives -9, the value
          // checked after the loop.
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> markerSpriteUrl = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("markerSpriteUrl", "marker_sprite_url", reader)
      }
    }
    reader.endObject()
    // -9 means presets_enabled was read, so every argument is known and the plain constructor is
    // enough.
    if (mask == -9) {
      return RemoteGameConfig(
        gameUrl = gameUrl ?: throw Util.missingProperty("gameUrl", "url", reader),
        cdnUrl = cdnUrl ?: throw Util.missingProperty("cdnUrl", "cdn_url", reader),
        tilesBaseUrl = tilesBaseUrl ?: throw Util.missingProperty("tilesBaseUrl", "tiles_base_url",
            reader),
        presetsEnabled = presetsEnabled!!,
        markerSpriteUrl = markerSpriteUrl ?: throw Util.missingProperty("markerSpriteUrl", "marker_sprite_url",
            reader)
      )
    } else {
      // Here bit 3 is still set, so this constructor ignores the false passed for presetsEnabled
      // and uses the default; the trailing null fills its marker parameter.
      @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<RemoteGameConfig> =
          this.constructorRef ?:
          RemoteGameConfig::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
              String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      return localConstructor.newInstance(
          gameUrl ?: throw Util.missingProperty("gameUrl", "url", reader),
          cdnUrl ?: throw Util.missingProperty("cdnUrl", "cdn_url", reader),
          tilesBaseUrl ?: throw Util.missingProperty("tilesBaseUrl", "tiles_base_url", reader),
          presetsEnabled,
          markerSpriteUrl ?: throw Util.missingProperty("markerSpriteUrl", "marker_sprite_url", reader),
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RemoteGameConfig?) {
    if (value_ == null) {
      // Wrapping the adapter with nullSafe writes a JSON null instead of reaching this throw.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    stringAdapter.toJson(writer, value_.gameUrl)
    writer.name("cdn_url")
    stringAdapter.toJson(writer, value_.cdnUrl)
    writer.name("tiles_base_url")
    stringAdapter.toJson(writer, value_.tilesBaseUrl)
    writer.name("presets_enabled")
    booleanAdapter.toJson(writer, value_.presetsEnabled)
    writer.name("marker_sprite_url")
    stringAdapter.toJson(writer, value_.markerSpriteUrl)
    writer.endObject()
  }

  override fun toString(): String {
    // 38 is the exact length of the result: 21 for the prefix, 16 for the class name and 1 for the
    // closing parenthesis.
    return buildString(38) {
      append("GeneratedJsonAdapter(").append("RemoteGameConfig").append(')')
    }
  }
}
