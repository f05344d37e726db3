/*
 * Image helpers over MediaStore and EXIF data. getLastImagePath prefers a path kept in GlobalDepot
 * and otherwise takes the MediaStore image with the highest id. getImageOrientation returns 0, 90,
 * 180 or 270 degrees from EXIF and falls back to the MediaStore orientation column. That column
 * needs a content URI, which findImageUri gets by path match or by inserting a new MediaStore row.
 * A result of -1 means neither source gave an answer.
 */
package com.belmevia.sdk.lib.util.device;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.core.GlobalDepot;

import java.io.File;
import java.io.IOException;

public class ImageUtil {
	
	public static String getLastImagePath(Activity activity) {
		
		// Check special variable for a value
		String path = (String) GlobalDepot.get(GlobalDepot.KEY_LAST_PHOTO);
		if(!StringUtil2.isEmpty(path)) {
			return path;
		}
		
		
		String[] projection = {
				MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA};
		// managedQuery ties the cursor to the activity's lifecycle, so it is not closed here;
		// sorting by _ID descending puts the highest id first, and that row is taken as the last
		// image.
		Cursor cursor = activity.managedQuery(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				projection, 
				null,
				null, 
				MediaStore.Images.ImageColumns._ID + " DESC");

		// An empty result, when there are no images, gives null.
		if (cursor.moveToFirst()) {

			int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));

			String imagePath = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA));

			Ln.d("fc_tmp", "getLastImageId::id " + imageId);
			Ln.d("fc_tmp", "getLastImageId::path " + imagePath);

			return imagePath;
		}
		return null;
	}	
	
	public static int	getImageOrientation(Context this_C, String filePath)
	{
		// Besides a read failure, EXIF tags for flipped or transposed images also leave -1 and so
		// lead to the MediaStore query.
		int orientation = readExifOrientation(filePath);
		// The MediaStore is queried only when the EXIF data could not be read.
		if(orientation < 0)
		{
			orientation = queryOrientation(this_C, filePath);
		}
		
		return orientation;
	}
	
	/**
	 * Reads the ORIENTATION column of the file's MediaStore row; -1 if no row can be found or
	 * created, the cursor is empty, or any exception occurs. Because findImageUri may insert a
	 * row, this query can add the file to the MediaStore as a side effect.
	 */
	private static int	queryOrientation(Context this_C, String filePath)
	{
		int orientation = -1;
		try
		{
			Uri uri = findImageUri(this_C, filePath);
			if (uri == null) 
				return -1;
			
	        String[] projection = {MediaStore.Images.Media.ORIENTATION};
	        Cursor cursor = this_C.getContentResolver().query(uri, projection, null, null, null);
	        
	        try
	        {
	            if(cursor != null && cursor.moveToFirst()) 
	            {
	                orientation = cursor.getInt(0);
	            }
	        }
	        finally
	        {
	            if(cursor != null)
	                cursor.close();
	        }
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return -1;
		}
		return orientation;
	}

	/**
	 * Maps the EXIF orientation tag to degrees: NORMAL and UNDEFINED give 0, ROTATE_90, ROTATE_180
	 * and ROTATE_270 give 90, 180 and 270, and every other value leaves -1, as does an
	 * IOException.
	 */
	private static int readExifOrientation(String filePath)
	{
		int orientation = -1;
		try
		{
			ExifInterface exif = new ExifInterface(filePath);
			// A missing tag defaults to NORMAL and therefore to 0 degrees, as does an undefined one.
			int e = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			
			if(e == ExifInterface.ORIENTATION_NORMAL || e == ExifInterface.ORIENTATION_UNDEFINED)
				orientation = 0;
			else if(e == ExifInterface.ORIENTATION_ROTATE_180)
				orientation = 180;
			else if(e == ExifInterface.ORIENTATION_ROTATE_90)
				orientation = 90;
			else if(e == ExifInterface.ORIENTATION_ROTATE_270)
				orientation = 270;
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		return orientation;
	}

	/**
	 * Finds the MediaStore content URI for an image path by matching the DATA column. If no row
	 * matches but the file exists, it inserts a row holding just that path and returns the new
	 * URI; otherwise it returns null.
	 */
	private static Uri findImageUri(Context this_C, String filePath)
	{
		String[] projection = { MediaStore.Images.Media._ID };

		// Match on the file path
		String selection = MediaStore.Images.Media.DATA + "=? ";
		// The path goes in as a bound argument, so quotes or other characters in it need no
		// escaping.
		String[] selectionArgs = new String[] { filePath };
		Cursor c = this_C.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
		if (c != null && c.moveToFirst()) 
		{
			int id = c.getInt(0);
			c.close();
			// The row id is appended as a path segment, e.g. id 42 gives EXTERNAL_CONTENT_URI
			// followed by "/42".
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
		}
		if (c != null)
			c.close();

		// If not there already, make an entry for it
		File file = new File(filePath);
		if (file.exists())
		{
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			
			return this_C.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}

		return null;
	}
}
