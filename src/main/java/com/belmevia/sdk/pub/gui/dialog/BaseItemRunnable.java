/*
 * Base for Runnables attached to choice-dialog items; it keeps the controller and derives the
 * context and activity launching from it. startActivityForResult prefers the controller's
 * fragment, so the result returns there, and otherwise uses its activity; with neither, nothing
 * starts.
 */
package com.belmevia.sdk.pub.gui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public abstract class BaseItemRunnable<C extends IController<?>> implements Runnable {

	private final C				_controller;

	public BaseItemRunnable(C controller) {
		_controller = controller;
	}
	
	public Context getContext() {
		return _controller != null ? _controller.getContext() : null;
	}
	
	public C getController() {
		return _controller;
	}
	
	public void startActivityForResult(Intent intent, int requestCode) {
		Fragment fragment = _controller.getFragment();
		Activity act = _controller.getContextActivity();
		if(fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else if (act != null){
			act.startActivityForResult(intent, requestCode);
		}
	}
	
}
