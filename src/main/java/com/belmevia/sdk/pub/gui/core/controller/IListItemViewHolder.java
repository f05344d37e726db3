/*
 * View holder of one list row, exposing the row's main view.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.view.View;

public interface IListItemViewHolder extends IViewHolder {
	View getMainView();
}
