// Stand-in for Google Play services (Maps SDK): a plain replacement of the real class, same package and members.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A polyline on a GoogleMap stand-in. It keeps what is set on it; remove() takes it off its map. */
public final class Polyline extends MapShape {
    private final List<LatLng> points;
    private final int color;

    public Polyline(PolylineOptions options) {
        super(options.isClickable());
        points = new ArrayList<>(options.getPoints());
        color = options.getColor();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }
}
