/*
 * Gives the verification controller its widgets: the number field and info text, the area browse
 * button, the code field with its container and prompt, and the submit, call and cancel buttons.
 */
package com.belmevia.sdk.pub.gui.verifynumber.controller;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IVerifyNumberViewHolder extends IViewHolder {
    EditText 	getItemEditNumber();
    TextView 	getItemTextNumberInfo();
    View 		getItemButtonBrowseAreas();
    View 		getItemViewPinCodeInfo();
    EditText 	getItemEditPinCode();
    View 		getItemContainerPinCode();
    TextView 	getItemTextEnterPinCode();
    View 		getItemButtonSubmit();
    View 		getItemButtonPinCall();
    View 		getItemButtonCancel();
}
