/*
 * Turns Android's three-method TextWatcher into a single callback. On every text change it passes
 * the watched EditText and its full current text, as a String, to a TextChangeListener. The before
 * and after hooks do nothing.
 */
package com.belmevia.sdk.cache.adapters;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class EditTextWatcher implements TextWatcher {
	
	public static interface TextChangeListener {
		void onTextChanged(EditText view, String text);
	}

	private final EditText editText;
	private final TextChangeListener listener;
	/**
	 * The listener is not null-checked, so a null listener fails on the first text change.
	 */
	public EditTextWatcher(EditText view, TextChangeListener listener) {
		editText = view;
		this.listener = listener;
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		listener.onTextChanged(editText, s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		
	}

}
