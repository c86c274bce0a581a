/*
 * A MaterialButton subclass that only forwards its three constructors to MaterialButton, adding no
 * behaviour of its own.
 */
package io.zaltalia.rdr2map.ui.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton

class NoUncheckedMaterialToggleButton : MaterialButton {
  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
