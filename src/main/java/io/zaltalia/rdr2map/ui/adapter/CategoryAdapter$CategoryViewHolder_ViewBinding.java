/*
 * Fills CategoryViewHolder's title, icon and locationCount from the row view by id, failing at
 * construction if any of those views is missing or has another type. unbind drops the holder
 * reference before clearing the fields, so a second call throws instead of touching a released
 * holder.
 */
package io.zaltalia.rdr2map.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import io.zaltalia.rdr2map.R;

public final class CategoryAdapter$CategoryViewHolder_ViewBinding implements Unbinder {
  public CategoryAdapter.CategoryViewHolder target;

  @UiThread
  public CategoryAdapter$CategoryViewHolder_ViewBinding(final CategoryAdapter.CategoryViewHolder target, final View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.locationCount = Utils.findRequiredViewAsType(source, R.id.location_count, "field 'locationCount'", TextView.class);
  }

  @Override
  public void unbind() {
    final CategoryAdapter.CategoryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.icon = null;
    target.locationCount = null;
  }
}
