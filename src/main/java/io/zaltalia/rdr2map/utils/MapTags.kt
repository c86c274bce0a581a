package io.zaltalia.rdr2map.utils

import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.Polyline
import io.zaltalia.rdr2map.model.Note
import io.zaltalia.rdr2map.model.Region

/*
 * What a drawn map object stands for. A marker's tag is a location id (Int), a Note or a Region;
 * a shape's tag is its location id.
 */

fun Marker.setMarkerTag(locationId: Int) {
    this.tag = locationId
}

fun Circle.setCircleTag(locationId: Int) {
    this.tag = locationId
}

fun Polygon.setPolygonTag(locationId: Int) {
    this.tag = locationId
}

fun Polyline.setPolylineTag(locationId: Int) {
    this.tag = locationId
}

fun Marker.setNoteTag(note: Note) {
    this.tag = note
}

fun Marker.setRegionTag(region: Region) {
    this.tag = region
}

val Circle.locationId: Int?
    get() = tag as? Int

val Polygon.locationId: Int?
    get() = tag as? Int

val Polyline.locationId: Int?
    get() = tag as? Int
