/*
 * Shows the login screen by pairing the login layout with an SCLoginController, and adds no event
 * handling, menu or data of its own.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.login.controller.ILoginController;
import com.belmevia.sdk.pub.gui.login.controller.SCLoginController;

public class SCLoginFragment extends SCBaseFragment<ILoginController, SCLoginFragment.Callbacks> {

	public static interface Callbacks extends IFragmentCallbacks {

	}
	
	public SCLoginFragment() {
		super(Callbacks.class);
	}

    public static SCLoginFragment create(int layout) {
        Bundle bundle = new Bundle();
        // A zero layout leaves the layout key out of the bundle instead of storing 0.
        if(layout != 0)
        	bundle.putInt("com.belmevia.sdk.layout", layout);
        SCLoginFragment f = new SCLoginFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.sc_login;
    }

    
	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().login();
	}

	@Override
	protected ILoginController onCreateController(View v, SCViewDescription vd) {
		// The controller gets the inflated view and the login view description.
		return new SCLoginController(v, vd);
	}
	
}
