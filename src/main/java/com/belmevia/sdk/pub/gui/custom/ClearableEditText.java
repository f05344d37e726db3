/*
 * A text watcher keeps the right compound drawable in step with the text length. Touch handling
 * checks whether an ACTION_UP lands inside that drawable's area, and only then clears the field
 * and notifies the listener.
 */
package com.belmevia.sdk.pub.gui.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Edit field with a clear mark at its end while it holds text; tapping the mark empties the field.
 */
public class ClearableEditText extends EditText {
	public interface OnClearClickedListener {
		void onClearClicked();
	}

	private OnClearClickedListener _listener;

	/**
	 * The explicit updateClearIcon call covers any text the superclass set while it was being
	 * built, which happens before this watcher is attached.
	 */
	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearIcon();
			}
		});
		updateClearIcon();
	}

	public void setOnClearClickedListener(OnClearClickedListener listener) {
		_listener = listener;
	}

	private void updateClearIcon() {
		Drawable clear = length() > 0 ? getContext().getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel) : null;
		// Only the right slot changes; the left, top and bottom drawables are read back and kept.
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], clear, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable clear = getCompoundDrawables()[2];
		// Example hit test: with a width of 400, right padding of 16 and a 48 px icon, an up event
		// at x 336 or more clears the field. All other actions, including the down event, go to
		// the superclass.
		if(clear != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= getWidth() - getPaddingRight() - clear.getIntrinsicWidth()) {
			// Emptying the text fires the watcher, which removes the icon again.
			setText("");
			if(_listener != null) {
				_listener.onClearClicked();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
