package io.zaltalia.rdr2map.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import io.zaltalia.rdr2map.R;

/**
 * All three fields, upgradeButton included, are bound as TextViews. The caller supplies the root
 * view.
 */
public final class UpgradeFragment_ViewBinding implements Unbinder {
	public UpgradeFragment target;

	@UiThread
	public UpgradeFragment_ViewBinding(UpgradeFragment target, View source) {
		this.target = target;

		target.messageView = Utils.findRequiredViewAsType(source, R.id.upgradeMessage, "field 'messageView'", TextView.class);
		target.upgradeButton = Utils.findRequiredViewAsType(source, R.id.upgradeButton, "field 'upgradeButton'", TextView.class);
		target.upgradeNote = Utils.findRequiredViewAsType(source, R.id.upgradeNote, "field 'upgradeNote'", TextView.class);
	}

	@Override
	public void unbind() {
		UpgradeFragment target = this.target;
		// Throws on a repeated unbind. target is cleared before the three fields are.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.messageView = null;
		target.upgradeButton = null;
		target.upgradeNote = null;
	}
}
