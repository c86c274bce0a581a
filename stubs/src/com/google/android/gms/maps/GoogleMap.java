// Stand-in for Google Play services (Maps SDK): a plain replacement of the real class, same package and members.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws nothing: it keeps the markers, shapes and tile overlays added to it and the camera
 * position, and passes clicks to the listeners set on it. Tests simulate a user's tap with the
 * perform*Click methods, and read what is on the map with getMarkers() and the like.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        /** Returns true when it handled the click; false lets the map show the info window and centre the marker. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnCircleClickListener {
        void onCircleClick(Circle circle);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0.0, 0.0), 2f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnPolygonClickListener onPolygonClickListener;
    private OnCircleClickListener onCircleClickListener;
    private OnPolylineClickListener onPolylineClickListener;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        addKept(markers, marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        addKept(circles, circle);
        return circle;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        addKept(polygons, polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        addKept(polylines, polyline);
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options);
        addKept(tileOverlays, overlay);
        return overlay;
    }

    /** Removes everything that was added. */
    public void clear() {
        for (Marker marker : markers) marker.remove();
        for (Circle circle : circles) circle.remove();
        for (Polygon polygon : polygons) polygon.remove();
        for (Polyline polyline : polylines) polyline.remove();
        for (TileOverlay overlay : tileOverlays) overlay.remove();
        markers.clear();
        circles.clear();
        polygons.clear();
        polylines.clear();
        tileOverlays.clear();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
    }

    /** Moves at once: there is nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        onPolygonClickListener = listener;
    }

    public void setOnCircleClickListener(OnCircleClickListener listener) {
        onCircleClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        onPolylineClickListener = listener;
    }

    // Stand-in only: what is on the map now (removed objects left out).

    public List<Marker> getMarkers() {
        prune(markers);
        return new ArrayList<>(markers);
    }

    public List<Circle> getCircles() {
        prune(circles);
        return new ArrayList<>(circles);
    }

    public List<Polygon> getPolygons() {
        prune(polygons);
        return new ArrayList<>(polygons);
    }

    public List<Polyline> getPolylines() {
        prune(polylines);
        return new ArrayList<>(polylines);
    }

    public List<TileOverlay> getTileOverlays() {
        prune(tileOverlays);
        return new ArrayList<>(tileOverlays);
    }

    // Stand-in only: a user's tap. Only objects on this map can be tapped: markers when visible, shapes when clickable.

    /** Taps the marker; returns false when it cannot be tapped. Unhandled, it shows its info window and centres it. */
    public boolean performMarkerClick(Marker marker) {
        if (!markers.contains(marker) || marker.isRemoved() || !marker.isVisible()) {
            return false;
        }
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
            moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
        return true;
    }

    /** Taps the map at the point (away from any marker or shape). */
    public void performMapClick(LatLng point) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    public boolean performPolygonClick(Polygon polygon) {
        if (!polygons.contains(polygon) || polygon.isRemoved() || !polygon.isClickable()) {
            return false;
        }
        if (onPolygonClickListener != null) {
            onPolygonClickListener.onPolygonClick(polygon);
        }
        return true;
    }

    public boolean performCircleClick(Circle circle) {
        if (!circles.contains(circle) || circle.isRemoved() || !circle.isClickable()) {
            return false;
        }
        if (onCircleClickListener != null) {
            onCircleClickListener.onCircleClick(circle);
        }
        return true;
    }

    public boolean performPolylineClick(Polyline polyline) {
        if (!polylines.contains(polyline) || polyline.isRemoved() || !polyline.isClickable()) {
            return false;
        }
        if (onPolylineClickListener != null) {
            onPolylineClickListener.onPolylineClick(polyline);
        }
        return true;
    }

    // Removed objects are dropped from a list each time its size reaches a power of two (64 and up).
    private <T> void addKept(List<T> list, T item) {
        if (list.size() >= 64 && Integer.bitCount(list.size()) == 1) {
            prune(list);
        }
        list.add(item);
    }

    private static <T> void prune(List<T> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            Object o = list.get(i);
            boolean removed = o instanceof Marker ? ((Marker) o).isRemoved()
                    : o instanceof Circle ? ((Circle) o).isRemoved()
                    : o instanceof Polygon ? ((Polygon) o).isRemoved()
                    : o instanceof Polyline ? ((Polyline) o).isRemoved()
                    : ((TileOverlay) o).isRemoved();
            if (removed) {
                list.remove(i);
            }
        }
    }
}
