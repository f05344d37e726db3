/*
 * A line picker for outgoing calls. create packs the callee number and the default line id into
 * the arguments. When a line is picked, onLineSelected uses ServiceUtil to call the callee from
 * that line's number, then closes the dialog.
 */
package com.tallanix.mobile.android.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;

import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.db.NumberData;
import com.tallanix.mobile.android.util.ServiceUtil;

public class SelectLineForCallDialog extends SelectLineDialog {

	public static SelectLineForCallDialog create(final String number, int defLine){
		Bundle args = new Bundle();
		args.putString("com.tallanix.mobile.android.SelectLine.LINE_CALLEE", number);
		args.putInt("com.tallanix.mobile.android.SelectLine.DEFAULT", defLine);
		return create(args);
	}
	
	public static SelectLineForCallDialog create(final Bundle args){
		SelectLineForCallDialog dlg = new SelectLineForCallDialog();
		dlg.setArguments(args);
		// The base onCreate applies this same style again.
		dlg.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppThemeDialog);
		return dlg;
	}
	
	@Override
	protected void onLineSelected(Activity ctx, NumberData cur){
		ServiceUtil.call(ctx, this.getNumber(), cur.getNumber());
		this.dismiss();
	}
}
