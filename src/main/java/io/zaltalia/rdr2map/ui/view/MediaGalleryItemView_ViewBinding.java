/*
 * Binds the single image field of a MediaGalleryItemView and clears it on unbind; the one-argument
 * form treats the item view as its own search root.
 */
package io.zaltalia.rdr2map.ui.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import io.zaltalia.rdr2map.R;

public final class MediaGalleryItemView_ViewBinding implements Unbinder {
  public MediaGalleryItemView target;

  @UiThread
  public MediaGalleryItemView_ViewBinding(final MediaGalleryItemView target) {
    this(target, target);
  }

  @UiThread
  public MediaGalleryItemView_ViewBinding(final MediaGalleryItemView target, final View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.media_gallery_item_image, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    final MediaGalleryItemView target = this.target;
    // target becomes null after the first unbind, so a second call throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}
