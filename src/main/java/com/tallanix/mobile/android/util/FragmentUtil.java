/*
 * Replaces the fragment in a container view with slide animations, and can optionally record the
 * change on the back stack.
 */
package com.tallanix.mobile.android.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tallanix.mobile.android.R;

public class FragmentUtil {
	public static void switchFragment(final Fragment from, final Fragment to, final int frame) {
		// Uses the outgoing fragment's manager and always adds the change to the back stack.
		FragmentUtil.switchFragment(from.getFragmentManager(), to, frame, true);

	}
	public static void switchFragment(final FragmentManager fm, final Fragment to, final int frame, final boolean animated) {

		FragmentTransaction ft = fm.beginTransaction();

		ft.setCustomAnimations(
				R.anim.slide_from_left,
				R.anim.slide_to_left,
				R.anim.slide_from_right,
				R.anim.slide_to_right);


		// The custom animations are set in every case. The animated flag only decides whether the
		// replace goes on the back stack, so that Back can undo it.
		if(animated)
			ft.addToBackStack(null);
		ft.replace(frame, to);
		ft.commit();

	}

}
