/*
 * Holds the views of a dialpad layout and passes them to its controller through IDialpadViewHolder
 * getters. Each view is resolved once in the constructor through an SCViewDescription, using the
 * VD_ index constants. The constants take their values from nextVdIndex in declaration order
 * during class initialisation, so that order fixes the keys a description maps. The controller
 * treats a null getter result as an absent view and skips binding it.
 */
package com.belmevia.sdk.pub.gui.dialpad.controller;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCDialpadViewHolder extends SCBaseViewHolder implements IDialpadViewHolder{
	
	/**
	 * Assigned from nextVdIndex one after another in the order written. Reordering or inserting a
	 * constant changes the keys that desc.getView resolves for the constants that follow.
	 */
	public static final int VD_TEXT_CREDITS = nextVdIndex();
	public static final int VD_TEXT_PRICE_INFO = nextVdIndex();
	public static final int VD_TEXT_NUMBER_INFO = nextVdIndex();
	public static final int VD_IMAGE_FLAG = nextVdIndex();
	public static final int VD_EDIT_NUMBER = nextVdIndex();
	public static final int VD_BUTTON_SMS = nextVdIndex();
	public static final int VD_BUTTON_BROWSE_AREAS = nextVdIndex();
	public static final int VD_BUTTON_0 = nextVdIndex();
	public static final int VD_BUTTON_1 = nextVdIndex();
	public static final int VD_BUTTON_2 = nextVdIndex();
	public static final int VD_BUTTON_3 = nextVdIndex();
	public static final int VD_BUTTON_4 = nextVdIndex();
	public static final int VD_BUTTON_5 = nextVdIndex();
	public static final int VD_BUTTON_6 = nextVdIndex();
	public static final int VD_BUTTON_7 = nextVdIndex();
	public static final int VD_BUTTON_8 = nextVdIndex();
	public static final int VD_BUTTON_9 = nextVdIndex();
	public static final int VD_BUTTON_ADD = nextVdIndex();
	public static final int VD_BUTTON_DELETE = nextVdIndex();
	public static final int VD_BUTTON_EXTRA_1 = nextVdIndex();
	public static final int VD_BUTTON_EXTRA_2 = nextVdIndex();
	public static final int VD_BUTTON_CALL = nextVdIndex();
	public static final int VD_BUTTON_HASH = nextVdIndex();
	
	/**
	 * Holds ten slots indexed by digit, so VD_BUTTON_0 lands in slot 0 and VD_BUTTON_9 in slot 9.
	 */
	public View[] _buttonNumbers = new View[10];

	public TextView _textCredits;
	public TextView _textPriceInfo;
	public TextView _textNumberInfo;
	public EditText _editNumber;
	public View _buttonBrowseAreas;
	public View _buttonSms;
	public ImageView _imageFlag;
	public View _buttonAddSign;
	public View _buttonHashSign;
	public View _buttonDelete;
	public View _buttonContacts;
	public View _buttonAssist;
	public View _buttonCall;
	
	
	public SCDialpadViewHolder(View rootView, int[]...vd) {
		// Wraps the raw int arrays in an SCViewDescription and delegates to the main constructor.
		this(rootView, new SCViewDescription(vd));
	}

	public SCDialpadViewHolder(View rootView, SCViewDescription desc) {
		super(desc);
		// The casts run at construction, so a description that maps one of these keys to a view of
		// the wrong type fails with ClassCastException here.
		_textCredits = (TextView)desc.getView(rootView, VD_TEXT_CREDITS);
		_textPriceInfo = (TextView)desc.getView(rootView, VD_TEXT_PRICE_INFO);
		_textNumberInfo = (TextView)desc.getView(rootView, VD_TEXT_NUMBER_INFO);

		_editNumber = (EditText)desc.getView(rootView, VD_EDIT_NUMBER);
		_buttonBrowseAreas = desc.getView(rootView, VD_BUTTON_BROWSE_AREAS);
		_buttonSms = desc.getView(rootView, VD_BUTTON_SMS);

		_imageFlag = (ImageView)desc.getView(rootView, VD_IMAGE_FLAG);
		// Slots are filled by digit so that the controller's loop index i finds the button for
		// digit i.
		_buttonNumbers[0] = desc.getView(rootView, VD_BUTTON_0);
		_buttonNumbers[1] = desc.getView(rootView, VD_BUTTON_1);
		_buttonNumbers[2] = desc.getView(rootView, VD_BUTTON_2);
		_buttonNumbers[3] = desc.getView(rootView, VD_BUTTON_3);
		_buttonNumbers[4] = desc.getView(rootView, VD_BUTTON_4);
		_buttonNumbers[5] = desc.getView(rootView, VD_BUTTON_5);
		_buttonNumbers[6] = desc.getView(rootView, VD_BUTTON_6);
		_buttonNumbers[7] = desc.getView(rootView, VD_BUTTON_7);
		_buttonNumbers[8] = desc.getView(rootView, VD_BUTTON_8);
		_buttonNumbers[9] = desc.getView(rootView, VD_BUTTON_9);
		_buttonAddSign = desc.getView(rootView, VD_BUTTON_ADD);
		_buttonHashSign = desc.getView(rootView, VD_BUTTON_HASH);
		
		_buttonDelete = desc.getView(rootView, VD_BUTTON_DELETE);
		// EXTRA_1 is kept as the contacts button and EXTRA_2 as the assist button. The controller
		// binds these to picking a number and to the second extra action.
		_buttonContacts = desc.getView(rootView, VD_BUTTON_EXTRA_1);
		_buttonAssist = desc.getView(rootView, VD_BUTTON_EXTRA_2);
		_buttonCall = desc.getView(rootView, VD_BUTTON_CALL);

	}

	/**
	 * @return the buttonAddSign
	 */
	@Override
	public View getItemButtonAddSign() {
		return _buttonAddSign;
	}

	/**
	 * @return the buttonAssist
	 */
	@Override
	public View getItemButtonAssist() {
		return _buttonAssist;
	}

	/**
	 * @return the buttonBrowseAreas
	 */
	@Override
	public View getItemButtonBrowseAreas() {
		return _buttonBrowseAreas;
	}

	/**
	 * @return the buttonCall
	 */
	@Override
	public View getItemButtonCall() {
		return _buttonCall;
	}

	/**
	 * @return the buttonContacts
	 */
	@Override
	public View getItemButtonContacts() {
		return _buttonContacts;
	}

	/**
	 * @return the buttonDelete
	 */
	@Override
	public View getItemButtonDelete() {
		return _buttonDelete;
	}

	/**
	 * @return the buttonHashSign
	 */
	@Override
	public View getItemButtonHashSign() {
		return _buttonHashSign;
	}

	/**
	 * @return the number button at the given index
	 */
	@Override
	public View getItemButtonNumber(int index) {
		// Indexes the array directly, so an index outside 0 to 9 throws
		// ArrayIndexOutOfBoundsException. The controller only asks for 0 to 9.
		return _buttonNumbers[index];
	}

	/**
	 * @return the buttonSms
	 */
	@Override
	public View getItemButtonSMS() {
		return _buttonSms;
	}

	/**
	 * @return the editNumber
	 */
	@Override
	public EditText getItemEditNumber() {
		return _editNumber;
	}

	/**
	 * @return the imageFlag
	 */
	@Override
	public ImageView getItemImageFlag() {
		return _imageFlag;
	}

	/**
	 * @return the textCredits
	 */
	@Override
	public TextView getItemTextCredits() {
		return _textCredits;
	}

	/**
	 * @return the textNumberInfo
	 */
	@Override
	public TextView getItemTextNumberInfo() {
		return _textNumberInfo;
	}

	/**
	 * @return the textPriceInfo
	 */
	@Override
	public TextView getItemTextPriceInfo() {
		return _textPriceInfo;
	}
	
	
	

}
