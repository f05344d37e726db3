/*
 * View holder that exposes the image view showing a picture.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.widget.ImageView;

public interface IPictureViewHolder extends IViewHolder {
	ImageView getItemPicture();
}
