// Stand-in for Google Play services (tasks): a plain replacement of the real class, same package and members.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A finished task (made by Tasks). Listeners run on the main thread, posted when they are added;
 * one added with an Activity is skipped once that activity is destroyed.
 */
public class Task<TResult> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(null, listener);
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            post(activity, () -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(null, listener);
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        if (exception != null) {
            post(activity, () -> listener.onFailure(exception));
        }
        return this;
    }

    private static void post(final Activity activity, final Runnable call) {
        MAIN.post(() -> {
            if (activity == null || !activity.isDestroyed()) {
                call.run();
            }
        });
    }
}
