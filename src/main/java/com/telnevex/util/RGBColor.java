/*
 * Holds red, green and blue ints parsed from "#rrggbb", a comma list such as "10, 20, 30", or a
 * bare six-character hex string; null or other text leaves 0, 0, 0.
 */
package com.telnevex.util;

import java.util.StringTokenizer;

public class RGBColor {
	int r = 0;
	int g = 0;
	int b = 0;

	public RGBColor(String col) {
		if (col == null) {
			return;
		}
		// The # test runs first, so "#1,2,3" takes the hex path.
		if (col.startsWith("#")) {
			setWebColor(col.substring(1));
		} else if (col.indexOf(",") != -1) {
			setIntColor(col);
		} else if (col.length() == 6)
			setWebColor(col);
		
	}

	/**
	 * Reads hex pairs, so "FF8000" gives 255, 128, 0. Shorter input throws
	 * StringIndexOutOfBoundsException, and non-hex digits throw NumberFormatException.
	 */
	protected void setWebColor(String col) {
		String sr = col.substring(0, 2);
		String sg = col.substring(2,4);
		String sb = col.substring(4, 6);

		r = Integer.parseInt(sr, 16);
		g = Integer.parseInt(sg, 16);
		b = Integer.parseInt(sb, 16);
	}

	protected void setIntColor(String col) {
		StringTokenizer st = new StringTokenizer(col, ",");
		// A missing green or blue defaults to 0, so "10, 20" gives 10, 20, 0. Values are not
		// clamped to 0-255.
		String sr = st.nextToken().trim(), sg = "", sb = "";
		if (st.hasMoreTokens())
			sg = st.nextToken().trim();
		else
			sg = "0";
		if (st.hasMoreTokens())
			sb = st.nextToken().trim();
		else
			sb = "0";
		r = Integer.parseInt(sr);
		g = Integer.parseInt(sg);
		b = Integer.parseInt(sb);
	}

	public int getR() {
		return r;
	}

	public void setR(int r) {
		this.r = r;
	}

	public int getG() {
		return g;
	}

	public void setG(int g) {
		this.g = g;
	}

	public int getB() {
		return b;
	}

	public void setB(int b) {
		this.b = b;
	}

}
