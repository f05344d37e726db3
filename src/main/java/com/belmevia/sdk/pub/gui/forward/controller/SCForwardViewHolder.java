/*
 * Finds the forwarding screen's switch, phone field, normalized-number label and save button
 * through a view description and exposes them to the controller. It can be built from a
 * description or from raw view-id arrays, which are wrapped in a new description.
 */
package com.belmevia.sdk.pub.gui.forward.controller;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCForwardViewHolder extends SCBaseViewHolder implements
		IForwardViewHolder {
	
	//--- view description indices ---
	public static final int VD_SWITCH_ON_OFF 				= nextVdIndex();
	/**
	 * nextVdIndex assigns the indices in declaration order, and the constructor asks the
	 * description for the view at each index.
	 */
	public static final int VD_EDIT_PHONE_NUMBER			= nextVdIndex();
	public static final int VD_TEXT_NORM_PHONE_NUMBER		= nextVdIndex();
	public static final int VD_BUTTON_SAVE					= nextVdIndex();
	
	private final CompoundButton _switchOnOff;
	private final EditText _editPhoneNumber;
	private final TextView _textNormPhoneNumber;
	private final View _buttonSave;

	public SCForwardViewHolder(View parent, int[]... viewIds) {
		// Wraps the id arrays in a new description and delegates to the main constructor.
		this(parent, new SCViewDescription(viewIds));
	}

	@Override
	public View getItemButtonSave() {
		return _buttonSave;
	}

	@Override
	public EditText getItemEditPhoneNumber() {
		return _editPhoneNumber;
	}

	@Override
	public TextView getItemNormalizedPhoneNumber() {
		return _textNormPhoneNumber;
	}

	@Override
	public CompoundButton getItemSwtichOnOff() {
		return _switchOnOff;
	}

	public SCForwardViewHolder(View parent, SCViewDescription vd) {
		super(vd);
		
		// Each cast matches the type its getter returns, so the views described at these indices
		// must be a CompoundButton, an EditText and a TextView. The save button is kept as a plain
		// View.
		_switchOnOff = (CompoundButton) vd.getView(parent, VD_SWITCH_ON_OFF);
		_editPhoneNumber = (EditText) vd.getView(parent, VD_EDIT_PHONE_NUMBER);
		_textNormPhoneNumber = (TextView) vd.getView(parent, VD_TEXT_NORM_PHONE_NUMBER);
		_buttonSave = vd.getView(parent, VD_BUTTON_SAVE);	
	}


}
