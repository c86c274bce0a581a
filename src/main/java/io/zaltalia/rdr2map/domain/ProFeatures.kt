/*
 * PRO users may track any number of categories; others may add one only while fewer than two are
 * tracked.
 */
package io.zaltalia.rdr2map.domain

import io.zaltalia.rdr2map.data.store.store

object ProFeatures {
    private const val FREE_TRACKED_CATEGORIES = 2

    fun canTrackMoreCategories(): Boolean {
        val userState = store.state.userState
        return userState.user?.isPro == true || userState.trackedCategories.size < FREE_TRACKED_CATEGORIES
    }
}
