package com.belmevia.sdk.lib.util.device;

/** Media keys look like "image://name.jpg"; the host is the part after the scheme. */
public class UriUtils {

	public static String getUriHost(String uri) {
		if (uri == null) {
			return null;
		}
		int start = uri.indexOf("://");
		String rest = start < 0 ? uri : uri.substring(start + 3);
		int end = rest.indexOf('/');
		return end < 0 ? rest : rest.substring(0, end);
	}
}
