/*
 * Looks up the pager and its dots indicator inside a MediaGalleryView, stores them in the view's
 * fields, and drops both references when unbind runs, which it may do only once.
 */
package io.zaltalia.rdr2map.ui.view;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import io.zaltalia.rdr2map.R;

public final class MediaGalleryView_ViewBinding implements Unbinder {
  public MediaGalleryView target;

  @UiThread
  public MediaGalleryView_ViewBinding(final MediaGalleryView target) {
    this(target, target);
  }

  @UiThread
  public MediaGalleryView_ViewBinding(final MediaGalleryView target, final View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.media_view_pager, "field 'viewPager'", ViewPager.class);
    // Both lookups are required, so a layout missing either id makes the constructor throw with
    // the field name in the message.
    target.viewPagerIndicator = Utils.findRequiredViewAsType(source, R.id.media_pager_indicator, "field 'viewPagerIndicator'", SpringDotsIndicator.class);
  }

  @Override
  public void unbind() {
    final MediaGalleryView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first marks this binding as spent.
    this.target = null;

    target.viewPager = null;
    target.viewPagerIndicator = null;
  }
}
