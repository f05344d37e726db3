/*
 * An input dialog for the registration unlock code. The field is prefilled from the global
 * preferences, and the positive button saves the text back and closes the dialog. The negative
 * button logs the current profile's user into Beacon, adds user attributes, opens the Beacon
 * screen through MelviNiaWrapper and then closes the dialog.
 */
package com.tallanix.mobile.android.dialogs;

import android.app.Activity;
import android.text.InputType;

import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.melvinia.beacon.Beacon;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.core.MelviNiaWrapper;
import com.tallanix.mobile.android.core.Pref;
import com.tallanix.mobile.android.util.Str;

import java.lang.ref.WeakReference;

public class UnlockCodeDialog extends InputTextDialog {

	/**
	 * A weak reference, so the dialog does not keep the activity alive. This initializer runs
	 * after the super constructor, and the constructor then replaces it.
	 */
	private WeakReference<Activity> _activity = new WeakReference<Activity>(null);

	public UnlockCodeDialog(final Activity context, final int inputType) {
		super(context, inputType);
		_activity = new WeakReference<Activity>(context);
	}

	public UnlockCodeDialog(final Activity context) {
		this(context, InputType.TYPE_CLASS_TEXT);

	}
	
	@Override
	protected String createTitle(){
		return getContext().getString(R.string.sw_dlg_unlockcode_title);
	}

	@Override
	protected void onInitChildren() {
		super.onInitChildren();
		getButtonNegative().setText(R.string.sw_dlg_unlockcode_btn_negative);
		getButtonPositive().setText(R.string.sw_dlg_unlockcode_btn_positive);
		
		final String unlockCode = Pref.global().getRegisterUnlockCode();
		if ( !Str.isEmpty(unlockCode)){
			getInput().setText(unlockCode);
		}
	}

	@Override
	protected void onPositiveClicked(){
		Pref.global().setRegisterUnlockCode(getInputText());
		this.dismiss();
	}
	
	@Override
	protected void onNegativeClicked(){
		// The finally block dismisses the dialog even if the Beacon setup throws. When the
		// activity has already been collected, the dialog simply closes.
		try{
			final Activity activity = _activity.get();
			if(activity != null){
				initMelviNiaBeacon(activity);
			} 
		}
		finally {
			this.dismiss();
		}
	}


	private void initMelviNiaBeacon(final Activity context){

		// Defaults used when no profile is available.
		String userName = "unknown";
		String email = "";

		SCProfile profile = SCProfileHandler.instance().getProfile();
		if(profile != null){
			userName = profile.getDisplayName(true);
			email = profile.getEmail();
		}

		Beacon.login(email, userName);


		MelviNiaWrapper.Companion.addUserAttributesAndFieldData(context);

		MelviNiaWrapper.Companion.openBeaconScreen(context);
	}
}
