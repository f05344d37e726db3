/*
 * File, stream and URL helpers built on java.io and the Android resource and MimeTypeMap APIs.
 * Text is read line by line through a Scanner and rejoined with the platform line separator, so
 * readStream, readFile and readRawResource produce the same format. MIME lookup goes first by
 * extension through getExtension and MimeTypeMap, then by sniffing the content's leading bytes.
 * Copies run through copyFile, copyStream and StreamUtils, and tmpCopyWithExtension uses that
 * chain to place a renamed copy in the external cache directory. Many methods catch and print
 * exceptions and return null or false instead of throwing.
 */
package com.belmevia.sdk.lib.util.device;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.core.C2CallSdk;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Scanner;

public class FileUtil2 {

	public static String LINE_SEPARATOR = System.getProperty("line.separator");
	
	/**
	 * Every line gets LINE_SEPARATOR appended, so "a\nb" becomes "a", separator, "b", separator,
	 * with a trailing separator even when the input had none; the stream is left open for the
	 * caller to close.
	 */
	public static String readStream(InputStream in) {
		StringBuilder text = new StringBuilder();

		Scanner scanner = new Scanner(in);
		while (scanner.hasNextLine()) {
			text.append(scanner.nextLine()).append(LINE_SEPARATOR);
		}
		return text.toString();
	}	
	
	/**
	 * Renames a regular file and replaces any existing target; returns false for empty paths, a
	 * missing or non-file source, or a failed rename.
	 */
	public static boolean renameFile(String current, String target) {
		if(StringUtil2.isEmpty(current) || StringUtil2.isEmpty(target)) {
			return false;
		}
		
		try {
			File cf = new File(current);
			if(!cf.exists() || !cf.isFile()) {
				return false;
			}
			File tf = new File(target);
			// The existing target is deleted first, since File.renameTo may not replace it on
			// every platform; the result of the delete is ignored, and renameTo alone decides the
			// return value.
			if(tf.exists()) {
				tf.delete();
			}
			
			return cf.renameTo(tf);
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}	
	
	public static String	getUriHost(String uri) {
		if(StringUtil2.isEmpty(uri)) {
			return null;
		}
		
		try	{
			Uri u = Uri.parse(uri);
			return u.getHost();
		}
		catch(Exception ex)	{
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Maps a URL to a MIME type by its file extension through MimeTypeMap; null for empty input,
	 * and the lookup yields null for an extension it does not know.
	 */
	public static String getMimeTypeFromUrl(String url) {
	    if (StringUtil2.isEmpty(url)) {
	        return null;
	    }

	    String extension = MimeTypeMap.getFileExtensionFromUrl(url);

	    if (extension.length() < 0) {
	        return null;
	    }

	    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	}	
	
	/**
	 * Reads a raw resource as text in readStream's line format; null if the resource can't be
	 * opened or read.
	 */
	public static String	readRawResource(Context this_C, int res_id) {

		try	{

			InputStream	raw = this_C.getResources().openRawResource(res_id);
			String data = FileUtil2.readStream(raw);
			raw.close();
			return data;
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Opens a raw resource by its name.
	 */
	public static InputStream	openRawResourceByName(Context this_C, String res_name) {
		// The identifier is looked up in the SDK context's package rather than this_C's.
		// getIdentifier returns 0 when no raw resource has that name, which maps to null;
		// otherwise the caller owns and must close the returned stream.
		int res_id = this_C.getResources().getIdentifier(res_name, "raw", C2CallSdk.context().getPackageName());
		if(res_id == 0)
			return null;
		
		return this_C.getResources().openRawResource(res_id);
	}	

	
	/**
	 * Reads a text file in the same line format as readStream; null only for a null or missing
	 * file, and if a read fails midway, the text gathered so far is returned.
	 */
	public static String readFile(File file)
	{
		if(file == null || !file.exists())
			return null;

		StringBuilder text = new StringBuilder();

		try {
			InputStream in = new FileInputStream(file);
			Scanner scanner = new Scanner(in);

			while(scanner.hasNextLine())
			{
				text.append(scanner.nextLine()).append(LINE_SEPARATOR);
			}

			in.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return text.toString();

	}

	/**
	 * Guesses a file's MIME type, first from its extension through MimeTypeMap and, when that
	 * gives nothing, from its first bytes; null for a missing or non-regular file or when neither
	 * step matches.
	 */
	public static String guessMimeType(final File file) {
		if(file == null || !file.exists() || !file.isFile())
			return null;
		
		String ext = FileUtil2.getExtension(file.getName());
		if(ext != null) {
			String ct = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			if(ct != null) {
				return ct;
			}
		}
		
		// The BufferedInputStream matters because guessContentTypeFromStream needs mark/reset
		// support to peek at the header, and it returns null for a stream without it.
		InputStream is = null;
		String ret = null;
		try {
			is = new BufferedInputStream(new FileInputStream(file));
			ret = URLConnection.guessContentTypeFromStream(is);
			
			Ln.d("fc_tmp", "FileExtra.guessMimeType() - mime by guessContentTypeFromStream(): %s (%s)", ret, file);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	
    /**
     * Returns the text after the last dot, e.g. "photo.tar.gz" gives "gz" and "a." gives "", while
     * a string without a dot or an empty one gives "". The whole string is searched, so
     * "dir.v2/file" gives "v2/file".
     */
    public static String getExtension(String uri)
    {
        if (StringUtil2.isEmpty(uri)) 
        	return "";

        int dot = uri.lastIndexOf(".");
        Ln.d("fc_tmp", "FileExtra.getExtension() - filename: %s, dot: %d", uri, dot);
        
        return (dot >= 0) ? uri.substring(dot + 1) : "";
    }
    
    /**
     * Copies by opening the source and passing the stream to copyStream; a missing source raises
     * FileNotFoundException, an IOException, and so yields false.
     */
    public static boolean copyFile(String src, String dest) {
    	try	{
        final File sf = new File(src);
        final File df = new File(dest);
        final InputStream is = new FileInputStream(sf); 
    	  return copyStream(is, df);
    	}
    	catch(IOException ex) {
    		Ln.e("fc_error", "* * * Error: FileExtra.copyFile() - %s -> %s", src, dest);
			ex.printStackTrace();
			return false;
        }
		
    }
    
    /**
     * Writes the whole input to dest through StreamUtils.copyStream, truncating any existing dest;
     * an I/O error is printed and returns false instead of propagating.
     */
    public static boolean copyStream(InputStream input, File dest) throws FileNotFoundException, IOException {
    	try {
	        OutputStream output = new FileOutputStream(dest); 
	        // Transfer bytes from in to out
	        StreamUtils.copyStream(input, output);
    	}
    	catch(IOException ex) {
    		ex.printStackTrace();
    		return false;
    	}
        return true;
    }    
    
    /**
     * Copies a file into the app's external cache directory and returns the copy, or null if the
     * source is not an existing regular file or the copy fails.
     */
    public static File tmpCopyWithExtension(Context context, File file, String newExt) {
    	if(file == null || !file.exists() || !file.isFile())
    		return null;
    	
    	String ext = FileUtil2.getExtension(file.getName());
    	Ln.d("fc_tmp", "FileExtra.tmpCopyWithExtension() - file: %s, ext: %s", file, ext);
    	String name = file.getName();
    	// && binds tighter than ||, so the name is kept when ext equals newExt or when newExt is
    	// null; e.g. "clip.3gp" with "mp4" becomes "clip.3gp.mp4", and with "3gp" it stays
    	// "clip.3gp".
    	name = ext != null && ext.equals(newExt) || newExt == null  
    			? name 
    			: name + "." + newExt; 
    	File dir = context.getExternalCacheDir();
    	// A file with the same name already in the cache is overwritten by the copy.
    	File dest = new File(dir, name);
    	Ln.d("fc_tmp", "FileExtra.tmpCopyWithExtension() - dest: %s", dest);
    	
    	boolean success = FileUtil2.copyFile(file.getAbsolutePath(), dest.getAbsolutePath());
    	Ln.d("fc_tmp", "FileExtra.tmpCopyWithExtension() - copy success: %b", success);
    	
    	return success ? dest : null;
    }

	public static String getHostExtension(String url) {
		if(StringUtil2.isEmpty(url)) {
			return null;
		}
		
		try	{
			Uri u = Uri.parse(url);
			return getExtension(u.getHost());
		}
		catch(Exception ex)	{
			ex.printStackTrace();
		}
		
		return null;
	}    
    
}
