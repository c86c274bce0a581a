/*
 * Binds a link row's title and description texts from the row view into the holder. Unbind nulls
 * both fields along with the held holder.
 */
package io.zaltalia.rdr2map.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import io.zaltalia.rdr2map.R;

/**
 * The holder is open, so this binding is too, and unbind carries CallSuper.
 */
public class CategoryAdapter$LinkItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; unbind checks it to refuse a second call.
   */
  public CategoryAdapter.LinkItemViewHolder target;

  @UiThread
  public CategoryAdapter$LinkItemViewHolder_ViewBinding(final CategoryAdapter.LinkItemViewHolder target, final View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    final CategoryAdapter.LinkItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the holder before its fields means any later unbind throws at the check above
    // instead of repeating the work.
    this.target = null;

    target.title = null;
    target.description = null;
  }
}
