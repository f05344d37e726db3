/*
 * Splits a path at its last dot. The part before the dot is the base name and the extension keeps
 * the dot, so "images/image.gif" gives "images/image" and ".gif".
 */
package com.telnevex.util;

import com.telnevex.logger.SipLogger;

public class Basename {
	private String basename = null;
	private String ext = null;

	public Basename(String url) {
		int lastSlash = url.lastIndexOf('.');

		// With no dot, the base name and the extension are both the whole input.
		basename = (lastSlash != -1) ? url.substring(0, lastSlash) : url;
		ext = url;
		lastSlash = url.lastIndexOf(".");
		if (lastSlash != -1) {
			ext = ext.substring(lastSlash);
		}
	}

	public String getBasename() {
		return basename;
	}

	public String getExt() {
		return ext;
	}

	public static void main(String[] args) {
		Basename base = new Basename("images/image.gif");

		SipLogger.debug("Ext : " + base.getExt());
	}
}
