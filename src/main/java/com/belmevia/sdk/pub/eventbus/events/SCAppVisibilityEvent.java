/*
 * Event pairing an activity with a visibility flag. The implicit no-argument super call tags the
 * source as APP, and both fields stay replaceable through setters after construction, so a
 * receiver may see changed values.
 */
package com.belmevia.sdk.pub.eventbus.events;

import android.app.Activity;

public class SCAppVisibilityEvent extends SCBaseEvent {
	private boolean _isVisible;
	private Activity _activitiy;
	
	public SCAppVisibilityEvent(Activity activity, boolean isVisible) {
		_isVisible = isVisible;
		_activitiy = activity;
	}

	public Activity getActivitiy() {
		return _activitiy;
	}

	public boolean isVisible() {
		return _isVisible;
	}

	public void setActivitiy(Activity activity) {
		this._activitiy = activity;
	}

	public void setIsVisible(boolean isVisible) {
		this._isVisible = isVisible;
	}

	/**
	 * Output leaves out the source inherited from the base event.
	 */
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("SCAppVisibilityEvent{");
		sb.append("_isVisible=").append(_isVisible);
		sb.append(", _activitiy=").append(_activitiy);
		sb.append('}');
		return sb.toString();
	}
	
}
