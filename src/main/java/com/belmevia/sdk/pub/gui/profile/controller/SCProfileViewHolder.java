/*
 * Looks up the profile screen's controls once, in the constructor, and hands them out through the
 * IProfileViewHolder getters. Every lookup goes through the given SCViewDescription with an index
 * constant declared here, so the description decides which child of the view each index maps to.
 * The holder keeps only the resulting references, which are final and are never looked up again.
 */
package com.belmevia.sdk.pub.gui.profile.controller;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

/**
 * The superclass constructor runs with the same view and description before any of the profile
 * lookups below.
 */
public class SCProfileViewHolder extends SCBasePictureViewHolder implements
		IProfileViewHolder {

	/**
	 * Each VD_ constant takes its value from SCBaseViewHolder.nextVdIndex() when the class is
	 * initialized, in the order declared here, so the values are not literals. A description that
	 * maps them to views must use these constants rather than fixed numbers.
	 */
	public static final int VD_BUTTON_SAVE = SCBaseViewHolder.nextVdIndex();
	public static final int VD_PICTURE_OVERLAY = SCBaseViewHolder
			.nextVdIndex();
	
	public static final int VD_EDIT_FIRST_NAME = SCBaseViewHolder
			.nextVdIndex();
	public static final int VD_EDIT_LAST_NAME = SCBaseViewHolder
			.nextVdIndex();

	public static final int VD_BUTTON_CHANGE_PASSWORD = SCBaseViewHolder
			.nextVdIndex();
	public static final int VD_BUTTON_CALL_FORWARD = SCBaseViewHolder
			.nextVdIndex();
	public static final int VD_BUTTON_CALLME_LINK = SCBaseViewHolder
			.nextVdIndex();
	public static final int VD_BUTTON_MANAGE_DID = SCBaseViewHolder
			.nextVdIndex();
	public static final int VD_BUTTON_OWN_NUMBER = SCBaseViewHolder
			.nextVdIndex();
	public static final int VD_BUTTON_CREDIT = SCBaseViewHolder
			.nextVdIndex();

	public static final int VD_BUTTON_CONFIRM_EMAIL = SCBaseViewHolder
			.nextVdIndex();
	public static final int VD_TEXT_EMAIL = SCBaseViewHolder
			.nextVdIndex();
	public static final int VD_TEXT_EMAIL_UNCONFIRMED = SCBaseViewHolder
			.nextVdIndex();

	public static final int VD_EDIT_PHONE_WORK = SCBaseViewHolder
			.nextVdIndex();
	public static final int VD_EDIT_PHONE_MOBILE = SCBaseViewHolder
			.nextVdIndex();
	public static final int VD_EDIT_PHONE_HOME = SCBaseViewHolder
			.nextVdIndex();
	public static final int VD_EDIT_PHONE_OTHER = SCBaseViewHolder
			.nextVdIndex();

	/**
	 * Buttons are held as plain View, so the constructor needs no cast for them and any view type
	 * may stand in the layout for a button.
	 */
	private final View _buttonSave;
	private final ImageView _pictureOverlay;
	
	private final EditText _editFirstName;
	private final EditText _editLastName;

	private final View _buttonChangePassword;
	private final View _buttonCallForward;
	private final View _buttonCallmeLink;
	private final View _buttonManageDID;
	private final View _buttonOwnNumber;
	private final View _buttonCredit;
	private final View _buttonConfirmEmail;

	private final TextView _textEmail;
	private final TextView _textEmailUnconfirmed;

	private final EditText _editPhoneWork;
	private final EditText _editPhoneMobile;
	private final EditText _editPhoneHome;
	private final EditText _editPhoneOther;

	/**
	 * Resolves each control through viewDescription.getView with the root view and its index. The
	 * casts to ImageView, EditText and TextView throw ClassCastException if the view found has
	 * another type, while a null result passes through the cast and is stored as null.
	 */
	public SCProfileViewHolder(View view, SCViewDescription viewDescription) {
		super(view, viewDescription);

		_buttonSave = viewDescription.getView(view, VD_BUTTON_SAVE);
		_pictureOverlay = (ImageView) viewDescription.getView(view, VD_PICTURE_OVERLAY);
		
		_editFirstName = (EditText) viewDescription.getView(view,
				VD_EDIT_FIRST_NAME);
		_editLastName = (EditText) viewDescription.getView(view,
				VD_EDIT_LAST_NAME);

		_buttonChangePassword = viewDescription.getView(view,
				VD_BUTTON_CHANGE_PASSWORD);
		_buttonCallForward = viewDescription.getView(view,
				VD_BUTTON_CALL_FORWARD);
		_buttonCallmeLink = viewDescription
				.getView(view, VD_BUTTON_CALLME_LINK);
		_buttonManageDID = viewDescription.getView(view, VD_BUTTON_MANAGE_DID);
		_buttonOwnNumber = viewDescription.getView(view, VD_BUTTON_OWN_NUMBER);
		_buttonCredit = viewDescription.getView(view, VD_BUTTON_CREDIT);
		_buttonConfirmEmail = viewDescription.getView(view, VD_BUTTON_CONFIRM_EMAIL);

		_textEmail = (TextView) viewDescription.getView(view, VD_TEXT_EMAIL);
		_textEmailUnconfirmed = (TextView) viewDescription.getView(view, VD_TEXT_EMAIL_UNCONFIRMED);

		_editPhoneWork = (EditText) viewDescription.getView(view,
				VD_EDIT_PHONE_WORK);
		_editPhoneMobile = (EditText) viewDescription.getView(view,
				VD_EDIT_PHONE_MOBILE);
		_editPhoneHome = (EditText) viewDescription.getView(view,
				VD_EDIT_PHONE_HOME);
		_editPhoneOther = (EditText) viewDescription.getView(view,
				VD_EDIT_PHONE_OTHER);

	}

	/**
	 * The getters return the references captured in the constructor, unchanged; SCProfileDecorator
	 * reads them through the controller's view holder to set text, visibility and images.
	 */
	@Override
	public View getItemButtonCallForward() {
		return _buttonCallForward;
	}

	@Override
	public View getItemButtonCallmeLink() {
		return _buttonCallmeLink;
	}

	@Override
	public View getItemButtonChangePassword() {
		return _buttonChangePassword;
	}

	@Override
	public View getItemButtonConfirmEmail() {
		return _buttonConfirmEmail;
	}

	@Override
	public View getItemButtonCredit() {
		return _buttonCredit;
	}

	@Override
	public View getItemButtonManageDID() {
		return _buttonManageDID;
	}

	@Override
	public View getItemButtonOwnNumber() {
		return _buttonOwnNumber;
	}

	@Override
	public View getItemButtonSave() {
		return _buttonSave;
	}

	@Override
	public EditText getItemEditFirstName() {
		return _editFirstName;
	}

	@Override
	public EditText getItemEditLastName() {
		return _editLastName;
	}

	@Override
	public EditText getItemEditPhoneHome() {
		return _editPhoneHome;
	}

	@Override
	public EditText getItemEditPhoneMobile() {
		return _editPhoneMobile;
	}

	@Override
	public EditText getItemEditPhoneOther() {
		return _editPhoneOther;
	}

	@Override
	public EditText getItemEditPhoneWork() {
		return _editPhoneWork;
	}

	@Override
	public TextView getItemEmailUnconfirmed() {
		// SCProfileDecorator shows this text view only while the profile data reports the email as
		// not confirmed.
		return _textEmailUnconfirmed;
	}

	/**
	 * SCProfileDecorator hides this overlay once a picture file has been opened and set on the
	 * picture view.
	 */
	@Override
	public ImageView getItemPictuerOverlay() {
		return _pictureOverlay;
	}

	@Override
	public TextView getItemTextEmail() {
		return _textEmail;
	}

}
