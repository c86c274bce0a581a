// Stand-in for Google Play services (Maps SDK): a plain replacement of the real class, same package and members.
package com.google.android.gms.maps.model;

/** A marker icon: here always a coloured default pin. Made by BitmapDescriptorFactory. */
public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /** Stand-in only (for tests): the pin's hue. */
    public float getHue() {
        return hue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapDescriptor && ((BitmapDescriptor) o).hue == hue;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(hue);
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{hue=" + hue + "}";
    }
}
