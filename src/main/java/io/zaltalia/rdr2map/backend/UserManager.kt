package io.zaltalia.rdr2map.backend

import android.content.Context
import android.content.SharedPreferences
import config.AppConfig
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.zaltalia.rdr2map.App
import io.zaltalia.rdr2map.backend.api.ApiClient
import io.zaltalia.rdr2map.data.store.AppAction
import io.zaltalia.rdr2map.data.store.isStoreReady
import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.model.User
import io.zaltalia.rdr2map.utils.applySchedulers
import timber.log.Timber

/**
 * The signed-in user. The token is kept in SharedPreferences, so the next start is signed in and
 * only has to load the user.
 */
class UserManager private constructor() {
    private val prefs: SharedPreferences
        get() = App.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val userStream = PublishSubject.create<Unit>()

    var currentUser: User? = null
        private set

    val authToken: String?
        get() = prefs.getString(KEY_TOKEN, null)

    /**
     * Emits whenever the user is set.
     */
    fun getUserStream(): Observable<Unit> = userStream

    fun isLoggedIn(): Boolean = authToken != null

    fun isUserLoaded(): Boolean = currentUser != null

    fun isReady(): Boolean = !isLoggedIn() || isUserLoaded()

    /**
     * Fetches the user of the stored token; a store already set up gets the user too.
     */
    fun loadUser() {
        ApiClient.apiService.fetchFullUser()
            .applySchedulers()
            .subscribe({ user ->
                setUser(user)
                if (isStoreReady()) {
                    store.dispatch(AppAction.UserLoggedIn(user))
                }
            }, { Timber.w(it, "Couldn't load the user") })
    }

    fun login(email: String, password: String): Observable<User> =
        ApiClient.apiService.login(email, password).doOnNext { setUser(it) }

    fun register(username: String, email: String, password: String, passwordConfirmation: String,
                 recaptcha: String): Observable<User> =
        ApiClient.apiService.register(username, email, password, passwordConfirmation, recaptcha,
                AppConfig.instance.gameId, "android_app")
            .doOnNext { setUser(it) }

    /**
     * Sends each of the user's found locations to the server.
     */
    fun syncLocations() {
        val user = currentUser ?: return
        Observable.fromIterable(user.locations)
            .concatMapCompletable { ApiClient.apiService.updateUserLocation(it) }
            .applySchedulers()
            .subscribe({ Timber.i("Synced ${user.locations.size} locations") },
                { Timber.w(it, "Couldn't sync locations") })
    }

    /**
     * Marks the current user PRO after the purchase has been verified.
     */
    fun upgrade() {
        val user = currentUser ?: return
        setUser(User(user.id, user.username, user.email, user.authToken, user.locations, true,
                user.isMember, user.hasIgnPlus, user.trackedCategoryIds, user.presets, user.notes))
    }

    private fun setUser(user: User) {
        currentUser = user
        prefs.edit().putString(KEY_TOKEN, user.authToken).apply()
        userStream.onNext(Unit)
    }

    companion object {
        private const val PREFS_NAME = "user"
        private const val KEY_TOKEN = "api_token"

        val instance = UserManager()
    }
}
