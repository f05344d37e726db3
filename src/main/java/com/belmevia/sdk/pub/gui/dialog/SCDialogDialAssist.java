/*
 * Wraps a phone-type edit field prefilled with the number. The positive button sets the return
 * type to Positive, and any other way of closing leaves it Negative.
 */
package com.belmevia.sdk.pub.gui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

/**
 * Lets the user correct a number before dialing. The number is taken only when the dialog closes
 * with the positive button.
 */
public class SCDialogDialAssist extends AlertDialog {
	public enum ReturnType {
		Positive,
		Negative
	}

	private final EditText _editNumber;
	private ReturnType _returnType = ReturnType.Negative;

	public SCDialogDialAssist(Context context, String number) {
		super(context);
		_editNumber = new EditText(context);
		_editNumber.setInputType(InputType.TYPE_CLASS_PHONE);
		_editNumber.setText(number);
		setView(_editNumber);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				_returnType = ReturnType.Positive;
			}
		});
		// The cast picks the DialogInterface.OnClickListener overload over the Message one; with a
		// null listener the button just closes the dialog.
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
	}

	public ReturnType getReturnType() {
		return _returnType;
	}

	/**
	 * Reads the field as it is now, whichever button closed the dialog, so check getReturnType
	 * first.
	 */
	public String getNumber() {
		return _editNumber.getText().toString();
	}
}
