package io.zaltalia.rdr2map.repository

import io.reactivex.Observable
import io.zaltalia.rdr2map.backend.api.ApiClient
import io.zaltalia.rdr2map.model.TagFilters

/**
 * Today's cycle of each category. Every call to getTagFilters fetches them again; the last result
 * answers isAccurate and getCurrentCycle.
 */
class NazarRepository private constructor() {
    private var tagFilters: TagFilters? = null

    fun getTagFilters(): Observable<TagFilters> =
        ApiClient.apiService.fetchTagFilters().doOnNext { tagFilters = it }

    /**
     * True when enough votes back today's cycles.
     */
    fun isAccurate(): Boolean = tagFilters?.validForToday == true

    /**
     * For example "Cycles: 554→3, 555→1": category id, then its cycle.
     */
    fun getCurrentCycle(): String {
        val cycles = tagFilters?.cycles
        if (cycles.isNullOrEmpty()) {
            return "Cycles unknown"
        }
        return "Cycles: " + cycles.entries.sortedBy { it.key }.joinToString { "${it.key}→${it.value}" }
    }

    companion object {
        val instance = NazarRepository()
    }
}
