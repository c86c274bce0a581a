package io.zaltalia.rdr2map.domain

import config.AppConfig
import io.zaltalia.rdr2map.backend.UserManager
import io.zaltalia.rdr2map.data.store.AppAction
import io.zaltalia.rdr2map.data.store.NotesSelector
import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.model.User
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.ui.SplashScreenActivity
import io.zaltalia.rdr2map.utils.AnalyticsTracker
import io.zaltalia.rdr2map.utils.CategoryVisibilityManager

class SessionManager {
    companion object {
        fun onUserLoggedIn(activity: MapActivity?, user: User) {
            // Dispatch ACTION
            store.dispatch(AppAction.UserLoggedIn(user))

            // Update Session State
            AnalyticsTracker.identifyUser()
            // Visibility is reset before the new user's notes are loaded into it.
            CategoryVisibilityManager.instance.reset()

            // Category Data
            CategoryVisibilityManager.instance.updateNotes(NotesSelector.getNotes(store.state))

            activity?.refreshAdView()

            // Only for gameId 1 and pro users: found locations are synced, then the splash screen
            // is started again from the activity, when there is one.
            if (AppConfig.instance.gameId == 1 && user.isPro) {
                UserManager.instance.syncLocations()
                activity?.let { SplashScreenActivity.start(it) }
            }
        }
    }
}
