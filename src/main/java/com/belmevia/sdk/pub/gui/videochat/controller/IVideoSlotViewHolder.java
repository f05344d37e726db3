/*
 * Exposes the views of one video slot: the TextureView drawn into, an info button and a name
 * label.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IVideoSlotViewHolder extends IViewHolder {

	public TextureView getItemVideoSurface();

	public View getItemButonInfo();

	public TextView getItemTextName();

}
