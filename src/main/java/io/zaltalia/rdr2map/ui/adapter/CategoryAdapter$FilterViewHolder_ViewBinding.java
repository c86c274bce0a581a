/*
 * Binds a filter row's three buttons and its toggle group from the row view into the holder's
 * fields when constructed, and nulls them again on unbind. The holder's fields are usable only
 * after the constructor has run. Unbind works once: a second call finds target already cleared and
 * throws.
 */
package io.zaltalia.rdr2map.ui.adapter;

import android.view.View;

import butterknife.Unbinder;

import com.google.android.material.button.MaterialButton;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import io.zaltalia.rdr2map.R;
import io.zaltalia.rdr2map.ui.view.ToggleButtonGroup;

public final class CategoryAdapter$FilterViewHolder_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks a binding that has already been unbound.
   */
  public CategoryAdapter.FilterViewHolder target;

  @UiThread
  public CategoryAdapter$FilterViewHolder_ViewBinding(final CategoryAdapter.FilterViewHolder target, final View source) {
    this.target = target;

    // All three buttons are required; the array keeps their order.
    target.buttons = Utils.arrayFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.button_0, "field 'buttons'", MaterialButton.class),
        Utils.findRequiredViewAsType(source, R.id.button_1, "field 'buttons'", MaterialButton.class),
        Utils.findRequiredViewAsType(source, R.id.button_2, "field 'buttons'", MaterialButton.class));
    target.toggleGroup = Utils.findRequiredViewAsType(source, R.id.toggleButtonGroup, "field 'toggleGroup'", ToggleButtonGroup.class);
  }

  @Override
  public void unbind() {
    final CategoryAdapter.FilterViewHolder target = this.target;
    // A repeated unbind stops here with an exception, so each binding is unbound at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttons = null;
    target.toggleGroup = null;
  }
}
