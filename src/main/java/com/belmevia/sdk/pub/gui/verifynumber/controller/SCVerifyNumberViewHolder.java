/*
 * Looks up the verification screen's widgets once, at construction, and hands them to the
 * controller through getters. Each VD_ constant is an index into an SCViewDescription. The
 * constructor resolves every index against the root view with getView, casting the number and code
 * fields to EditText and the info and prompt texts to TextView. The array-path constructor only
 * wraps its paths in an SCViewDescription and delegates.
 */
package com.belmevia.sdk.pub.gui.verifynumber.controller;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCVerifyNumberViewHolder extends SCBaseViewHolder
		implements IVerifyNumberViewHolder {
	/**
	 * Each constant takes its value from nextVdIndex, called once per constant in declaration
	 * order while the class initialises.
	 */
	public static final int VD_EDIT_NUMBER = nextVdIndex();
	public static final int VD_TEXT_NUMBER_INFO = nextVdIndex();
	public static final int VD_BUTTON_BROWSE_AREAS = nextVdIndex();
	public static final int VD_VIEW_PIN_CODE_INFO = nextVdIndex();
	public static final int VD_EDIT_PIN_CODE = nextVdIndex();
	public static final int VD_CONTAINER_PIN_CODE = nextVdIndex();

	public static final int VD_TEXT_ENTER_PIN_CODE = nextVdIndex();
	public static final int VD_BUTTON_SUBMIT = nextVdIndex();
	public static final int VD_BUTTON_PINCALL = nextVdIndex();
	public static final int VD_BUTTON_CANCEL=nextVdIndex();
	/**
	 * These fields are final and assigned only in the constructor, so every getter returns
	 * whatever getView produced for that index, null included.
	 */
	private final EditText _editNumber;
	private final TextView _textNumberInfo;
	private final View _buttonBrowseAreas;
	private final View _viewPinCodeInfo;
	private final EditText _editPinCode;
    private final TextView _textEnterPinCode;
    private final View _buttonSubmit;
	private final View _buttonPinCall;
	private final View _buttonCancel;
    private final View _containerPinCode;

	/**
	 * Convenience form that builds the SCViewDescription from raw int[] view paths.
	 */
	public SCVerifyNumberViewHolder(View root, int[]... path) {
		this(root, new SCViewDescription(path));
	}

    /* (non-Javadoc)
     * @see com.belmevia.sdk.pub.gui.verifynumber.controller.IVerifyNumberViewHolder#getItemButtonBrowseAreas()
     */
    @Override
    public View getItemButtonBrowseAreas() {
        return _buttonBrowseAreas;
    }



    /* (non-Javadoc)
     * @see com.belmevia.sdk.pub.gui.verifynumber.controller.IVerifyNumberViewHolder#getItemButtonCancel()
     */
    @Override
    public View getItemButtonCancel() {
        return _buttonCancel;
    }



    /* (non-Javadoc)
     * @see com.belmevia.sdk.pub.gui.verifynumber.controller.IVerifyNumberViewHolder#getItemButtonPinCall()
     */
    @Override
    public View getItemButtonPinCall() {
        return _buttonPinCall;
    }



    /* (non-Javadoc)
     * @see com.belmevia.sdk.pub.gui.verifynumber.controller.IVerifyNumberViewHolder#getItemButtonSubmit()
     */
    @Override
    public View getItemButtonSubmit() {
        return _buttonSubmit;
    }

    /**
     * @return the _containerPinCode
     */
    @Override
    public View getItemContainerPinCode() {
        return _containerPinCode;
    }

    /* (non-Javadoc)
     * @see com.belmevia.sdk.pub.gui.verifynumber.controller.IVerifyNumberViewHolder#getItemEditNumber()
     */
    @Override
    public EditText getItemEditNumber() {
        return _editNumber;
    }

    /* (non-Javadoc)
     * @see com.belmevia.sdk.pub.gui.verifynumber.controller.IVerifyNumberViewHolder#getItemEditPinCode()
     */
    @Override
    public EditText getItemEditPinCode() {
        return _editPinCode;
    }

    /**
     * @return the _textEnterPinCode
     */
    @Override
    public TextView getItemTextEnterPinCode() {
        return _textEnterPinCode;
    }

    /* (non-Javadoc)
     * @see com.belmevia.sdk.pub.gui.verifynumber.controller.IVerifyNumberViewHolder#getItemTextNumberInfo()
     */
    @Override
    public TextView getItemTextNumberInfo() {
        return _textNumberInfo;
    }

    /* (non-Javadoc)
     * @see com.belmevia.sdk.pub.gui.verifynumber.controller.IVerifyNumberViewHolder#getItemViewPinCodeInfo()
     */
    @Override
    public View getItemViewPinCodeInfo() {
        return _viewPinCodeInfo;
    }

	/**
	 * The view at each cast index must be an EditText or TextView as cast, otherwise a
	 * ClassCastException is thrown; a null from getView passes the cast and is stored.
	 */
	public SCVerifyNumberViewHolder(View root, SCViewDescription vd) {
		super(vd);

        _editNumber = (EditText)vd.getView(root, VD_EDIT_NUMBER);
        _textNumberInfo = (TextView)vd.getView(root, VD_TEXT_NUMBER_INFO);
        _buttonBrowseAreas = vd.getView(root, VD_BUTTON_BROWSE_AREAS);
        _viewPinCodeInfo = vd.getView(root, VD_VIEW_PIN_CODE_INFO);
        _editPinCode = (EditText)vd.getView(root, VD_EDIT_PIN_CODE);
        _containerPinCode = vd.getView(root, VD_CONTAINER_PIN_CODE);
        _textEnterPinCode = (TextView)vd.getView(root, VD_TEXT_ENTER_PIN_CODE);
        _buttonSubmit = vd.getView(root, VD_BUTTON_SUBMIT);
        _buttonPinCall = vd.getView(root, VD_BUTTON_PINCALL);
        _buttonCancel = vd.getView(root, VD_BUTTON_CANCEL);
	}


}
