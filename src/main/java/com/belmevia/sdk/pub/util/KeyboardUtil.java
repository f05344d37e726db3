/*
 * Hides the soft keyboard through the input method manager of the view's context. The clearing
 * variant first drops the view's focus. Both do nothing for a null view.
 */
package com.belmevia.sdk.pub.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Hides the soft keyboard shown for a view. */
public class KeyboardUtil {

	public static void hideKeyboard(View view) {
		if (view == null)
			return;
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void clearFocusAndHideKeyboard(View view) {
		if (view == null)
			return;
		view.clearFocus();
		hideKeyboard(view);
	}
}
