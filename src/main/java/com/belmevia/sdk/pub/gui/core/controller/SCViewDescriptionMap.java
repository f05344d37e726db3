/*
 * Map from integer keys to view descriptions whose get falls back to a default description, so a
 * missing key, or a key mapped to null, yields the default, which may itself be null.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import java.util.TreeMap;

public class SCViewDescriptionMap extends TreeMap<Integer, SCViewDescription> {

	private static final long serialVersionUID = -6713222717407444382L;
	
	private SCViewDescription _defaultViewDescription;

	public SCViewDescription getDefaultViewDescription() {
		return _defaultViewDescription;
	}

	public void setDefaultViewDescription(SCViewDescription defaultViewDescription) {
		this._defaultViewDescription = defaultViewDescription;
	}
	
	@Override
	public SCViewDescription get(Object key) {
		SCViewDescription des = super.get(key);
		return des == null ? _defaultViewDescription : des;
	}
	
	
}
