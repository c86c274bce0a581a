/*
 * Reads the theme, save-button and SKU settings from resources once, the first time instance is
 * used, while isPro asks UserManager on every read, so it follows sign-in and upgrade without a
 * new instance.
 */
package config

import android.content.res.Resources
import io.zaltalia.rdr2map.App
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.backend.UserManager

class Settings private constructor(resources: Resources) {
    private val theme = resources.getInteger(R.integer.theme)

    private val showSaveButton = resources.getBoolean(R.bool.show_save_button)

    private val proSku = resources.getString(R.string.pro_sku)

    val isPro: Boolean
        get() = UserManager.instance.currentUser?.isPro == true

    fun getTheme(): Int = theme

    fun shouldShowSaveButton(): Boolean = showSaveButton

    fun getProSku(): String = proSku

    companion object {
        val instance: Settings by lazy { Settings(App.instance.resources) }
    }
}
