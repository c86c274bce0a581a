package io.zaltalia.rdr2map.ui.fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import h.i0_2;
import h.i_2;

import i2.f_2;

import io.zaltalia.rdr2map.R;

/**
 * Binds only titleInput. The caller passes a root view that contains savePresetTitleInput.
 */
public class SavePresetFragment_ViewBinding implements Unbinder {
	public SavePresetFragment target;

	@i0_2
	public SavePresetFragment_ViewBinding(SavePresetFragment target, View source) {
		this.target = target;

		target.titleInput = f_2.f(source, R.id.savePresetTitleInput, "field 'titleInput'", EditText.class);
	}

	@Override
	@i_2
	public void unbind() {
		SavePresetFragment target = this.target;
		// A repeated unbind throws here instead of clearing twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.titleInput = null;
	}
}
