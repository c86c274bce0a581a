package io.zaltalia.rdr2map.utils

import android.view.View

/**
 * Applies a system bar inset as padding. The padding is replaced, not added, so repeated inset
 * passes do not accumulate.
 */
object WindowInsetsHelper {
    fun setTopInset(view: View, px: Int) {
        view.setPadding(view.paddingLeft, px, view.paddingRight, view.paddingBottom)
    }

    fun setBottomInset(view: View, px: Int) {
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, px)
    }
}
