// Stand-in for Google Play services (Maps SDK): a plain replacement of the real class, same package and members.
package com.google.android.gms.maps.model;

/** A tile overlay on a GoogleMap stand-in. Nothing is drawn; it keeps its provider for inspection. */
public final class TileOverlay {
    private final TileProvider tileProvider;
    private boolean visible;
    private boolean removed;

    public TileOverlay(TileOverlayOptions options) {
        if (options.getTileProvider() == null) {
            throw new IllegalArgumentException("TileProvider must be specified");
        }
        tileProvider = options.getTileProvider();
        visible = options.isVisible();
    }

    /** Stand-in only (for tests): the provider the overlay was made with. */
    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        removed = true;
    }

    /** Stand-in only (for tests): true once remove() was called. */
    public boolean isRemoved() {
        return removed;
    }
}
