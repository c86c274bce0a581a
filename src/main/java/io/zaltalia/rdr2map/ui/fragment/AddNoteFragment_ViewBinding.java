package io.zaltalia.rdr2map.ui.fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.thebluealliance.spectrum.SpectrumPalette;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;

import butterknife.internal.Utils;

import io.zaltalia.rdr2map.R;

/**
 * Has no single-argument constructor. The caller must pass the root view that holds these ids.
 */
public class AddNoteFragment_ViewBinding implements Unbinder {
	public AddNoteFragment target;

	@UiThread
	public AddNoteFragment_ViewBinding(AddNoteFragment target, View source) {
		this.target = target;

		target.titleInput = Utils.findRequiredViewAsType(source, R.id.addNoteTitleInput, "field 'titleInput'", EditText.class);
		target.descriptionInput = Utils.findRequiredViewAsType(source, R.id.addNoteDescriptionInput, "field 'descriptionInput'", EditText.class);
		target.colorPickerView = Utils.findRequiredViewAsType(source, R.id.addNoteColorSelector, "field 'colorPickerView'", SpectrumPalette.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		AddNoteFragment target = this.target;
		// A second unbind throws. target is set to null before the three fields are cleared.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.titleInput = null;
		target.descriptionInput = null;
		target.colorPickerView = null;
	}
}
