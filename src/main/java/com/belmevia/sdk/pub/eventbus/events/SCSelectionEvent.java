/*
 * Carries an array of selected strings together with a selection key and an optional tag. The
 * two-argument constructor leaves the tag null. No source is passed up, so SCBaseEvent's
 * no-argument constructor runs implicitly.
 */
package com.belmevia.sdk.pub.eventbus.events;

import java.util.Arrays;

public class SCSelectionEvent extends SCBaseEvent {
	private String[] _selection;
	private String    _selKey;
	private String   _tag;

	public SCSelectionEvent(String selKey, String[] selection) {
		this(selKey, selection, null);
	}	
	
	public SCSelectionEvent(String selKey, String[] selection, String tag) {
		_selKey = selKey;
		// The array reference is stored as given, so later changes to it by the caller show
		// through getSelection and toString.
		_selection = selection;
		_tag = tag;
	}

	public String getSelKey() {
		return _selKey;
	}

	public String[] getSelection() {
		return _selection;
	}	
	
	/**
	 * Returns the tag set for this selection, or null if none was given
	 */
	public String getTag() {
		return _tag;
	}

	public void setSelKey(String selKey) {
		_selKey = selKey;
	}

	public void setSelection(String[] selection) {
		_selection = selection;
	}
	
	public void setTag(String tag) {
		_tag = tag;
	}	

	public String toString() {
		// Arrays.toString prints the elements, e.g. _selection=[a, b], and prints null for a null
		// array.
		return new StringBuilder("SCSelectionEvent{").append("_selection=")
		        .append(Arrays.toString(_selection))
		        .append(", _selKey='")
		        .append(_selKey)
		        .append('\'')
		        .append(", _tag='")
				.append(_tag)
				.append('\'')
		        .append('}')
		        .toString();
	}
}
