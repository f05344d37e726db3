/*
 * Concrete pick-number view holder; the base view holder looks up the search field, the list and
 * the filter text from the view and its description.
 */
package com.belmevia.sdk.pub.gui.picknumber.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.picknumber.controller.core.SCBasePickNumberViewHolder;

public class SCPickNumberViewHolder extends SCBasePickNumberViewHolder implements IPickNumberViewHolder {
	public SCPickNumberViewHolder(View view, SCViewDescription vd) {
		super(view, vd);
	}
}
