/*
 * Sets a fixed text on a TextView when run, so the change can be queued as a Runnable; a null view
 * makes run do nothing.
 */
package com.belmevia.sdk.lib.util.ui;

import android.widget.TextView;

public class SetTextRunnable implements Runnable{
	private final TextView view;
	private final String text;
	
	public SetTextRunnable(TextView view, String text){
		this.view = view;
		this.text = text;
	}
	
	@Override
	public void run() {
		if(view == null){
			return;
		}
		view.setText(text);
	}

}
