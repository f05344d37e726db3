/*
 * Shows the country selection dialog while no default country code is stored.
 * showCountrySelectionIfNeeded takes the preference key from resources and, when that preference
 * is absent, builds, wires and shows the dialog.
 */
package com.belmevia.sdk.lib.util;

import android.content.Context;
import android.content.DialogInterface;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.PreferenceUtil;
import com.belmevia.sdk.pub.gui.dialog.SCDialogCountrySelection;

public class CountrySelector {
	
	// ================================================================================================
	// Private static member vars
	// ================================================================================================
	private static CountrySelector instance = new CountrySelector();

	// ================================================================================================
	// Construction
	// ================================================================================================

	private CountrySelector() {
	}

	// ================================================================================================
	// Public static methods
	// ================================================================================================
	public static CountrySelector getInstance() {
		return instance;
	}
	
	// ================================================================================================
	// Public methods
	// ================================================================================================
	public SCDialogCountrySelection showCountrySelectionIfNeeded(Context context, DialogInterface.OnDismissListener onDismiss){
		String key = context.getResources().getString(R.string.key_defaultCountryCode);
		SCDialogCountrySelection dlg = null;
		
		// Only a missing value (null) opens the dialog; any stored string skips it.
		if(PreferenceUtil.getString(context, key, null) == null){
			dlg = new SCDialogCountrySelection(context, true, true);
			// A null listener keeps the dialog's own dismiss handling.
			if(onDismiss != null){
				dlg.setOnDismissListener(onDismiss);
			}
			dlg.show();
		}
		
		// The shown dialog, so the caller can keep or dismiss it, or null when nothing was shown.
		return dlg;
	}
}
