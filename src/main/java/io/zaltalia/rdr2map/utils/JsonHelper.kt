package io.zaltalia.rdr2map.utils

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * The one Moshi of the app. KotlinJsonAdapterFactory still returns the hand-written adapters of
 * classes annotated @JsonClass(generateAdapter = true) and reads the other Kotlin models by
 * reflection.
 */
object JsonHelper {
    private val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    fun moshi(): Moshi = moshi
}
