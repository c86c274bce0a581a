package io.zaltalia.rdr2map.ui;

import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;

import butterknife.internal.Utils;

import io.zaltalia.rdr2map.R;
import io.zaltalia.rdr2map.ui.view.InfoPanel;
import io.zaltalia.rdr2map.ui.view.NavigationView;
import io.zaltalia.rdr2map.ui.view.SearchBox;
import io.zaltalia.rdr2map.ui.view.UserPanelView;

/**
 * Fills the activity's view fields from one root view and clears them in unbind. Each instance
 * serves one target and can unbind only once.
 */
public class MapActivity_ViewBinding implements Unbinder {
	public MapActivity target;

	@UiThread
	public MapActivity_ViewBinding(MapActivity target) {
		// Uses the window's decor view as the root, so the ids are looked up across the whole
		// window.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public MapActivity_ViewBinding(MapActivity target, View source) {
		this.target = target;

		// Each lookup passes an id, a text naming the field being set, and the class that field
		// expects.
		target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
		target.searchBox = Utils.findRequiredViewAsType(source, R.id.searchBox, "field 'searchBox'", SearchBox.class);
		target.navigationView = Utils.findRequiredViewAsType(source, R.id.navigationView, "field 'navigationView'", NavigationView.class);
		target.userPanel = Utils.findRequiredViewAsType(source, R.id.userPanelView, "field 'userPanel'", UserPanelView.class);
		target.slidingPanel = Utils.findRequiredViewAsType(source, R.id.sliding_panel, "field 'slidingPanel'", SlidingUpPanelLayout.class);
		target.infoPanel = Utils.findRequiredViewAsType(source, R.id.info_panel, "field 'infoPanel'", InfoPanel.class);
		target.adViewContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'adViewContainer'", FrameLayout.class);
		target.layersButton = Utils.findRequiredViewAsType(source, R.id.map_layers_button, "field 'layersButton'", FloatingActionButton.class);
		target.saveButton = Utils.findRequiredViewAsType(source, R.id.save_button, "field 'saveButton'", ExtendedFloatingActionButton.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		MapActivity target = this.target;
		// A second unbind throws, because target is cleared before the fields are.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Every field set in the constructor is cleared, so none still refers to a view after
		// unbind.
		target.drawerLayout = null;
		target.searchBox = null;
		target.navigationView = null;
		target.userPanel = null;
		target.slidingPanel = null;
		target.infoPanel = null;
		target.adViewContainer = null;
		target.layersButton = null;
		target.saveButton = null;
	}
}
