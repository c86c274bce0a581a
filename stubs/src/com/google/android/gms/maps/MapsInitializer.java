// Stand-in for Google Play services (Maps SDK): a plain replacement of the real class, same package and members.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/** Always succeeds. The renderer of the first call is kept; callbacks are posted to the main thread. */
public final class MapsInitializer {
    public enum Renderer {
        LEGACY,
        LATEST
    }

    private static Renderer renderer;

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context, Renderer preferredRenderer,
                                              OnMapsSdkInitializedCallback callback) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        if (renderer == null) {
            renderer = preferredRenderer != null ? preferredRenderer : Renderer.LEGACY;
        }
        if (callback != null) {
            final Renderer used = renderer;
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapsSdkInitialized(used));
        }
        return ConnectionResult.SUCCESS;
    }
}
