/*
 * Contract for the share-location controller: it holds the resolved location and places data,
 * receives location updates, and handles taps on a place in the list and on the send button.
 */
package com.belmevia.sdk.pub.gui.sharelocation.controller;

import android.location.Location;
import android.view.View;
import android.widget.AdapterView;

import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.richmessage.places.LocationAndPlaces;

public interface IShareLocationController extends IController<IShareLocationViewHolder> {
    void setData(LocationAndPlaces shareLocationData);

    LocationAndPlaces getData();

    void onLocationChanged(Location location);

    void onListPlacesItemClick(AdapterView<?> parent, View view, int position, long id);

    void onButtonSendClick(View view);
}
