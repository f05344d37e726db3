/*
 * Input stream over the UTF-8 bytes of a string. The bytes are taken at construction, so a null
 * text throws NullPointerException.
 */
package com.belmevia.sdk.lib.util;

import com.amazonaws.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

public class StringInputStream extends ByteArrayInputStream {
	private final String text;
	
	public StringInputStream(String text) throws UnsupportedEncodingException {
		super(text.getBytes(StringUtils.UTF8));
		this.text = text;
	}
}
