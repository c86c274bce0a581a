package io.zaltalia.rdr2map.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import io.zaltalia.rdr2map.R;

public final class SplashScreenActivity_ViewBinding implements Unbinder {
	public SplashScreenActivity target;

	@UiThread
	public SplashScreenActivity_ViewBinding(SplashScreenActivity target) {
		// Uses the decor view as the root, so the ids may sit anywhere in the window.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public SplashScreenActivity_ViewBinding(SplashScreenActivity target, View source) {
		this.target = target;

		// Unlike the two TextViews, logoView is bound through Utils.findRequiredView, with no expected class
		// passed.
		target.logoView = Utils.findRequiredView(source, R.id.logo, "field 'logoView'");
		target.errorView = Utils.findRequiredViewAsType(source, R.id.errorLabel, "field 'errorView'", TextView.class);
		target.visitWebsiteButton = Utils.findRequiredViewAsType(source, R.id.visitWebsiteButton, "field 'visitWebsiteButton'", TextView.class);
	}

	@Override
	public void unbind() {
		SplashScreenActivity target = this.target;
		// Calling unbind twice throws, since target is cleared first.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.logoView = null;
		target.errorView = null;
		target.visitWebsiteButton = null;
	}
}
