/*
 * Shows a list of Region in a spinner. Dropdown rows indent regions that have a parent, so child
 * regions appear under their parents in list order. The closed spinner always shows a fixed
 * placeholder instead of the selected region.
 */
package io.zaltalia.rdr2map.ui.view

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.model.Region

class RegionAdapter(context: Context, objects: List<Region>) :
        ArrayAdapter<Region>(context, android.R.layout.simple_spinner_item, objects) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent) as TextView
        val region = getItem(position) as Region

        // There is only one indent level, so a region nested more deeply looks the same as a
        // direct child.
        if (region.parent != null) {
            view.text = "    - " + region.name
        } else {
            view.text = region.name
        }

        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        // The selected region's name never appears in the closed spinner; only the dropdown lists
        // names.
        view.text = context.getString(R.string.region_selector_placeholder)
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.resources.getDimension(R.dimen.extraSmallTextSize))
        return view
    }
}
