/*
 * Outcomes a dialog reports to its DismissListener when it closes.
 */
package com.belmevia.sdk.inputdialog;

public enum DialogResult {
	None,
	Positive,
	Negative,
	Close,
}
