/*
 * Lets the user set a custom status and can offer a list of predefined texts. The factory flattens
 * that list into a string-array argument. onCreateController turns the array back into a list for
 * the controller, or uses an empty list when no array was stored.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.customstatus.controller.ICustomStatusController;
import com.belmevia.sdk.pub.gui.customstatus.controller.SCCustomStatusController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SCCustomStatusFragment extends SCBaseFragment<ICustomStatusController, SCCustomStatusFragment.Callbacks> {
	
	public interface Callbacks extends IFragmentCallbacks {
	}

	/**
	 * A null list stores no array and an empty list stores an empty array; both reach the
	 * controller as an empty list.
	 */
	public static SCCustomStatusFragment create(int layout, List<String> predefined) {
		SCCustomStatusFragment f = new SCCustomStatusFragment();
		Bundle b = new Bundle();
		b.putInt("com.belmevia.sdk.layout", layout);
		if(predefined != null) {
			String[] predefinedArray = predefined.toArray(new String[predefined.size()]);
			b.putStringArray("com.belmevia.sdk.custom_status_predefined", predefinedArray);
		}
		f.setArguments(b);
		return f;
	}

	/**
	 * Uses the given bundle as is, so the caller must use the same layout and predefined keys.
	 */
	public static SCCustomStatusFragment create(Bundle args) {
		SCCustomStatusFragment f = new SCCustomStatusFragment();
		f.setArguments(args);
		return f;
	}

	public SCCustomStatusFragment() {
		super(Callbacks.class);
	}

	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_custom_status;
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().customStatus();
	}

	@Override
	protected ICustomStatusController onCreateController(View view, SCViewDescription vd) {
		String[] predefinedStringArray = getArguments().getStringArray("com.belmevia.sdk.custom_status_predefined");
		// Arrays.asList gives a fixed-size list backed by the array, so entries cannot be added or
		// removed; the fallback ArrayList is resizable.
		List<String> predefined = predefinedStringArray != null ? Arrays.asList(predefinedStringArray) : new ArrayList<String>();
		return new SCCustomStatusController(view, vd, predefined);
	}


}
