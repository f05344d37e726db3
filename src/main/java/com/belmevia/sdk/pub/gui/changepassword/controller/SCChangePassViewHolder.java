/*
 * Resolves the old, new and retype password EditTexts and the save Button from a view through the
 * view description. The lookup indices come from nextVdIndex() when the class is initialized. The
 * views are captured once in final fields and exposed through the IChangePassViewHolder getters
 * that the controller reads.
 */
package com.belmevia.sdk.pub.gui.changepassword.controller;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCChangePassViewHolder extends SCBaseViewHolder 
                                    implements IChangePassViewHolder {
	
	//
	// View Descriptions
	//

	public static final int VD_EDIT_OLD_PASS = nextVdIndex();
	public static final int VD_EDIT_NEW_PASS = nextVdIndex();
	public static final int VD_EDIT_RETYPE_PASS = nextVdIndex();
	public static final int VD_BUTTON_SAVE = nextVdIndex();
	
	private final EditText _editOldPassword;
	private final EditText _editNewPassword;
	private final EditText _editRetypePassword;
	private final Button _buttonSave;
	
	public SCChangePassViewHolder(View view, SCViewDescription vd) {
		super(vd);
		
		// The casts require the described views to be an EditText or a Button; a view of another
		// type makes the constructor throw ClassCastException.
		_editOldPassword = (EditText)vd.getView(view, VD_EDIT_OLD_PASS);
		_editNewPassword = (EditText)vd.getView(view, VD_EDIT_NEW_PASS);
		_editRetypePassword = (EditText)vd.getView(view, VD_EDIT_RETYPE_PASS);
		_buttonSave = (Button)vd.getView(view, VD_BUTTON_SAVE);
		
	}

	/**
	 * Returns the Button typed as View, which is all the controller needs to toggle its enabled
	 * state and bind clicks.
	 */
	@Override
	public View getItemButtonSave() {
		return _buttonSave;
	}

	@Override
	public EditText getItemEditNewPassword() {
		return _editNewPassword;
	}

	@Override
	public EditText getItemEditOldPassword() {
		return _editOldPassword;
	}

	@Override
	public EditText getItemEditRetypePassword() {
		return _editRetypePassword;
	}

}
