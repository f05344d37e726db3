/*
 * Serves country and area data for one country at a time, keeping the SCCountry deserialized from
 * a raw resource in memory. findCountry reuses it when the code matches and otherwise reloads
 * through loadCountry. findArea goes through findCountry, so asking for another country's area
 * replaces the cached country.
 */
package com.belmevia.sdk.phone.number.country;

import android.content.Context;

import com.belmevia.sdk.lib.util.device.FileUtil2;
import com.belmevia.sdk.pub.util.SCArea;
import com.belmevia.sdk.pub.util.SCCountry;

import java.io.InputStream;

public class CountryDataProvider implements CountryProvider {

	/**
	 * Returns false for a code the registry does not know, a missing resource or any exception. A
	 * deserialization that returns null also clears the cached country.
	 */
	public synchronized boolean loadCountry(Context context, int code) {
		try {
			 if (CountryRegistry.getInstance().findByCode(context, code) == null) {
				return false;
			}

			// OK, we need to get the area...
			InputStream instream = FileUtil2.openRawResourceByName(
                    context, numberFileName(code));

			if (instream == null) {
				return false;
			}

			try {
				country = SCCountry.desirialize(instream);
			} finally {
				try {
					instream.close();
				} catch (Exception closeError) {
					closeError.printStackTrace();
				}
			}
			this.loadedCode = code;
			return country != null;
		} catch (Exception e) {

			e.printStackTrace();
		}
		return false;
	}

	@Override
	public SCCountry getCountry() {
		return country;
	}
	
	public static String numberFileName(int code) {
		// Code 44, for example, maps to the resource name "np_44".
		return "np_" + Integer.toString(code);
	}
	
	@Override
	public void stopDeserialization(Object lock) {
		SCCountry.stopDeserialization(lock);
	}

	@Override
	public SCCountry findCountry(Context context, int code) {
		if(country != null && country.getCode() == code)
			return country;
		if(loadCountry(context, code))
			return country;
		return null;
	}

	@Override
	public SCArea findArea(Context context, int country, int code) {
		SCCountry c = findCountry(context, country);
		if (c == null)
			return null;
		return c.getArea(code);
	}
	
	public static CountryDataProvider getInstance() {
		return instance;
	}
	
	private static CountryDataProvider instance = new CountryDataProvider();
	
	private SCCountry country;
	private int loadedCode = -1;
}
