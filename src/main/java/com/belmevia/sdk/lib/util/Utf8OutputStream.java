/*
 * Collects written bytes in memory and returns them from toString, decoded as UTF-8.
 */
package com.belmevia.sdk.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Utf8OutputStream extends OutputStream {

	ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		
	@Override
	public String toString() {
		try{
			return buffer.toString("utf-8");
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		// Reached only if decoding fails.
		return null;
			
	}
	/**
	 * Only the single-byte write is overridden, so array writes go through OutputStream's
	 * byte-by-byte default.
	 */
	@Override
	public void write(int oneByte) throws IOException {
		buffer.write(oneByte);

	}
}
