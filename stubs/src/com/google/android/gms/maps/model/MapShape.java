// Stand-in for Google Play services (Maps SDK): what the Circle, Polygon and Polyline stand-ins share.
package com.google.android.gms.maps.model;

/** A clickable, taggable shape on a GoogleMap stand-in; remove() takes it off its map. */
public abstract class MapShape {
    private final boolean clickable;
    private Object tag;
    private boolean removed;

    MapShape(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        removed = true;
    }

    /** Stand-in only (for tests): true once remove() was called. */
    public boolean isRemoved() {
        return removed;
    }
}
