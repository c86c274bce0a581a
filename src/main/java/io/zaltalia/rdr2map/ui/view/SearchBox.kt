/*
 * Wires a search field and its icons. Icon clicks go to the menu listener. The keyboard's search
 * action, or an Enter key-down, sends a trimmed, non-empty query to the search listener. Emptying
 * the field hides the clear button and reports the cleared search. Both listeners are optional and
 * are set after construction; events that arrive before then are dropped.
 */
package io.zaltalia.rdr2map.ui.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.utils.SearchListener
import io.zaltalia.rdr2map.utils.ViewUtils

/**
 * The search bar over the map: a menu icon on the left, the query field, a clear button and a
 * user icon on the right.
 */
class SearchBox @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface MenuListener {
        fun onLeftMenuClick()
        fun onRightMenuClick()
    }

    val leftIcon: ImageView
    val rightIcon: ImageView
    private val queryInput: EditText
    private val clearButton: View

    private var menuListener: MenuListener? = null
    private var searchListener: SearchListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_search_box, this, true)
        leftIcon = findViewById(R.id.search_box_left_icon)
        rightIcon = findViewById(R.id.search_box_right_icon)
        queryInput = findViewById(R.id.search_box_input)
        clearButton = findViewById(R.id.search_box_clear)

        leftIcon.setOnClickListener { menuListener?.onLeftMenuClick() }
        rightIcon.setOnClickListener { menuListener?.onRightMenuClick() }
        // Setting empty text fires afterTextChanged below, so this click also hides the button and
        // reports onSearchCleared.
        clearButton.setOnClickListener { queryInput.setText("") }

        queryInput.setOnEditorActionListener { view, actionId, event ->
            val enterPressed = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
            // A hardware Enter counts only on key-down, so its matching key-up does not run the
            // search a second time; returning true consumes the action.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || enterPressed) {
                search(view)
                true
            } else {
                false
            }
        }

        queryInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Null counts as empty, so onSearchCleared fires whenever the text becomes empty,
                // whether by the clear button or by deleting characters.
                val empty = s.isNullOrEmpty()
                clearButton.visibility = if (empty) View.GONE else View.VISIBLE
                if (empty) searchListener?.onSearchCleared()
            }
        })
    }

    fun setMenuListener(listener: MenuListener) {
        menuListener = listener
    }

    fun setSearchListener(listener: SearchListener) {
        searchListener = listener
    }

    private fun search(view: View) {
        val query = queryInput.text.toString().trim()
        // A blank query such as "   " trims to empty and is ignored, which leaves the keyboard
        // open and the field focused.
        if (query.isEmpty()) return

        ViewUtils.hideKeyboard(view)
        // Focus is dropped after the keyboard is hidden, so the field no longer holds the cursor
        // while results are shown.
        queryInput.clearFocus()
        searchListener?.onSearch(query)
    }
}
