package io.zaltalia.rdr2map.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import io.reactivex.Completable
import io.zaltalia.rdr2map.backend.api.ApiClient
import io.zaltalia.rdr2map.model.GameData
import io.zaltalia.rdr2map.model.MarkerConfig
import io.zaltalia.rdr2map.utils.JsonHelper
import okhttp3.Request
import timber.log.Timber
import java.io.IOException

/**
 * Loads the marker sprite index of the game. A failure is logged and does not stop the app, which
 * then has no marker configs.
 */
class LoadGameAssetsUseCase {
    fun loadAssets(game: GameData): Completable {
        val url = game.remoteGameConfig.markerSpriteUrl
        if (url.isBlank()) {
            return Completable.complete()
        }
        return Completable.fromAction {
            ApiClient.httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body()
                if (!response.isSuccessful || body == null) {
                    throw IOException("HTTP ${response.code()} for $url")
                }
                markerConfigs = markerIndexAdapter.fromJson(body.source()) ?: emptyMap()
            }
        }.onErrorComplete {
            Timber.w(it, "Couldn't load the marker sprite index")
            true
        }
    }

    companion object {
        private val markerIndexAdapter: JsonAdapter<Map<String, MarkerConfig>> = JsonHelper.moshi().adapter(
            Types.newParameterizedType(Map::class.java, String::class.java, MarkerConfig::class.java))

        /**
         * The sprite rectangle of each marker icon, by icon name.
         */
        var markerConfigs: Map<String, MarkerConfig> = emptyMap()
            private set
    }
}
