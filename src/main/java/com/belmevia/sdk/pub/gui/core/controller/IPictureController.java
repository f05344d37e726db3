/*
 * Controller with a picture view: it reacts to clicks on the picture and supplies a listener for
 * remotely loaded bitmaps.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.view.View;

import com.belmevia.sdk.pub.storage.SCBitmapManager;

public interface IPictureController<V extends IPictureViewHolder> extends IController<V> {
	SCBitmapManager.IBitmapListener getRemotePictureListener();
	void onPictureViewClick(View view);
}
