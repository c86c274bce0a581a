/*
 * Binds a NavigationView's list, map and region spinners, action buttons and upgrade views, and
 * wires the show-all and hide-all buttons to click handlers on the target. The two button views
 * are also kept in this binding's own fields, so unbind can still detach their listeners after it
 * has cleared the target's fields. The constructor must finish before unbind is called, and unbind
 * may run only once.
 */
package io.zaltalia.rdr2map.ui.view;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.zaltalia.rdr2map.R;

public final class NavigationView_ViewBinding implements Unbinder {
  public NavigationView target;

  /**
   * Held apart from target.showAllButton so that its listener can still be removed after that
   * field is nulled.
   */
  public View showAllButtonView;

  public View hideAllButtonView;

  @UiThread
  public NavigationView_ViewBinding(final NavigationView target) {
    this(target, target);
  }

  @UiThread
  public NavigationView_ViewBinding(final NavigationView target, final View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.mapPicker = Utils.findRequiredViewAsType(source, R.id.spinner_maps, "field 'mapPicker'", Spinner.class);
    target.regionSelectorView = Utils.findRequiredView(source, R.id.region_selector, "field 'regionSelectorView'");
    target.regionSelectorPicker = Utils.findRequiredViewAsType(source, R.id.spinner_regions, "field 'regionSelectorPicker'", Spinner.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button_show_all, "field 'showAllButton' and method 'onShowAll'");
    target.showAllButton = view;
    showAllButtonView = view;
    // Butter Knife's debouncing listener drops a click that arrives while an earlier click from
    // any bound view is still pending, then forwards the pressed view to onShowAll.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onShowAll(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_hide_all, "field 'hideAllButton' and method 'onShowAll'");
    target.hideAllButton = view;
    hideAllButtonView = view;
    // The hide-all listener also calls onShowAll, passing the pressed view as the argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onShowAll(clickedView);
      }
    });
    target.zonesButton = Utils.findRequiredViewAsType(source, R.id.button_zones, "field 'zonesButton'", SwitchCompat.class);
    target.upgradeButton = Utils.findRequiredViewAsType(source, R.id.button_upgrade, "field 'upgradeButton'", TextView.class);
    target.upgradeView = Utils.findRequiredView(source, R.id.view_upgrade, "field 'upgradeView'");
  }

  @Override
  public void unbind() {
    final NavigationView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.mapPicker = null;
    target.regionSelectorView = null;
    target.regionSelectorPicker = null;
    target.showAllButton = null;
    target.hideAllButton = null;
    target.zonesButton = null;
    target.upgradeButton = null;
    target.upgradeView = null;

    // Removing the listeners from the saved views stops the anonymous classes, which hold target,
    // from keeping it reachable through the buttons.
    showAllButtonView.setOnClickListener(null);
    showAllButtonView = null;
    hideAllButtonView.setOnClickListener(null);
    hideAllButtonView = null;
  }
}
