package io.zaltalia.rdr2map.utils

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

private const val DEFAULT_PROGRESS_MESSAGE = "Please wait..."

/**
 * Shows a progress dialog from subscription until the stream terminates or is disposed. The
 * stream may be subscribed on any thread; the dialog is shown and dismissed on the main thread.
 */
fun <T> Single<T>.withProgress(context: Context, message: String = DEFAULT_PROGRESS_MESSAGE): Single<T> =
    Single.defer {
        val progress = ProgressIndicator(context, message)
        this@withProgress.doOnSubscribe { progress.show() }.doFinally { progress.dismiss() }
    }

fun Completable.withProgress(context: Context, message: String = DEFAULT_PROGRESS_MESSAGE): Completable =
    Completable.defer {
        val progress = ProgressIndicator(context, message)
        this@withProgress.doOnSubscribe { progress.show() }.doFinally { progress.dismiss() }
    }

fun <T> Observable<T>.withProgress(context: Context, message: String = DEFAULT_PROGRESS_MESSAGE): Observable<T> =
    Observable.defer {
        val progress = ProgressIndicator(context, message)
        this@withProgress.doOnSubscribe { progress.show() }.doFinally { progress.dismiss() }
    }

private class ProgressIndicator(private val context: Context, private val message: String) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var dialog: ProgressDialog? = null
    // Set once the stream ends, so a show still queued behind it does nothing.
    private var finished = false

    fun show() = onMainThread {
        if (!finished && !(context is Activity && context.isFinishing)) {
            dialog = ProgressDialog.show(context, null, message, true)
        }
    }

    fun dismiss() = onMainThread {
        finished = true
        dialog?.dismiss()
        dialog = null
    }

    private fun onMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }
}
