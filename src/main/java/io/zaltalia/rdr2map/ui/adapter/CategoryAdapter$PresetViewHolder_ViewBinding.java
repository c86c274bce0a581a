/*
 * Fills a preset row holder's title field from the row view and empties it again on unbind. A
 * second unbind throws because the held holder is already null.
 */
package io.zaltalia.rdr2map.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import io.zaltalia.rdr2map.R;

public final class CategoryAdapter$PresetViewHolder_ViewBinding implements Unbinder {
  public CategoryAdapter.PresetViewHolder target;

  @UiThread
  public CategoryAdapter$PresetViewHolder_ViewBinding(final CategoryAdapter.PresetViewHolder target, final View source) {
    this.target = target;

    // Throws if the row view has no title view, or if that view is not a TextView.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    final CategoryAdapter.PresetViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
