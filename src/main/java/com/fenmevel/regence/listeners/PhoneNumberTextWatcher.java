package com.fenmevel.regence.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Rewrites a phone field as XXX-XXX-XXXX from its digits on every edit ("5035550100" becomes
 * "503-555-0100", the 12 characters the fields' length filter allows), keeping the cursor after
 * the same digit. A backspace on a dash deletes the digit before that dash.
 */
public class PhoneNumberTextWatcher implements TextWatcher {

	private EditText mEdtText;
	private boolean mDashDeleted;

	public PhoneNumberTextWatcher(EditText edtText) {
		this.mEdtText = edtText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Recorded here because onTextChanged no longer sees the removed character. True only when
		// exactly one dash is deleted and nothing is typed in its place.
		mDashDeleted = count == 1 && after == 0 && s.charAt(start) == '-';
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The watcher detaches itself before rewriting the text; setText would otherwise call this
		// same method again and recurse without end.
		mEdtText.removeTextChangedListener(this);
		String text = mEdtText.getText().toString();
		StringBuilder sb = new StringBuilder(text.replace("-", ""));
		int digitsBefore = 0;
		// Counts the digits left of the cursor in the text as it stands now. This count survives
		// the reformat, unlike the raw cursor position.
		for (int i = 0; i < mEdtText.getSelectionStart() && i < text.length(); i++) {
			if (text.charAt(i) != '-') {
				++digitsBefore;
			}
		}
		if (mDashDeleted && digitsBefore > 0) {
			// The digit just before the deleted dash sits at digitsBefore - 1 in the dash-free
			// builder.
			sb.deleteCharAt(digitsBefore - 1);
			--digitsBefore;
		}
		mDashDeleted = false;
		// The second check runs on the already lengthened builder, which is why it tests position 7
		// and not 6.
		if (sb.length() > 3) {
			sb.insert(3, "-");
		}
		if (sb.length() > 7) {
			sb.insert(7, "-");
		}
		mEdtText.setText(sb.toString());
		// Digits before the cursor plus the dashes ahead of them. 5 digits give 5 + 1 = 6, just
		// after "503-55"; 7 digits give 7 + 2 = 9, just after "503-555-0".
		int cursor = digitsBefore + (digitsBefore > 3 ? 1 : 0) + (digitsBefore > 6 ? 1 : 0);
		mEdtText.setSelection(Math.min(cursor, sb.length()));
		mEdtText.addTextChangedListener(this);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
