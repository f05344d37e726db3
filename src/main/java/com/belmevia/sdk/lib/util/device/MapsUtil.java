/*
 * Turns location data into text: either the lines of an Address joined by a separator, or a maps
 * query URL with coordinates and an optional label.
 */
package com.belmevia.sdk.lib.util.device;

import android.location.Address;

import com.belmevia.sdk.pub.richmessage.places.GooglePlaces;

import java.io.IOException;
import java.util.StringTokenizer;

public class MapsUtil {
	public static String joinAddressLines(Address address, String sep) {
		if(address == null)
			return null;
		StringBuilder sbLines = new StringBuilder();		
		for(int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			String line = address.getAddressLine(i);
			sbLines.append(line);
			if(i < address.getMaxAddressLineIndex())
				sbLines.append(sep);
		}
		return sbLines.toString().trim();
	}
	
	
	// Builds a Google Maps URL from a location URI of the form scheme://latxlong@params
    public static String buildMapsUrl(String myUri) {
        String uri = myUri;
        StringTokenizer stokenizer = new StringTokenizer(uri, "://", false);
        stokenizer.nextToken();
        String paramsUri = stokenizer.nextToken();

        stokenizer = new StringTokenizer(paramsUri, "@", false);
        String coords = stokenizer.nextToken();
        coords = coords.replace("x", ",");

        // A URI with nothing after '@' throws NoSuchElementException here. An "addr=" value is cut
        // at the next '&', giving "Main St" in the example and the URL ending q=52.5,13.4(Main
        // St).
        String addr = stokenizer.nextToken();
        if(addr.contains("addr=")) {
            addr = addr.substring(addr.indexOf("addr=")+5, addr.length());
            stokenizer = new StringTokenizer(addr, "&");
            addr = stokenizer.nextToken();
        }
        if(addr.contains("ref=")) {
            addr = addr.substring(addr.indexOf("ref=")+4, addr.length());
            stokenizer = new StringTokenizer(addr, "&");
            addr = stokenizer.nextToken();
            // A "ref=" value is resolved to an address and cut at its first ';'. On IOException
            // the raw reference is kept and used as the label.
            try {
                addr = GooglePlaces.getAddressByReference(addr);
            }
            catch(IOException e) {

            }

            stokenizer = new StringTokenizer(addr, ";");
            addr = stokenizer.nextToken();
        }


        uri = "http://maps.google.de/maps?q=" + coords + ((addr != null ? "(" + addr + ")" : ""));
        return uri;
    }


}
