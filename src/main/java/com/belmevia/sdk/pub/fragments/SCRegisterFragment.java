/*
 * Hosts the registration screen and passes prefilled SCRegistrationData to an
 * SCRegisterController. create stores the data as a Parcelable and the layout id in the arguments,
 * and onCreateController reads the data back once the view exists.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.register.controller.IRegisterController;
import com.belmevia.sdk.pub.gui.register.controller.SCRegisterController;

public class SCRegisterFragment extends SCBaseFragment<IRegisterController, SCRegisterFragment.Callbacks> {
	
	public interface Callbacks extends IFragmentCallbacks {

	}

	public SCRegisterFragment() {
		super(Callbacks.class);
	}
	
	public static SCRegisterFragment create(SCRegistrationData data, int layoutId) {
		Bundle b = new Bundle();
		// Keeping the data in the arguments lets it survive fragment recreation, because Android
		// restores a fragment's arguments with it.
		b.putParcelable("com.belmevia.sdk.data_registration", data);
		b.putInt("com.belmevia.sdk.layout", layoutId);
		SCRegisterFragment reg = new SCRegisterFragment();
		reg.setArguments(b);
		return reg;
	}	
	
	@Override
	protected IRegisterController onCreateController(View view, SCViewDescription vd) {
		// Requires the arguments set by create(): a fragment made with the bare constructor has
		// none, so this call throws. A missing data entry yields null, which is passed on
		// unchanged.
		SCRegistrationData regData = getArguments().getParcelable("com.belmevia.sdk.data_registration");
		return new SCRegisterController(view, vd, regData);
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().register();
	}

	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_register;
	}
}
