package io.zaltalia.rdr2map.utils

import io.zaltalia.rdr2map.backend.UserManager
import io.zaltalia.rdr2map.model.Category
import timber.log.Timber

/**
 * Usage events, written to the log. The category (the game being viewed) is attached to every
 * event logged after setCategory.
 */
object AnalyticsTracker {

    private var category: String? = null

    fun identifyUser() {
        Timber.i("Analytics: user %s", UserManager.instance.currentUser?.id)
    }

    fun setCategory(category: String) {
        this.category = category
    }

    fun logEvent(name: String) {
        Timber.i("Analytics: event '%s' [%s]", name, category)
    }

    fun logSearch(query: String) {
        Timber.i("Analytics: search '%s' [%s]", query, category)
    }

    fun trackCategoryAdded(category: Category) {
        Timber.i("Analytics: category added %d '%s' [%s]", category.id, category.title, this.category)
    }
}
