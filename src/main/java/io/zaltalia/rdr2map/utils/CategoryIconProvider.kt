/*
 * Builds a category's icon URL from the game's CDN base: <cdnUrl>/icons/<icon>.png.
 */
package io.zaltalia.rdr2map.utils

import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.model.Category

object CategoryIconProvider {
    fun categoryIconUrl(category: Category): String =
        store.state.game.remoteGameConfig.cdnUrl + "/icons/" + category.icon + ".png"
}
