/*
 * Hosts phone number verification. Once SCVerifyNumberController exists, the post-create hook
 * fills in the number field and decides whether the PIN entry is shown. The number is the first
 * non-empty value from three sources. The PIN input is shown exactly when SCVerifyNumberFacade
 * holds verification data, and that data also supplies the value passed to setNumberOfSMS.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.lib.util.device.PreferenceUtil;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.facade.SCVerifyNumberFacade;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.verifynumber.controller.IVerifyNumberController;
import com.belmevia.sdk.pub.gui.verifynumber.controller.SCVerifyNumberController;

public class SCVerifyNumberFragment extends SCBaseFragment<IVerifyNumberController, SCVerifyNumberFragment.Callbacks> {
	
	public interface Callbacks extends IFragmentCallbacks {
		
	}
	
	public SCVerifyNumberFragment() {
		super(Callbacks.class);
	}
	
	/**
	 * Declared to return Fragment, so callers need a cast to reach SCVerifyNumberFragment members.
	 */
	public static Fragment create(int layoutId) {		
		SCVerifyNumberFragment frag = new SCVerifyNumberFragment();
		Bundle b = new Bundle();
		b.putInt("com.belmevia.sdk.layout", layoutId);
		frag.setArguments(b);
		return frag;
	}

	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_verifynumber;
	}	

	@Override
	protected void onControllerPostCreate(IVerifyNumberController mediator) {
		Ln.d("fc_tmp", "VerifyNumberFragment.onMediatorPostCreate()");
				
		EditText et;
		boolean showPin = false;
		
		// Saved number first, then the profile's own number, then the device's number
		String phoneNr = PreferenceUtil.getStringRes(mediator.getContext(), R.string.key_verifynumber_saved_number, null);
		if (StringUtil2.isEmpty(phoneNr)) {
			final SCProfile profile = SCProfileHandler.instance().getProfile();
			if (profile != null) {
				phoneNr = profile.getOwnNumber();
			}
		}
		
		// Example: with no saved number and a null profile, phoneNr is still empty here, so the
		// device's number is used; if that is empty too, the value still reaches setNumber
		// unchecked.
		if (StringUtil2.isEmpty(phoneNr)) {
			phoneNr = DeviceExtra.getPhoneNumber(mediator.getContext());
		}
		
		Ln.d("fc_tmp", "VerifyNumberFragment.onMediatorPostCreate() - %s", phoneNr);
		
		
		mediator.setNumber(phoneNr);
		
		// showPin becomes true exactly when data is non-null, so data.number below is only read
		// when data exists.
		SCVerifyNumberFacade.VerificationData data = SCVerifyNumberFacade.instance().getVerificationData(
				mediator.getContext());
		if (data != null) {
			showPin = true;
		}		
		
		if (showPin) {
			mediator.setNumberOfSMS(data.number);
			et = mediator.getViewHolder().getItemEditPinCode();
			// The layout may have no PIN field, in which case focus stays where it is.
			if (et != null) {
				et.requestFocus();
			}
		}
		
		// Called in both cases, so the PIN input is explicitly hidden when there is no
		// verification data.
		mediator.onShowPinCodeInput(showPin);
	}
	
	@Override
	protected IVerifyNumberController onCreateController(View view, SCViewDescription vd) {
		return new SCVerifyNumberController(view, vd);
	}
	
	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().verifyNumber();
	}
	
}
