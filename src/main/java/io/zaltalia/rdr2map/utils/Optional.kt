package io.zaltalia.rdr2map.utils

/**
 * A value or EmptyOptional, for streams that cannot carry null.
 */
sealed class Optional<out T : Any> {
    abstract fun orNull(): T?
}

private data class Some<out T : Any>(val value: T) : Optional<T>() {
    override fun orNull(): T = value
}

object EmptyOptional : Optional<Nothing>() {
    override fun orNull(): Nothing? = null
}

fun <T : Any> T?.toOptional(): Optional<T> = if (this == null) EmptyOptional else Some(this)
