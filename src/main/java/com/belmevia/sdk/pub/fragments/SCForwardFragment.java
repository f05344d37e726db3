/*
 * Edits a call-forwarding setting that arrives as a parcelable argument. onControllerPreCreate
 * reads it back and gives it to the controller. InputValidityChanged events from the controller
 * invalidate the options menu, and other events go to the base class. The fragment inflates no
 * menu of its own, so the rebuilt menu holds only what the base class adds.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.common.SCCallForward;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.forward.controller.IForwardController;
import com.belmevia.sdk.pub.gui.forward.controller.SCForwardController;

public class SCForwardFragment extends SCBaseFragment<IForwardController, SCForwardFragment.Callbacks> {
		
	public interface Callbacks extends IFragmentCallbacks {
	}

	public SCForwardFragment() {
		super(Callbacks.class);
	}

	public static SCForwardFragment create(int layout, SCCallForward fwd) {
		Bundle args = new Bundle();
		args.putInt("com.belmevia.sdk.layout", layout);
		// A null fwd is stored as null and reaches the controller as null.
		args.putParcelable("com.belmevia.sdk.data_forward", fwd);
		SCForwardFragment f = new SCForwardFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_forward;
	}

	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {	
		Ln.d("fc_tmp", "SCForwardFragment.onControllerEvent() - event: %s", event.getEventType());
		switch(event.getEventType()) {
		case InputValidityChanged:
			getActivity().invalidateOptionsMenu();
			break;
		default:
			super.onControllerEvent(event);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().forwardCalls();
	}

	@Override
	protected void onControllerPreCreate(IForwardController controller) {
		super.onControllerPreCreate(controller);
		// Read with the untyped get and then cast; the value is whatever create stored under this
		// key.
		final SCCallForward callForward = (SCCallForward) getArguments().get("com.belmevia.sdk.data_forward");
		Ln.d("fc_tmp", "SCForwardFragment.onControllerPreCreate() - callFoward: %s", callForward);
		// The base pre-create step has already run, so the data is set after it.
		controller.setData(callForward);
	}

	@Override
	protected IForwardController onCreateController(View view, SCViewDescription vd) {
		return new SCForwardController(view, vd);
	}

		
	
}
