package io.zaltalia.rdr2map.ui.fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;

import butterknife.internal.Utils;

import io.zaltalia.rdr2map.R;

/**
 * Binds only titleInput. The caller passes a root view that contains savePresetTitleInput.
 */
public class SavePresetFragment_ViewBinding implements Unbinder {
	public SavePresetFragment target;

	@UiThread
	public SavePresetFragment_ViewBinding(SavePresetFragment target, View source) {
		this.target = target;

		target.titleInput = Utils.findRequiredViewAsType(source, R.id.savePresetTitleInput, "field 'titleInput'", EditText.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		SavePresetFragment target = this.target;
		// A repeated unbind throws here instead of clearing twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.titleInput = null;
	}
}
