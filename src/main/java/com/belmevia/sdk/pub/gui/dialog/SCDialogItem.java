package com.belmevia.sdk.pub.gui.dialog;

/**
 * One entry of a choice dialog: title, summary and image resources and the action to run.
 */
public class SCDialogItem {
	public final int title;
	public final int summary;
	public final int image;
	public final Runnable runnable;

	public SCDialogItem(int title, int summary, int image, Runnable runnable) {
		this.title = title;
		this.summary = summary;
		this.image = image;
		this.runnable = runnable;
	}
}
