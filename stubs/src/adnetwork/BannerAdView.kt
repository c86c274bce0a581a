// Stand-in for an ad network SDK's banner view. No ad is requested from anywhere: a loaded banner
// is a plain placeholder labelled "Ad".
package adnetwork

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

class BannerAdView(context: Context) : TextView(context) {

    var isLoaded = false
        private set

    init {
        gravity = Gravity.CENTER
        minHeight = (50 * resources.displayMetrics.density).toInt()
        setBackgroundColor(Color.LTGRAY)
        setTextColor(Color.DKGRAY)
    }

    fun load() {
        isLoaded = true
        text = "Ad"
    }

    fun destroy() {
        isLoaded = false
        text = null
    }
}
