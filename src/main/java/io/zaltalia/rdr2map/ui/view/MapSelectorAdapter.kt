/*
 * Shows a list of MapInfo in a spinner. The closed spinner shows the selected map as an uppercase
 * label, and the dropdown shows shortened names. Maps whose published flag is exactly false are
 * dimmed and tagged in the dropdown, and isEnabled makes them unselectable; null and true both
 * count as published. positionOfId lets callers turn a map id into a spinner position.
 */
package io.zaltalia.rdr2map.ui.view

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import io.zaltalia.rdr2map.R
import maps.MapInfo

class MapSelectorAdapter(context: Context, val maps: List<MapInfo>) : ArrayAdapter<MapInfo>(context, android.R.layout.simple_spinner_item, maps) {

    /**
     * Scans in list order and returns the index of the first map with a matching id, or -1 if none
     * matches; for ids [3, 7, 7] and id 7 it returns 1.
     */
    fun positionOfId(id: Int): Int {
        maps.forEachIndexed { index, map ->
            if (map.id == id) {
                return index
            }
        }

        return -1
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent) as TextView
        val map = getItem(position) as MapInfo
        // replace removes every occurrence of " Map", not only the trailing one, so "Lemoyne Map"
        // becomes "Lemoyne".
        val cleanedName = if (map.title.endsWith(" Map")) map.title.replace(" Map", "") else map.title

        // Only maps explicitly flagged as unpublished are shown as work in progress
        return if (map.published != false) {
            view.text = cleanedName
            view.alpha = 1.0f
            view
        } else {
            view.text = "$cleanedName [WIP]"
            view.alpha = 0.4f
            view
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        val map = getItem(position) as MapInfo
        // Titles that already end in " Map" are used as they are; any other title is put into the
        // placeholder string resource, and either result is uppercased.
        if (map.title.endsWith(" Map")) {
            view.text = map.title.toUpperCase()
        } else {
            view.text = context.resources.getString(R.string.map_selector_placeholder, map.title).toUpperCase()
        }
        view.setLetterSpacing(0.05f)
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.resources.getDimension(R.dimen.extraSmallTextSize))
        return view
    }

    override fun isEnabled(position: Int): Boolean {
        val map = getItem(position) as MapInfo
        // Uses the same null-counts-as-published test as getDropDownView, so exactly the rows
        // tagged [WIP] are disabled.
        return map.published != false
    }
}
