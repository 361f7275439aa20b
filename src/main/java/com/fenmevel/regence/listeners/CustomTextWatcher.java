/*
 * Clears an input's error state as soon as its text changes: it hides the paired error label and
 * resets the field's border to a thin translucent gray.
 */
package com.fenmevel.regence.listeners;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class CustomTextWatcher implements TextWatcher {

	private EditText mEdtText;
	private TextView mErrorTextView;
	
	public CustomTextWatcher(EditText edtText, TextView errorTextView) {
		this.mEdtText = edtText;
		this.mErrorTextView = errorTextView;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mErrorTextView.setVisibility(View.GONE);
		
		// The background's current drawable must be a GradientDrawable, or this cast throws
		// ClassCastException; mutate keeps the stroke change from reaching other views that share
		// the drawable's state.
		GradientDrawable gd = (GradientDrawable) mEdtText.getBackground().getCurrent();
		gd.mutate();
		// Sets a 1-pixel stroke; the ARGB colour has alpha 0x45, so the gray is mostly
		// transparent.
		gd.setStroke(1, Color.parseColor("#45a1a1a1"));
		mErrorTextView.requestFocus();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
