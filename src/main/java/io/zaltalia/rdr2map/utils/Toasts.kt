package io.zaltalia.rdr2map.utils

import android.content.Context
import android.widget.Toast

fun Context.toast(message: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

fun Context.showToast(message: String) {
    toast(message)
}

// Same JVM signature as the extension above, hence the name.
@JvmName("showToastFor")
fun showToast(context: Context, message: String) {
    context.toast(message)
}
