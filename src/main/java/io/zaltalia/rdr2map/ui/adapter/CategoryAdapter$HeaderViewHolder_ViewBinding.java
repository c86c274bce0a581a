/*
 * Looks up a header row's title text and expand image in the given view and writes them into the
 * holder's fields. Unbind clears both fields and the held holder, so a second unbind throws.
 */
package io.zaltalia.rdr2map.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import io.zaltalia.rdr2map.R;

/**
 * The holder is open, so this binding is too, and unbind carries CallSuper.
 */
public class CategoryAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  /**
   * Set once by the constructor and nulled by unbind, which is how a repeated unbind is detected.
   */
  public CategoryAdapter.HeaderViewHolder target;

  @UiThread
  public CategoryAdapter$HeaderViewHolder_ViewBinding(final CategoryAdapter.HeaderViewHolder target, final View source) {
    this.target = target;

    // Each lookup throws when the view lacks the id or the found view has another type, so
    // construction fails rather than leaving a field unset.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.expandButton = Utils.findRequiredViewAsType(source, R.id.expandButton, "field 'expandButton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    final CategoryAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.expandButton = null;
  }
}
