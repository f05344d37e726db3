/*
 * Base view holder interface; it gives access to a view description.
 */
package com.belmevia.sdk.pub.gui.core.controller;

public interface IViewHolder {
	SCViewDescription getViewDescription();
}
