/*
 * Shows a non-cancelable text input dialog that rejects empty input and, when the dialog is
 * dismissed, reports to the listener whether OK was pressed and what text was entered.
 */
package com.belmevia.sdk.lib.util.device;

import android.content.Context;

import com.belmevia.sdk.inputdialog.DialogResult;
import com.belmevia.sdk.inputdialog.DismissListener;
import com.belmevia.sdk.inputdialog.InputTextDialog;
import com.belmevia.sdk.lib.util.ArgumentUtil;
import com.belmevia.sdk.lib.util.InputResultListener;
import com.belmevia.sdk.validation.NotEmptyValidator;

public class InputDialogs {
	public static void showInputDialog(final Context context, String title, final InputResultListener listener) {
		showInputDialog(context, title, null, listener);
	}
	
	/**
	 * Non-null text is pre-filled and fully selected, so typing replaces it; null leaves the field
	 * empty. Because setCancelable(false) is set, the back key does not close the dialog.
	 */
	public static void showInputDialog(final Context context, String title, String text, final InputResultListener listener) {				
		final InputTextDialog dlg = new InputTextDialog(context);		
		
		dlg.setValidator(new NotEmptyValidator(""));
		dlg.setTitle(title);
		if(text != null) {
			dlg.getInputText().setText(text);
			dlg.selectAllText();
		}
		dlg.setCancelable(false);
		dlg.setDismissListener(new DismissListener() {

			@Override
			public void onDismiss(DialogResult result, Object... args) {
				// The entered text is passed on only when
				// ArgumentUtil.isSingleInstanceOf(String.class, args) accepts args; otherwise null
				// is sent. Any result other than Positive reports okPressed as false.
				boolean ok = ArgumentUtil.isSingleInstanceOf(String.class, args);
				
				String inputText = ok ? (String)args[0] : null;
				boolean okPressed = result == DialogResult.Positive;
				
				if(listener != null) listener.onInputResult(okPressed, inputText);
				
			}
		});
		dlg.show();
	}
}
