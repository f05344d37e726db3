/*
 * Holds the views of the offer list screen. Besides the list handled by SCBaseListViewHolder, it
 * looks up a status text view under VD_TEXT_STATUS. That index comes from the shared nextVdIndex
 * counter when the class loads, and the description must map it to a TextView.
 */
package com.belmevia.sdk.pub.gui.offerwall.controller;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseListViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCOfferwallViewHolder extends SCBaseListViewHolder implements IOfferwallViewHolder {
	public static final int VD_TEXT_STATUS = SCBaseViewHolder.nextVdIndex();

	private final TextView _textStatus;

	public SCOfferwallViewHolder(View view,
			SCViewDescription viewDescription) {
		super(view, viewDescription);
		
		_textStatus = (TextView) viewDescription.getView(view, VD_TEXT_STATUS);
		
	}
	
	@Override
	public TextView getItemTextStatus() {
		return _textStatus;
	}
}
