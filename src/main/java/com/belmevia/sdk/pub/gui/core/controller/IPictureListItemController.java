/*
 * List item controller that also shows a remote picture, supplying an SCBitmapManager listener and
 * update verifier plus a picture click callback.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.view.View;

import com.belmevia.sdk.pub.storage.SCBitmapManager;

public interface IPictureListItemController<T, V extends IListItemViewHolder> extends IListItemController<T, V> {
	SCBitmapManager.IBitmapListener getRemotePictureListener();
	SCBitmapManager.IBitmapUpdateVerifier getRemotePictureUpdateVerifier();
	void setPreparedPictureUrl(String url);
	void onPictureViewClick(View view);
}
