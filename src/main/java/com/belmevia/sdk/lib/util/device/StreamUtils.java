/*
 * Byte-stream helpers for copying, saving to a file, and reading fixed-length, zero-terminated or
 * whole-stream data. copyStream closes both streams when the copy completes, so callers must not
 * reuse them, and saveStreamToFile relies on this. readInt32 uses readFully to gather exactly four
 * bytes before ByteConverter turns them into an int. readString reads one byte at a time up to a
 * zero byte.
 */
package com.belmevia.sdk.lib.util.device;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {


	/**
	 * Copies in 1024-byte chunks until read returns 0 or -1. Both streams are closed only when the
	 * loop finishes normally; if a read or write throws, they stay open for the caller to close.
	 */
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		final int bufferSize = 1024;
		final byte[] bytes = new byte[bufferSize];
		int count;
		while ((count = is.read(bytes)) > 0) {
			os.write(bytes, 0, count);
		}
		is.close();
		os.close();
	}


	/**
	 * After the guard, this method always closes the input stream. On success copyStream has
	 * already closed both streams; on failure, including when the file cannot be opened and os is
	 * still null, both are closed here.
	 */
	public static boolean saveStreamToFile(InputStream is, String filename){
		if(is == null || StringUtil2.isEmpty(filename))
			return false;

		OutputStream os = null;
		try{
            final File file = new File(filename);
            os = new BufferedOutputStream(new FileOutputStream(file));
            StreamUtils.copyStream(is, os);
		}catch (Exception e){
			e.printStackTrace();
			closeQuietly(is);
			closeQuietly(os);
			return false;
		}

		return true;
	}

	public static void closeQuietly(java.io.Closeable c){
		if(c == null)
			return;
		try{
			c.close();
		}catch (IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Loops until l = min(buffer.length, len) bytes are read; offset tracks how far the buffer is
	 * filled. For example, with l=4, a first read of 3 leaves total=1 and offset=3, then a read of
	 * 1 finishes. It returns -1 if the stream ends early, leaving the partial bytes in the buffer.
	 */
	public static int readFully(InputStream is, byte[] buffer, int len) throws IOException{
		int l = Math.min(buffer.length, len);
		int total = l;
		int n = 0;
		int offset = 0;
		while(total > 0){
			n = is.read(buffer, offset, total);
			if(n < 0)
				return -1;
			
			total -= n;
			offset = l -  total;
		}
		
		return l;
	}

	/**
	 * Reads a zero-terminated string and decodes it as UTF-8.
	 */
	public static String readUtf8String(InputStream is) throws IOException{
		return readString(is, "utf-8");
	}
	
	public static int readInt32(InputStream is) throws IOException{
		final byte[] buffer = new byte[4];
		int n = readFully(is, buffer, 4);
		if(n < 0)
			return -1;
		
		return ByteConverter.bytesToInt(buffer);
	}
	
	/**
	 * Reads the whole stream to end of file and decodes it as UTF-8. Closing the buffered wrapper
	 * also closes the underlying stream.
	 */
	public static String readAllText(InputStream is) throws IOException{
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		for(int b = bis.read(); b != -1; b = bis.read())
			baos.write((byte)b);
			
		String result = baos.toString("utf-8");
		bis.close();
		baos.close();
		return result;
	}
	
	/**
	 * Stops at a zero byte, which is not included in the result. Bytes after the first 128 are
	 * consumed but dropped, so a 200-byte string decodes only its first 128 bytes.
	 */
	public static String readString(InputStream is, String charset) throws IOException{
		byte[] b = new byte[1];
		final int maxlen = 128;
		final byte[] buffer = new byte[maxlen];
		int n = 0;
		int i = 0;
		while(true){
			n = is.read(b);
			if(b[0] == 0)
				break;
					
			if(n < 0)
				return null;
			
			if(i < maxlen){
				buffer[i] = b[0];
				i++;
			}
			
			if(n < 0)
				break;
		}

		return new String(buffer, 0, i, charset);
	}
}
