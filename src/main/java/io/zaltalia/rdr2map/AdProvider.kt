package io.zaltalia.rdr2map

import adnetwork.BannerAdView
import android.app.Activity
import android.view.View

interface AdProvider {
    fun createView(activity: Activity): View
    fun attach(view: View)
    fun detach(view: View)
}

/**
 * Banner ads from the ad network. attach loads the banner into the view, detach releases it.
 */
class AdNetworkProvider : AdProvider {
    override fun createView(activity: Activity): View = BannerAdView(activity)

    override fun attach(view: View) {
        (view as BannerAdView).load()
    }

    override fun detach(view: View) {
        (view as BannerAdView).destroy()
    }
}
