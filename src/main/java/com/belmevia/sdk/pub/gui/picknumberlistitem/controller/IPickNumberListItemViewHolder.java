/*
 * Views of one row in the number picker: a type icon and text views for the name, the number and
 * the type.
 */
package com.belmevia.sdk.pub.gui.picknumberlistitem.controller;

import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IPickNumberListItemViewHolder extends IViewHolder {
	ImageView getItemIconType();
	TextView getItemTextName();
	TextView getItemTextNumber();
	TextView getItemTextType();
}
