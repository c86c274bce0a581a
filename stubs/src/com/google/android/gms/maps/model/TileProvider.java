// Stand-in for Google Play services (Maps SDK): a plain replacement of the real class, same package and members.
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    /** The tile at x, y for the zoom; NO_TILE when there is none, null when it cannot be had now. */
    Tile getTile(int x, int y, int zoom);
}
