/*
 * Exposes the send button, places list and address text views that the share-location controller
 * binds and updates.
 */
package com.belmevia.sdk.pub.gui.sharelocation.controller;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IShareLocationViewHolder extends IViewHolder {

    View getItemButtonSend();

    ListView getItemListPlaces();

    TextView getItemTextAddress();
}
