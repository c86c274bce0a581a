/*
 * Fills an InfoPanel's view fields from ids found under a root view, and on unbind clears all nine
 * of those fields. The one-argument constructor searches the panel itself, and unbind may run only
 * once per binding.
 */
package io.zaltalia.rdr2map.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.material.chip.Chip;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import io.zaltalia.rdr2map.R;

public final class InfoPanel_ViewBinding implements Unbinder {
  public InfoPanel target;

  @UiThread
  public InfoPanel_ViewBinding(final InfoPanel target) {
    // The panel is both the object whose fields are set and the root searched for the child ids.
    this(target, target);
  }

  @UiThread
  public InfoPanel_ViewBinding(final InfoPanel target, final View source) {
    this.target = target;

    // Each lookup throws an exception naming the quoted field if the id is missing under source,
    // so a broken layout fails here in the constructor rather than as a later null.
    target.iconView = Utils.findRequiredViewAsType(source, R.id.info_panel_icon, "field 'iconView'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.info_panel_title, "field 'titleView'", TextView.class);
    target.categoryView = Utils.findRequiredViewAsType(source, R.id.info_panel_category, "field 'categoryView'", TextView.class);
    target.descriptionView = Utils.findRequiredViewAsType(source, R.id.info_panel_description, "field 'descriptionView'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.info_panel_image, "field 'imageView'", ImageView.class);
    target.videoPlayButton = Utils.findRequiredViewAsType(source, R.id.info_panel_video_play, "field 'videoPlayButton'", ImageView.class);
    target.foundView = Utils.findRequiredViewAsType(source, R.id.info_panel_found, "field 'foundView'", Chip.class);
    target.editButton = Utils.findRequiredViewAsType(source, R.id.info_panel_edit, "field 'editButton'", Chip.class);
    // shareButton is bound as a plain View with no cast, so any view type with this id is
    // accepted.
    target.shareButton = Utils.findRequiredView(source, R.id.info_panel_share, "field 'shareButton'");
  }

  @Override
  public void unbind() {
    final InfoPanel target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconView = null;
    target.titleView = null;
    target.categoryView = null;
    target.descriptionView = null;
    target.imageView = null;
    target.videoPlayButton = null;
    target.foundView = null;
    target.editButton = null;
    target.shareButton = null;
  }
}
