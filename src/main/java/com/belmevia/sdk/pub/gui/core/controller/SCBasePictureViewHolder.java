/*
 * Holds the item ImageView, looked up once at construction through the view description under the
 * VD_PICTURE key; getItemPicture returns it, or null when that lookup found nothing.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.view.View;
import android.widget.ImageView;

public abstract class SCBasePictureViewHolder extends SCBaseViewHolder implements IPictureViewHolder {

	public static final int VD_PICTURE = SCBasePictureViewHolder.nextVdIndex();
	
	private final ImageView _pictureView;
	
	public SCBasePictureViewHolder(View baseView, SCViewDescription ds) {
		super(ds);
		_pictureView = (ImageView) ds.getView(baseView, VD_PICTURE);
	}
	
	@Override
	public ImageView getItemPicture() {
		return _pictureView;
	}

}
