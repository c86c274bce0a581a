package reactive

import io.reactivex.Observable
import io.zaltalia.rdr2map.data.store.AppState
import io.zaltalia.rdr2map.data.store.AppStore

/**
 * Emits the new state after every dispatch; the current state is not replayed.
 */
fun AppStore.asObservable(): Observable<AppState> = updates
