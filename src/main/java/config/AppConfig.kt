package config

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import io.zaltalia.rdr2map.App
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.model.GameData
import io.zaltalia.rdr2map.ui.MapActivity

/**
 * The build's settings, read from res/values/config.xml.
 */
class AppConfig private constructor(resources: Resources) {
    val baseUrl: String = resources.getString(R.string.base_url)

    val gameId: Int = resources.getInteger(R.integer.game_id)

    val regionsEnabled: Boolean = resources.getBoolean(R.bool.regions_enabled)

    private val webMapEnabled = resources.getBoolean(R.bool.web_map_enabled)

    private val tagFilterMode = resources.getInteger(R.integer.tag_filter_mode)

    private val configuredWebsiteUrl = resources.getString(R.string.website_url)

    /**
     * The loaded game's web domain, once onGameLoaded has run.
     */
    var domain: String? = null
        private set

    /**
     * The web app of the loaded game, or the configured website before a game is loaded.
     */
    val websiteUrl: String
        get() = domain?.let { if ("://" in it) it else "https://$it" }
            ?: configuredWebsiteUrl

    fun isWebMapEnabled(): Boolean = webMapEnabled

    fun onGameLoaded(game: GameData) {
        domain = game.domain
    }

    fun getTagFilterMode(): Int = tagFilterMode

    fun createMapIntent(activity: Activity): Intent = Intent(activity, MapActivity::class.java)

    companion object {
        val instance: AppConfig by lazy { AppConfig(App.instance.resources) }
    }
}
