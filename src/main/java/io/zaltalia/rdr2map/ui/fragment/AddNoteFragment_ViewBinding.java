package io.zaltalia.rdr2map.ui.fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.thebluealliance.spectrum.SpectrumPalette;

import h.i0_2;
import h.i_2;

import i2.f_2;

import io.zaltalia.rdr2map.R;

/**
 * Has no single-argument constructor. The caller must pass the root view that holds these ids.
 */
public class AddNoteFragment_ViewBinding implements Unbinder {
	public AddNoteFragment target;

	@i0_2
	public AddNoteFragment_ViewBinding(AddNoteFragment target, View source) {
		this.target = target;

		target.titleInput = f_2.f(source, R.id.addNoteTitleInput, "field 'titleInput'", EditText.class);
		target.descriptionInput = f_2.f(source, R.id.addNoteDescriptionInput, "field 'descriptionInput'", EditText.class);
		target.colorPickerView = f_2.f(source, R.id.addNoteColorSelector, "field 'colorPickerView'", SpectrumPalette.class);
	}

	@Override
	@i_2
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
