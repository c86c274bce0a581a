// Stand-in for Google Play services (Maps SDK): a plain replacement of the real class, same package and members.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A camera move, made by CameraUpdateFactory; a null target or NaN zoom keeps the current one. */
public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(
                target != null ? target : current.target,
                Float.isNaN(zoom) ? current.zoom : zoom,
                current.tilt,
                current.bearing);
    }
}
