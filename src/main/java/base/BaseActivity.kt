package base

import androidx.appcompat.app.AppCompatActivity
import io.reactivex.disposables.CompositeDisposable

/**
 * Holds the activity's subscriptions. They are disposed in onDestroy only: subclasses may clear
 * and reuse the composite after onStop.
 */
open class BaseActivity : AppCompatActivity() {

    val disposables = CompositeDisposable()

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
