package io.zaltalia.rdr2map

import android.app.Application
import io.zaltalia.rdr2map.utils.AnalyticsTracker
import io.zaltalia.rdr2map.utils.GoogleMapManager
import io.zaltalia.rdr2map.utils.MapManager
import org.solovyev.android.checkout.Billing
import timber.log.Timber

class App : Application() {

    /** Settable so tests can bring a Billing that checks purchases against their own key. */
    lateinit var billing: Billing

    lateinit var adProvider: AdProvider
        private set

    override fun onCreate() {
        super.onCreate()
        // Activities read billing in property initializers, so everything here is set before any
        // of them is constructed.
        instance = this

        if (Timber.treeCount() == 0) {
            Timber.plant(Timber.DebugTree())
        }

        // Purchases are verified against this key; the placeholder in resources verifies none.
        billing = Billing(this, object : Billing.DefaultConfiguration() {
            override fun getPublicKey(): String = resources.getString(R.string.billing_public_key)
        })

        adProvider = AdNetworkProvider()

        MapManager.instance = GoogleMapManager()
    }

    /**
     * Called when the store reports a purchase, before the backend has verified it.
     */
    fun onPurchaseCompleted() {
        AnalyticsTracker.logEvent("purchase completed")
    }

    companion object {
        lateinit var instance: App
    }
}
