/*
 * Makes a LinearLayout behave as a single-selection group over MaterialButton children. After
 * inflation, each child gets a click handler that records selectedId, repaints the tints and
 * notifies the listener. The selected child is tinted with the accent color and the others are
 * transparent. setSelection repaints without notifying the listener, while clickButton goes
 * through the click path and does notify it.
 */
package io.zaltalia.rdr2map.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton
import io.zaltalia.rdr2map.R

class ToggleButtonGroup @JvmOverloads constructor(context: Context,
                                                  attrs: AttributeSet? = null,
                                                  defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Also set through setOnButtonCheckedListener.
     */
    var buttonListener: OnButtonCheckedListener? = null
    /**
     * A child without an id matches this initial selection.
     */
    var selectedId: Int = View.NO_ID

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Only children present at inflation get handlers; buttons added later never update the
        // selection.
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            view.setOnClickListener {
                selectedId = it.id
                updateButtonStates()
                // checked is always true; the deselected button gets no callback.
                buttonListener?.onButtonChecked(this, it.id, true)
            }
            view.setOnLongClickListener {
                // Without a listener, this returns false, so the long click is not consumed.
                buttonListener?.onButtonLongClick(this, it.id) ?: false
            }
        }
        updateButtonStates()
    }

    fun clickButton(id: Int) {
        // If no view has this id, findViewById returns null and performClick throws
        // NullPointerException.
        findViewById<View>(id).performClick()
    }

    fun updateButtonStates() {
        for (i in 0 until childCount) {
            // Every child must be a MaterialButton, or this cast throws ClassCastException.
            val view = getChildAt(i) as MaterialButton
            if (selectedId == view.id) {
                view.setBackgroundTintList(ColorStateList.valueOf(resources.getColor(R.color.colorAccent)))
            } else {
                view.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT))

            }
        }
    }

    fun setOnButtonCheckedListener(listener: OnButtonCheckedListener) {
        buttonListener = listener
    }

    /**
     * Changes only the visual state; unlike clickButton, it does not call the listener.
     */
    fun setSelection(id: Int) {
        selectedId = id
        updateButtonStates()
    }

    interface OnButtonCheckedListener {
        fun onButtonChecked(group: ToggleButtonGroup, id: Int, checked: Boolean)
        fun onButtonLongClick(group: ToggleButtonGroup, id: Int): Boolean
    }
}
