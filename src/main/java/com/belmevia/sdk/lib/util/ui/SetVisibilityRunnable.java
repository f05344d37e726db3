/*
 * Applies a stored visibility value to a View when run, so the change can be queued as a Runnable;
 * a null view makes run do nothing.
 */
package com.belmevia.sdk.lib.util.ui;

import android.view.View;

public class SetVisibilityRunnable implements Runnable{
	private final View view;
	private final int visibility;
	
	public SetVisibilityRunnable(View view, int visibility){
		this.view = view;
		this.visibility = visibility;
	}
	
	@Override
	public void run() {
		if(view == null){
			return;
		}
		view.setVisibility(visibility);
	}

}
