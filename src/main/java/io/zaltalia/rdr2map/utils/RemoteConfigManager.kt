package io.zaltalia.rdr2map.utils

import io.zaltalia.rdr2map.App
import io.zaltalia.rdr2map.R
import timber.log.Timber

/**
 * Remote configuration. No config service is reachable here, so fetching activates the defaults
 * kept in resources (`key=value` items of R.array.remote_config_defaults).
 */
object RemoteConfigManager {

    var values: Map<String, String> = emptyMap()
        private set

    fun fetchAll() {
        values = App.instance.resources.getStringArray(R.array.remote_config_defaults)
            .map { it.split('=', limit = 2) }
            .filter { it.size == 2 }
            .associate { it[0].trim() to it[1].trim() }
        Timber.i("Remote config: activated %d defaults %s", values.size, values)
    }
}
