/*
 * Copies a file, or writes string data, into a per-app folder under /sdcard/acmesdk and returns
 * the resulting File, or null on any failure. copyFileToDebugFolder and writeToFile both build
 * their target path through getOutputFilePath, which creates that folder when it is missing.
 * Exceptions are printed rather than thrown.
 */
package com.belmevia.sdk.pub.util;

import android.content.Context;

import com.belmevia.sdk.lib.util.device.StreamUtils;
import com.belmevia.sdk.lib.util.device.StringUtil2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	public static File copyFile(Context context, File input, File output){
		if(input == null || !input.exists() || output == null)
			return null;
		// Creates missing parent folders so that the output stream below can be opened.
		output.getParentFile().mkdirs();
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try{
			fis = new FileInputStream(input);
			fos = new FileOutputStream(output);
			StreamUtils.copyStream(fis, fos);
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		} finally{
			// Each stream is closed in its own try, so a failure while closing one still lets the
			// other be closed.
			if(fos != null){
				try{
					fos.close();
				}catch(IOException ex){
					ex.printStackTrace();
				}
			}
			if(fis != null){
				try{
					fis.close();
				}catch(IOException ex){
					ex.printStackTrace();
				}
			}
		}

		return output;
	}
	
	public static File copyFileToDebugFolder(Context context, File input, String outputFileName){
        if(input != null && input.exists() && !StringUtil2.isEmpty(outputFileName)) {
            try {
                String path = getOutputFilePath(context, outputFileName);
                return copyFile(context, input, new File(path));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
		
		return null;
	}
	
	private static String getOutputFilePath(Context context, String outputFileName){
		// The folder is named after the app's package, so com.example.app gives
		// /sdcard/acmesdk/com.example.app.
		File folder = new File("/sdcard/acmesdk/" + context.getPackageName());
		if(!folder.exists())
			folder.mkdirs();
		
		return folder.getAbsolutePath() + "/" + outputFileName;
	} 
	
	public static File writeToFile(final Context context, final String fileName, final String data){
        if(StringUtil2.isEmpty(fileName))
			return null;
		FileOutputStream fos = null;
		try{
			String path = getOutputFilePath(context, fileName);
			fos = new FileOutputStream(path);
			// getBytes uses the platform default charset, and any existing file at the path is
			// overwritten.
			fos.write(data.getBytes());
			return new File(path);
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}finally{
			if(fos != null){
				try{
					fos.close();
				}catch(IOException ex){
					ex.printStackTrace();
				}
			}
		}
	}
}
