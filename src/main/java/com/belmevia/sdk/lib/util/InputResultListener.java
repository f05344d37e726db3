/*
 * Callback interface with one method that delivers a boolean flag and a text value to
 * implementers.
 */
package com.belmevia.sdk.lib.util;

public interface InputResultListener {

	void onInputResult(boolean isOk, String text);

}
