package io.zaltalia.rdr2map.domain

import android.annotation.SuppressLint
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.Polyline
import io.zaltalia.rdr2map.model.Location
import io.zaltalia.rdr2map.model.Note
import io.zaltalia.rdr2map.model.Region
import io.zaltalia.rdr2map.utils.setCircleTag
import io.zaltalia.rdr2map.utils.setMarkerTag
import io.zaltalia.rdr2map.utils.setNoteTag
import io.zaltalia.rdr2map.utils.setPolygonTag
import io.zaltalia.rdr2map.utils.setPolylineTag
import io.zaltalia.rdr2map.utils.setRegionTag
import timber.log.Timber

/**
 * Tracks drawn map objects by id so they can be found, replaced or removed later.
 */
class MapOverlayManager {

   @SuppressLint("UseSparseArrays")
   private val locationMarkers = HashMap<Int?, Marker>(1000)

   private val noteMarkers = HashMap<String?, Marker>(50)

   /**
    * Circles, polygons and polylines share one map keyed by location id, so a later shape for the
    * same location replaces the stored entry.
    */
   @SuppressLint("UseSparseArrays")
   private val shapes = HashMap<Int?, Any>(30)

   private val regionMarkers = HashMap<Int?, Marker>(50)

   fun addLocationMarker(marker: Marker, location: Location) {
      // The tag is set before storing so click handlers can map the marker back to its location.
      marker.setMarkerTag(location.id)
      locationMarkers[location.id] = marker
   }

   fun addCircle(circle: Circle, location: Location) {
      circle.setCircleTag(location.id)
      shapes[location.id] = circle
   }

   fun addPolygon(polygon: Polygon, location: Location) {
      polygon.setPolygonTag(location.id)
      shapes[location.id] = polygon
   }

   fun addPolyline(polyline: Polyline, location: Location) {
      polyline.setPolylineTag(location.id)
      shapes[location.id] = polyline
   }

   /**
    * Binds the note to the marker and stores the marker under the note id, replacing an earlier one.
    *
    * @param marker The marker to add.
    * @param note The current note object.
    */
   fun addNoteMarker(marker: Marker, note: Note) {
      marker.setNoteTag(note)
      // A second marker for the same note id replaces the stored one in this map.
      noteMarkers[note.id] = marker
   }

   /**
    * Stores a region marker under the region id.
    *
    * @param marker The marker for the region.
    * @param region The region data to bind to the marker tag.
    */
   fun addRegionMarker(marker: Marker, region: Region) {
      marker.setRegionTag(region)
      regionMarkers[region.id] = marker
   }

   /**
    * Removes all shapes and markers from the current map and clears the stored
    * location markers, note markers, region markers and shapes.
    */
   fun clearAll() {
      for (marker in locationMarkers.values) {
         marker.remove()
      }

      for (marker in noteMarkers.values) {
         marker.remove()
      }

      for (marker in regionMarkers.values) {
         marker.remove()
      }

      for (shape in shapes.values) {
         when (shape) {
            is Polygon -> {
               shape.remove()
            }
            is Circle -> {
               shape.remove()
            }
            is Polyline -> {
               shape.remove()
            }
            else -> {
               // Anything other than the three shape types is logged, not removed from the map.
               Timber.w(IllegalArgumentException("Unknown shape in map manager: $shape"))
            }
         }
      }

      locationMarkers.clear()
      noteMarkers.clear()
      regionMarkers.clear()
      shapes.clear()
   }

   /* ----------------
      Public getters
      ---------------- */
   val allNoteMarkers: Collection<Marker>
      get() = noteMarkers.values

   fun getCircle(id: Int): Circle? {
      // Returns null both when nothing is stored and when the id holds a different shape kind.
      return if (shapes[id] is Circle) shapes[id] as Circle? else null
   }

   fun getLocationMarker(locationId: Int): Marker? {
      return locationMarkers[locationId]
   }

   fun getPolygon(id: Int): Polygon? {
      return if (shapes[id] is Polygon) shapes[id] as Polygon? else null
   }

   fun getPolyline(id: Int): Polyline? {
      return if (shapes[id] is Polyline) shapes[id] as Polyline? else null
   }

   fun getNoteMarker(note: Note): Marker? {
      return noteMarkers[note.id]
   }

   /**
    * Removes the marker from the map view and from storage; does nothing if the note has no
    * marker.
    */
   fun removeNoteMarker(note: Note) {
      val marker = noteMarkers[note.id]
      marker?.remove()

      noteMarkers.remove(note.id)
   }
}
