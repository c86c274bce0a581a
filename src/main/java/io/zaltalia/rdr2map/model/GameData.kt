/*
 * Holds one game's id, title, slug, domain, map list and remote configuration, decoded by a
 * Moshi-generated adapter; the JSON key `config` fills `remoteGameConfig`.
 */
package io.zaltalia.rdr2map.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GameData(
  @param:Json(name = "id") val id: Int,
  @param:Json(name = "title") val title: String,
  @param:Json(name = "slug") val slug: String,
  @param:Json(name = "maps") val maps: List<MapData>,
  @param:Json(name = "domain") val domain: String,
  @param:Json(name = "config") val remoteGameConfig: RemoteGameConfig
)
