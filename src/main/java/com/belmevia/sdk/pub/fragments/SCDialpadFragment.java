/*
 * Shows a dial pad that can be prefilled with a number passed in the arguments. The number is
 * applied in onControllerPostCreate, once the controller exists, and only when it is non-null.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.NoCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.dialpad.controller.IDialpadController;
import com.belmevia.sdk.pub.gui.dialpad.controller.SCDialpadController;

public class SCDialpadFragment extends SCBaseFragment<IDialpadController, NoCallbacks<IDialpadController>> {

	/**
	 * Argument key for the number to prefill; unlike the other keys it is a public constant that
	 * callers can use.
	 */
	public final static String EXTRA_DATA_NUMBER = "fc_extra_data_number";
		

	/**
	 * A null number still stores the key with a null value, which onControllerPostCreate then
	 * skips.
	 */
	public static SCDialpadFragment create(String number, int layout) {
		SCDialpadFragment df = new SCDialpadFragment();
		Bundle b = new Bundle();
		b.putString(EXTRA_DATA_NUMBER, number);
		b.putInt("com.belmevia.sdk.layout", layout);
		df.setArguments(b);
		return df;
	}

    @Override
    protected int getDefaultLayout() {
        return R.layout.sc_dialpad;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().dialpad();
	}

	@Override
	protected IDialpadController onCreateController(View view, SCViewDescription vd) {
		return new SCDialpadController(view, vd);
	}

	@Override
	protected void onControllerPostCreate(IDialpadController controller) {
		// The base post-create step runs before the number is set on the controller.
		super.onControllerPostCreate(controller);
		// The dial pad's own screen passes no number.
		String number = getArguments().getString(EXTRA_DATA_NUMBER);
		if(number != null) {
			controller.setNumber(number);
		}
	}
}
