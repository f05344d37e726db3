/*
 * Hosts the incoming-call screen. The call data comes in through create and is passed to an
 * SCIncomingCallController after that controller is built, and back presses are delegated to the
 * controller. The fragment registers itself with the host through its Callbacks.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.common.SCIncomingCallData;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.communication.IFragmentCommunication;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.incomingcall.controller.IIncomingCallController;
import com.belmevia.sdk.pub.gui.incomingcall.controller.SCIncomingCallController;

/**
 * Incoming call screen. The call data is held in a public field and is also stored in the arguments
 * bundle.
 */
public class SCIncomingCallFragment extends SCBaseFragment<IIncomingCallController, SCIncomingCallFragment.Callbacks> implements IFragmentCommunication {

	public static interface Callbacks extends IFragmentCallbacks {
		void onRegisterIncomingCallCommunictation(IFragmentCommunication communication);
	}

	public static SCIncomingCallFragment create(SCIncomingCallData data, int layout){

		Ln.d("fc_tmp", "SCIncomingCallFragment.onCreate() - %s", data);

		Bundle bundle = new Bundle();
		bundle.putInt("com.belmevia.sdk.layout", layout);
		// Setting the SCIncomingCallData class loader lets the bundle unmarshal this Parcelable
		// type when it is read back.
		bundle.setClassLoader(SCIncomingCallData.class.getClassLoader());
		bundle.putParcelable("com.belmevia.sdk.incomingcall.data", data);

		SCIncomingCallFragment f = new SCIncomingCallFragment();
		// The data is kept in the field and in the arguments. If the system recreates the fragment
		// through the no-argument constructor, the field is restored from the arguments.
		f.incomingCallData = data;
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Null until create sets it or onControllerPostCreate restores it from the arguments.
	 */
	public SCIncomingCallData incomingCallData = null;
	
	
	public SCIncomingCallFragment() {
		super(Callbacks.class);
	}

	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_call_in_audio;
	}

	@Override
	public boolean onBackPressed() {
		// The controller decides whether the back press is consumed.
		return getController().onBackPressed();
	}

	@Override 
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().incomingCall();
	}

	@Override
	protected void onBindCommunication(Callbacks callbacks) {
		callbacks.onRegisterIncomingCallCommunictation(this);
	}

	@Override
	protected void onControllerPostCreate(IIncomingCallController controller) {
		super.onControllerPostCreate(controller);
		IIncomingCallController icc = controller;
		// The arguments are read only while the field is still null, as after the system recreates
		// the fragment. The class loader is set again because the restored bundle needs it to
		// unmarshal the Parcelable.
		if (incomingCallData == null && getArguments() != null) {
			getArguments().setClassLoader(SCIncomingCallData.class.getClassLoader());
			incomingCallData = getArguments().getParcelable("com.belmevia.sdk.incomingcall.data");
		}
		// The data may still be null if neither source had it; the controller receives it as it
		// is.
		icc.setData(incomingCallData);
	}

	@Override
	protected IIncomingCallController onCreateController(View v,
			SCViewDescription vd) {
		return new SCIncomingCallController(v, vd);
	}

	@Override
	protected IFragmentCommunication onCreateCommunication() {
		return this;
	}
}
