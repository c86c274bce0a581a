/*
 * PRO users may always save notes; a free user may save only while holding fewer than five notes
 * in total.
 */
package io.zaltalia.rdr2map.domain

import io.zaltalia.rdr2map.data.store.store

object UsageLimits {
    private const val FREE_NOTES = 5

    /**
     * Counts the notes on every map.
     */
    fun canSaveNote(): Boolean {
        val userState = store.state.userState
        return userState.user?.isPro == true || userState.notes.size < FREE_NOTES
    }
}
