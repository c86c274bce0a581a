/*
 * Binds AddPresetViewHolder's button to the add_preset TextView in the row view, failing at
 * construction if that view is missing or has another type; unbind clears the field and the held
 * holder, and a second unbind throws.
 */
package io.zaltalia.rdr2map.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import io.zaltalia.rdr2map.R;

public final class CategoryAdapter$AddPresetViewHolder_ViewBinding implements Unbinder {
  public CategoryAdapter.AddPresetViewHolder target;

  @UiThread
  public CategoryAdapter$AddPresetViewHolder_ViewBinding(final CategoryAdapter.AddPresetViewHolder target, final View source) {
    this.target = target;

    target.button = Utils.findRequiredViewAsType(source, R.id.add_preset, "field 'button'", TextView.class);
  }

  @Override
  public void unbind() {
    final CategoryAdapter.AddPresetViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.button = null;
  }
}
