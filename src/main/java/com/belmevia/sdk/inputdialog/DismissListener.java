/*
 * Callback that receives a dialog's result plus any extra values.
 */
package com.belmevia.sdk.inputdialog;

public interface DismissListener {
	void onDismiss(final DialogResult result, final Object... args);
}
