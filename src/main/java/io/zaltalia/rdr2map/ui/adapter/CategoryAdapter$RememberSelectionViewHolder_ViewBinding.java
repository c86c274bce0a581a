/*
 * Binds the row's switch into the holder when built from the row view, and clears it on unbind.
 */
package io.zaltalia.rdr2map.ui.adapter;

import android.view.View;

import butterknife.Unbinder;

import com.google.android.material.switchmaterial.SwitchMaterial;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import io.zaltalia.rdr2map.R;

/**
 * The holder is open, so this binding is too, and unbind carries CallSuper.
 */
public class CategoryAdapter$RememberSelectionViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind, which reads it into a local, nulls it, then clears the
   * holder's switch field, and throws if it was already null.
   */
  public CategoryAdapter.RememberSelectionViewHolder target;

  @UiThread
  public CategoryAdapter$RememberSelectionViewHolder_ViewBinding(final CategoryAdapter.RememberSelectionViewHolder target, final View source) {
    this.target = target;

    // The lookup fails with an exception when switch_view is missing or is not a SwitchMaterial.
    target.switchView = Utils.findRequiredViewAsType(source, R.id.switch_view, "field 'switchView'", SwitchMaterial.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    final CategoryAdapter.RememberSelectionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.switchView = null;
  }
}
