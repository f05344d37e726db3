/*
 * Views of one offer row: name, description, reward and free texts, a type image and an acronym
 * text, added to the inherited picture and list item views.
 */
package com.belmevia.sdk.pub.gui.offerwallitem.controller;

import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IListItemViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.IPictureViewHolder;

public interface IOfferwallItemViewHolder extends IPictureViewHolder, IListItemViewHolder {
	public TextView getItemTextName();
	public TextView getItemTextDescription();
	public TextView getItemTextReward();
	public TextView getItemTextFree();
	public ImageView getItemImageType();
	public TextView getItemAcronym();
	
}
