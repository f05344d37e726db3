package com.belmevia.sdk.pub.richmessage.places;

import android.location.Address;
import android.location.Location;

import com.belmevia.sdk.pub.richmessage.places.json.search.GooglePlacesResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A location fix with its geocoded addresses and the places found around it.
 */
public class LocationAndPlaces {
	public Location location;
	public GooglePlacesResponse places;
	public List<Address> addresses = new ArrayList<Address>();
}
