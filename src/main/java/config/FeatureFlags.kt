/*
 * Reads two feature switches from resources once, the first time instance is used, which needs
 * App.instance already set; the getters then return those stored values.
 */
package config

import android.content.res.Resources
import io.zaltalia.rdr2map.App
import io.zaltalia.rdr2map.R

class FeatureFlags private constructor(resources: Resources) {
    private val heatmapAccess = resources.getInteger(R.integer.heatmap_access)

    private val groupsCollapsible = resources.getBoolean(R.bool.groups_collapsible)

    /**
     * 1 offers the heatmap link.
     */
    fun heatmapAccess(): Int = heatmapAccess

    fun groupsCollapsible(): Boolean = groupsCollapsible

    companion object {
        val instance: FeatureFlags by lazy { FeatureFlags(App.instance.resources) }
    }
}
