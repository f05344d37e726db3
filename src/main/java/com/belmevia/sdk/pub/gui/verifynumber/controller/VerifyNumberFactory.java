/*
 * Builds the verification controller from the SDK's verifyNumber view description and restores its
 * state. The number field gets the saved number, or else the device's phone number. The code input
 * is shown again when verification data from an earlier send is still stored.
 */
package com.belmevia.sdk.pub.gui.verifynumber.controller;

import android.widget.EditText;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.lib.util.device.PreferenceUtil;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.facade.SCVerifyNumberFacade;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class VerifyNumberFactory extends SCBaseFactory<IVerifyNumberController> {

	public VerifyNumberFactory() {
		// Default construction uses SCVerifyNumberControlllerFactory with a null argument.
		this(new SCVerifyNumberControlllerFactory(null));
	}

	public VerifyNumberFactory(IControllerFactory<IVerifyNumberController> factory) {
		super(factory);
	}
	
	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().verifyNumber();
	}

    @Override
    protected void onInitController(IVerifyNumberController controller) {
        String number = PreferenceUtil.getStringRes(controller.getContext(), R.string.key_verifynumber_saved_number, null);
        // An empty saved value falls back to the device number, which may be null; setNumber turns
        // null into an empty string.
        if(StringUtil2.isEmpty(number)) {
            number = DeviceExtra.getPhoneNumber(controller.getContext());
        }
        controller.setNumber(number);

        SCVerifyNumberFacade.VerificationData vData = SCVerifyNumberFacade.instance().getVerificationData(controller.getContext());
        // Stored data means a code was sent and not yet verified or cleared, so the prompt and
        // focused code field come back; otherwise the input stays hidden.
        boolean showCodeInput = vData != null;
        if(showCodeInput) {
            controller.setNumberOfSMS(vData.number);
            EditText editPinCode =  controller.getViewHolder().getItemEditPinCode();
            if(editPinCode != null) {
                editPinCode.requestFocus();
            }
        }
        controller.onShowPinCodeInput(showCodeInput);
    }
}
