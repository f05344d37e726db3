/*
 * The attachment drawable sits in the left slot and the lock drawable in the right slot; both are
 * set again whenever either one changes. Touch handling maps an up event on either drawable's area
 * to its listener.
 */
package com.belmevia.sdk.pub.gui.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Chat input with an attachment thumb at its start and a lock mark at its end; tapping either one
 * calls its listener.
 */
public class SCChatEditText extends EditText {
	public interface OnLockClickedListener {
		void onLockClicked();
	}

	public interface OnAttachmentClickedListener {
		void onAttachmentClicked();
	}

	private OnLockClickedListener _lockListener;
	private OnAttachmentClickedListener _attachmentListener;
	private Drawable _attachment;
	private Drawable _lock;
	/**
	 * The lock shows by default, but only after setLockIcon has supplied a drawable.
	 */
	private boolean _lockVisible = true;

	public SCChatEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLockClickedListener(OnLockClickedListener listener) {
		_lockListener = listener;
	}

	public void setOnAttachmentClickedListener(OnAttachmentClickedListener listener) {
		_attachmentListener = listener;
	}

	public void setAttachmentIcon(Drawable d) {
		_attachment = d;
		update();
	}

	public void setLockIcon(boolean secure) {
		// secure selects ic_lock_lock, otherwise ic_lock_idle_lock; both come from the platform
		// resources.
		_lock = getContext().getResources().getDrawable(secure ? android.R.drawable.ic_lock_lock : android.R.drawable.ic_lock_idle_lock);
		update();
	}

	public void setLockIconVisible(boolean visible) {
		_lockVisible = visible;
		update();
	}

	private void update() {
		// The top and bottom slots are cleared on every call, so any drawables set there elsewhere
		// are dropped.
		setCompoundDrawablesWithIntrinsicBounds(_attachment, null, _lockVisible ? _lock : null, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP) {
			Drawable[] d = getCompoundDrawables();
			// The lock is tested first. For example, a width of 500, right padding of 10 and a 40
			// px icon give a hit at x 450 or more. Without a listener, the touch falls through to
			// the superclass.
			if(d[2] != null && _lockListener != null && event.getX() >= getWidth() - getPaddingRight() - d[2].getIntrinsicWidth()) {
				_lockListener.onLockClicked();
				return true;
			}
			// The attachment area runs from the left edge to the left padding plus the icon width.
			if(d[0] != null && _attachmentListener != null && event.getX() <= getPaddingLeft() + d[0].getIntrinsicWidth()) {
				_attachmentListener.onAttachmentClicked();
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
