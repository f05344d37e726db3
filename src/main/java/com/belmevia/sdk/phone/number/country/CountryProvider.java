/*
 * Source of per-country number data: country by code, area within a country, the current country,
 * and stopping deserialization.
 */
package com.belmevia.sdk.phone.number.country;

import android.content.Context;

import com.belmevia.sdk.pub.util.SCArea;
import com.belmevia.sdk.pub.util.SCCountry;

import java.io.Serializable;

public interface CountryProvider extends Serializable {
	SCCountry findCountry(Context context, int code);
	SCArea findArea(Context context, int country, int code);
	SCCountry getCountry();
	void stopDeserialization(Object lock);
}
