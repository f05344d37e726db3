package com.belmevia.sdk.pub.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.location.Address;
import android.location.Location;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.media.ThumbnailReflector;
import com.belmevia.sdk.lib.util.device.BitmapExtra;
import com.belmevia.sdk.lib.util.device.FileUtil2;
import com.belmevia.sdk.lib.util.device.StorageExtra;
import com.belmevia.sdk.lib.util.device.StreamUtils;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.common.SCStringLocation;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.richmessage.places.GooglePlaces;
import com.belmevia.sdk.pub.richmessage.places.SimplePlace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class MediaUtil {
	/**
	 * Temporary file names resolved inside the images subfolder; deleteTemporaryFiles removes the
	 * first two of these.
	 */
	final public static String TMP_IMAGE = ".c2call_tmp_picture.png";
	final public static String TMP_IMAGE_CROP = ".c2call_tmp_picture_crop.png";
	final public static String TMP_USER_IMAGE_CROP = ".c2call_tmp_user_picture_crop.png";

	/**
	 * Returns a path for the URI: a URI whose path already names an existing file is returned
	 * unchanged; otherwise the provider's display name is used to copy the content into the files
	 * subfolder, and without a name the media store DATA column is read instead. Any exception
	 * yields null.
	 */
	@SuppressLint("NewApi")
	public static String createLocalFileFromUri(Context context, Uri uri){
		if (uri == null){
			return null;
		}

		// isLocalFile looks only at whether uri.getPath() exists on disk, so the URI scheme plays
		// no part.
		if (isLocalFile(uri)){
			return uri.getPath();
		}

		Cursor cursor = null;
		try {
			String mime = context.getContentResolver().getType(uri);
			cursor = context.getContentResolver().query(uri, null, null, null, null);
			int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
			cursor.moveToFirst();
			String name = cursor.getString(nameIndex);
			cursor.close();

			if(name != null) {

				// Keeping only the last path element stops a provider name such as "a/b.txt" from
				// reaching outside the files folder; an empty, "." or ".." result returns null.
				String fileName = new File(name).getName();
				if(fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) return null;

				// The copy is named after the display name, so two sources with the same name map
				// to the same path.
				String path = getMediaPath(SCDownloadType.File, fileName, true);

				if(path == null) return null;

				File file = new File(path);

				if(!FileUtil2.copyStream(context.getContentResolver().openInputStream(uri), file)){
					return null;
				}

				// The thumbnail step runs only from API 22; its failures are logged and the copied
				// file's path is still returned.
				if(file.getName().toLowerCase().endsWith(".pdf") && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){

					ParcelFileDescriptor fd = null;
					PdfRenderer r = null;
					try {
					// Reads the PDF from the source URI again rather than from the copied file.
					fd = context.getContentResolver().openFileDescriptor(uri, "r");
					r = new PdfRenderer(fd);

					if(r.getPageCount() > 0) {
						PdfRenderer.Page page = r.openPage(0);
						try {

							// Scales so the page fits in 400x400: an 800x1000 page gives sx=0.5,
							// sy=0.4, s=0.4, hence a 320x400 bitmap; pages already within 400x400
							// keep their size because s >= 1 is not applied.
							double sx = 400d / page.getWidth();
							double sy = 400d / page.getHeight();
							double s = Math.min(sx, sy);

							int w = page.getWidth();
							int h = page.getHeight();

							if (s < 1) {
								// Compound assignment truncates the scaled double toward zero.
								w *= s;
								h *= s;
							}

							Bitmap bmp = Bitmap.createBitmap(w, h,
									Bitmap.Config.ARGB_8888);
							Canvas cv = new Canvas(bmp);
							// White fill first so transparent page areas appear white in the saved
							// PNG.
							cv.drawColor(Color.WHITE);
							cv.drawBitmap(bmp, 0, 0, null);
							page.render(bmp, null, null,
									PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

							String thumbFilePath = getMediaPath(SCDownloadType.Thumb, "thumb-"+ file.getName());
							saveBitmap(bmp, new File(thumbFilePath));

						}catch (Exception ex){
							Ln.e("sc_bitmap", "Save File Thumbnail", ex);
						}

						finally {
							// The page is closed here, before the renderer is closed in the outer
							// finally.
							if (page != null) {
								page.close();
							}
						}
					}
					} catch (Exception ex) {
						Ln.e("sc_bitmap", "Save File Thumbnail", ex);
					} finally {
						if (r != null) {
							r.close();
						}
						if (fd != null) {
							try {
								fd.close();
							} catch (IOException e) {
								Ln.e("sc_bitmap", "Save File Thumbnail", e);
							}
						}
					}
				}
				return file.getAbsolutePath();
			}

			// Fallback when the provider gives no display name; if the DATA column is absent,
			// getString throws and the catch returns null.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// Get the cursor
			cursor = context.getContentResolver().query(uri, filePathColumn, null,
					null, null);
			// Move to first row
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

			String path =  cursor.getString(columnIndex);
			cursor.close();
			return path;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally {
			// Closes a cursor left open when an exception interrupts either query.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return null;
	}


	/**
	 * Parses a location rich-message string and renders a map bitmap of the given size; the
	 * address the renderer writes into the holder is discarded. Null for an unparsable string or
	 * an I/O failure.
	 */
	public static Bitmap createLocationThumb(String strLocation, int width, int height){
		SCStringLocation location = SCRichMessagingManager.extractLocation(strLocation);
		if(location == null) return null;

		Out<String> address = new Out<String>();
		try {
			return GooglePlaces.getLocationBitmap(location, width, height, address);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Extracts a frame from the video at the given URI with MediaMetadataRetriever; returns null
	 * for an empty URI or any failure, and the retriever is released in every case.
	 */
	public static Bitmap createRemoteVideoPreview(String uri){

		if(StringUtil2.isEmpty(uri)){
			Ln.w("fc_tmp", "* * * Warning: MediaUtil.createRemoteVideoPreview() - uri is empty!");
			return null;
		}

		Bitmap bitmap=null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
		try {
			mediaMetadataRetriever = new MediaMetadataRetriever();
            // From API 14 the overload with an empty header map is used; older releases take the
            // plain string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                mediaMetadataRetriever.setDataSource(uri, new HashMap<String, String>());
            else
                mediaMetadataRetriever.setDataSource(uri);
            bitmap = mediaMetadataRetriever.getFrameAtTime();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
        finally
        {
            try {
                if (mediaMetadataRetriever != null)
                    mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
		return bitmap;
	}

	/**
	 * Encodes the location and address as a rich-message string and renders it through
	 * createLocationThumb.
	 */
	public static Bitmap createThumb(Location location, Address address, int width, int height) {
		String strLocation = SCRichMessagingManager.toRichMessage(location, address);
		return createLocationThumb(strLocation, width, height);
	}

	/**
	 * Resolving these paths with createDirs true also creates the images folder as a side effect;
	 * exceptions are printed, not thrown.
	 */
	public static void deleteTemporaryFiles(){
		try{
			String strImage = getMediaPath(SCDownloadType.Image, TMP_IMAGE, true);
			String strImageCrop = getMediaPath(SCDownloadType.Image, TMP_IMAGE_CROP, true);

			File image = new File(strImage);
			if(image.exists() && image.isFile()){
				image.delete();
			}
			File imageCrop = new File(strImageCrop);
			if(imageCrop.exists() && imageCrop.isFile()){
				imageCrop.delete();
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Resolves an image URI the same way as a video URI, except that when the URI string contains
	 * the matched provider segment the image is streamed into a new random-named .jpg in the
	 * images subfolder and that copy's path is returned. Exceptions are printed and yield null.
	 */
	public static String getLocalImagePath(Context context, Uri uri) throws FileNotFoundException {
		if (uri == null){
			return null;
		}

		if (isLocalFile(uri)){
			return uri.getPath();
		}

		Cursor cursor = null;
		try {
			String[] filePathColumn = { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME };

			// Get the cursor
			cursor = context.getContentResolver().query(uri, filePathColumn, null,
					null, null);
			// Move to first row
			cursor.moveToFirst();

			String path = null;
			if(!uri.toString().contains(".provider/picasa/")) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				path = cursor.getString(columnIndex);
			} else {
				Ln.d("fc_tmp", "RichMediaResultHandler.onActivityResult() - This seems to be a picasa image!");

				int columnIndex = cursor.getColumnIndex(filePathColumn[1]);
				// Requires the DISPLAY_NAME column to exist before copying; its value is not read.
				if(columnIndex == -1) return null;

				InputStream picture = context.getContentResolver().openInputStream(uri);
				path = MediaUtil.getMediaPath(SCDownloadType.Image, StringUtil2.randomUuid() + ".jpg");

				Ln.d("fc_tmp", "RichMediaResultHandler.onActivityResult() - Streaming image to file: %s", path);
				StreamUtils.saveStreamToFile(picture, path);
				Ln.d("fc_tmp", "RichMediaResultHandler.onActivityResult() - Streaming image... - done.");
			}
			return path;
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		finally {
			try {
				if(cursor != null && !cursor.isClosed())
					cursor.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Existing file paths pass through; otherwise the DATA column is read, and a missing column or
	 * any failure yields null.
	 */
	public static String getLocalVideoPath(Context context, Uri uri){
		if(uri == null) return null;

		if(isLocalFile(uri)) return uri.getPath();

		Cursor cursor = null;
		try{
			String columns[] = new String[]{ MediaStore.MediaColumns.DATA };
			cursor = context.getContentResolver().query(uri, columns, null, null, null);
			cursor.moveToFirst();

			int index = cursor.getColumnIndex(columns[0]);

			String path =  cursor.getString(index);

			cursor.close();
			return path;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Opens the file directly for an existing path, otherwise through the content resolver; the
	 * caller owns and must close the stream, and null is returned on failure.
	 */
	public static InputStream getLocalVideoStream(Context context, Uri uri){
		if(uri == null) return null;

		if(isLocalFile(uri)) {
			try {
				return new FileInputStream(new File(uri.getPath()));
			} catch (FileNotFoundException e) {
				Ln.e("MediaUtil", "getLocalVideoStream: " + uri.getPath(), e);
				return null;
			}
		} else {
			try {
				final ContentResolver cr = context.getContentResolver();
				return cr.openInputStream(uri);
			}
			catch(Exception ex) {
				Ln.e("MediaUtil", "getLocalVideoStream: " + uri, ex);
			}
		}
		return null;
	}

	/**
	 * Always creates the type subfolder, plus .nomedia where the type asks for it.
	 */
	public static String getMediaPath(SCDownloadType type,
			String mediaKeyFileName) {
		return getMediaPath(type, mediaKeyFileName, true);
	}

	public static String getMediaPathForKey(String mediaKey, boolean thumb){
		if(mediaKey == null) return null;

		int start = mediaKey.indexOf("://");
		if(start == -1) return null;

		start += 3;
		String file = mediaKey.substring(start);

		boolean isLocation = mediaKey.startsWith("loc://");
		if(isLocation){
			int idx = file.indexOf("@");
			if(idx != -1){
				file = file.substring(0, idx);
			}
		}



		if(thumb){
			file = "thumb-" + file;
		}

		// A name already containing "thumb-" or "meta-" anywhere goes to the thumbs or meta folder
		// whatever the scheme, and the thumb test wins over meta.
		boolean isThumb = thumb || file.indexOf("thumb-") != -1;
		boolean isMeta = file.indexOf("meta-") != -1;

		String path = null;
		if(isThumb){
			path = MediaUtil.getMediaPath(SCDownloadType.Thumb, file);
		}
		else if(isMeta){
			path =  MediaUtil.getMediaPath(SCDownloadType.Meta, file);
		}

		else if(mediaKey.startsWith("loc://")){
			path = MediaUtil.getMediaPath(SCDownloadType.Location, file);

		}
		else if(mediaKey.startsWith("image://")){
			path = MediaUtil.getMediaPath(SCDownloadType.Image, file);
		} else if(mediaKey.startsWith("video://")){
			path = MediaUtil.getMediaPath(SCDownloadType.Video, file);
		} else if(mediaKey.startsWith("audio://")){
			path = MediaUtil.getMediaPath(SCDownloadType.Audio, file);
		} else if(mediaKey.startsWith("vcard://")){
			path = MediaUtil.getMediaPath(SCDownloadType.File, file);
		} else if(mediaKey.startsWith("userimage://")){
			path = MediaUtil.getMediaPath(SCDownloadType.UserImage, file);
		} else if(mediaKey.startsWith("file://")){
			path = MediaUtil.getMediaPath(SCDownloadType.File, file);
		} else if(mediaKey.startsWith("broadcast://")){
			path = MediaUtil.getMediaPath(SCDownloadType.UserImage, file + ".jpg");
		}
		return path;
	}

	/**
	 * Returns the download root without creating it; null when StorageExtra reports none.
	 */
	public static File getMediaRootDirectory() {
		String root = StorageExtra.getDefaultDownloadDirectory(false);
		if(root == null){
			return null;
		}

		return new File(root);
	}

	/**
	 * Makes sure the profile folder and its .nomedia marker exist, then returns a File inside it;
	 * the file itself is not created. Null on any exception.
	 */
	public static File getProfileMediaFile(String profileId, String
			filename){
		try {

			initProfileMediaFolder(profileId);

			String path = getProfileMediaFolder(profileId) + "/" + filename;

			File file = new File(path);
			// Also covers the case where initProfileMediaFolder returned early for an empty id,
			// and any subfolders inside filename.
			file.getParentFile().mkdirs();

			return file;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * The id is appended straight after "profile": id "42" gives <download dir>/profile42. This
	 * passes true to getDefaultDownloadDirectory, while getMediaPath passes false.
	 */
	private static String getProfileMediaFolder(String profileId){
		return StorageExtra.getDefaultDownloadDirectory(true) +
				"/profile" + profileId;
	}

	/**
	 * Each name ends in "/"; types not listed fall to richmedia_files/.
	 */
	public static String getSubFolder(SCDownloadType type) {
		switch (type) {
			case Thumb:
				return "thumbs/";
			case Meta:
				return "meta/";
			case Image:
				return "images/";
			case Video:
				return "videos/";
			case Audio:
				return "audio/";
			case File:
				return "files/";
			case UserImage:
				return "usr_images/";
			case Broadcast:
				return "broadcasts/";
			default:
				return "richmedia_files/";
		}
	}

	/**
	 * Resolving the path creates the type subfolder as a side effect; true when anything exists at
	 * that path.
	 */
	public static boolean hasMediaForKey(String mediaKey){
		String path = getMediaPathForKey(mediaKey, false);
		if(path == null) return false;

		File file = new File(path);
		return file.exists();
	}

	/**
	 * Creates the profile folder and a .nomedia marker so media scanners skip its contents; an
	 * empty id does nothing.
	 */
	private static void initProfileMediaFolder(String profileId){
		if(StringUtil2.isEmpty(profileId)) return;
		try{
			String path = getProfileMediaFolder(profileId);
			File pathFile = new File(path);
			if(!pathFile.exists()){
				pathFile.mkdirs();
			}
			//create .nomedia
			File nomedia = new File(path + "/.nomedia");
			if(!nomedia.exists()){
				nomedia.createNewFile();
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Runs the same steps on the same profile folder as initProfileMediaFolder.
	 */
	private static void initUserImagesMediaFolder(String profileId){
		if(StringUtil2.isEmpty(profileId)) return;
		try{
			String path = getProfileMediaFolder(profileId);
			File pathFile = new File(path);
			if(!pathFile.exists()){
				pathFile.mkdirs();
			}
			//create .nomedia
			File nomedia = new File(path + "/.nomedia");
			if(!nomedia.exists()){
				nomedia.createNewFile();
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * True when the external images table has a row whose DATA equals path; any exception yields
	 * false. Being static synchronized, it shares the class lock with the two save methods, so
	 * their check-then-insert sequences do not interleave.
	 */
	public static synchronized boolean isFileStored(Context context, String path)
	{
		try {
			ContentResolver cr = context.getContentResolver();
			String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
			String[] args = { path };
			Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Images.Media.DATA + "=?", args, null);
			boolean result = false;
			if(cur != null && cur.getCount() > 0)
				result = true;

			Ln.d("fc_tmp", "MediaExtra.isFileStored() - %s / %d -> %b", path, cur.getCount(), result);
			if (cur != null) {
				cur.close();
			}
			return result;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		Ln.d("fc_tmp", "* * * Warning: MediaExtra.isFileStored() - Exception -> false");

		return false;
	}

	/**
	 * Callers check the URI for null first; a URI without a path makes the File constructor throw,
	 * which is caught and gives false.
	 */
	public static boolean isLocalFile(Uri uri) {
		Ln.d("fc_tmp", "MediaExtra.isLocalFile() - %s", uri.getPath());
		try {
			File file = new File(uri.getPath());
			boolean result = file.exists();
			Ln.d("fc_tmp", "MediaExtra.isLocalFile() - %b", result);

			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Moves the file into the current profile's folder as <profileId>.png, deleting any file
	 * already there; returns the new absolute path, or null when the source is missing, no profile
	 * id is set, or the rename fails. renameTo does not copy, so it can fail between different
	 * filesystems.
	 */
	public static String movePictureToProfileFolder(String pathOfProfilePic){
		if(StringUtil2.isEmpty(pathOfProfilePic)) return null;

		try{
			File copy = new File(pathOfProfilePic);
			if(copy.exists() && copy.isFile()){
				SCProfile profile = SCProfileHandler.instance().getProfile();
				if(profile == null || StringUtil2.isEmpty(profile.getId())){
					return null;
				}

				String filename = profile.getId() + ".png";
				File moved = MediaUtil.getProfileMediaFile(profile.getId(), filename);
				if(moved.exists()){
					moved.delete();
				}

				boolean success = copy.renameTo(moved);
				if(success){
					return moved.getAbsolutePath();
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes the bitmap as PNG, overwriting the target; the quality argument has no effect for
	 * lossless PNG. The stream is closed in every case.
	 */
	public static boolean saveBitmap(Bitmap bitmap, File path){
		FileOutputStream out = null;

		try {
			out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			Ln.d("sc_"
					+ "bitmap", "saveBitmap: " + path + " / " + path.length());
			return true;
		} catch (Exception e) {
			Ln.e("sc_" + "bitmap", "saveBitmap: " + path, e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				Ln.e("sc_" + "bitmap", "saveBitmap: " + path, e);
			}
		}
		return false;
	}

	/**
	 * Registers an existing image file in the external images collection and returns the new row's
	 * URI, or null when a row for the same path already exists. type is the MIME subtype ("jpeg"
	 * gives "image/jpeg"), creationDate is stored unchanged in all three date columns, and size is
	 * read from disk now, 0 if the file is missing.
	 */
	public static synchronized Uri saveImageToMediaStore(Context context, String pathTo, String type, String name,
			String description, long creationDate, int rotation, Location location) {
		if(isFileStored(context, pathTo))
		{
			return null;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, name);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.DESCRIPTION, description);
		values.put(MediaStore.Images.Media.DATE_ADDED, creationDate);
		values.put(MediaStore.Images.Media.DATE_TAKEN, creationDate);
		values.put(MediaStore.Images.Media.DATE_MODIFIED, creationDate);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + type);
		values.put(MediaStore.Images.Media.ORIENTATION, rotation);
		values.put(MediaStore.Images.Media.SIZE, new File(pathTo).length());
		if(location != null) {
			values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
			values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
		}
		values.put(MediaStore.Images.Media.DATA, pathTo);
		return context.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * Video counterpart of saveImageToMediaStore without an orientation column; the duplicate
	 * check uses the same images-table lookup.
	 */
	public static synchronized Uri saveVideoToMediaStore(Context context, String pathTo, String type, String name,
			String description, long creationDate, int rotation, Location location) {

		if(isFileStored(context, pathTo))
		{
			return null;
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.TITLE, name);
		values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Video.Media.DESCRIPTION, description);
		values.put(MediaStore.Video.Media.DATE_ADDED, creationDate);
		values.put(MediaStore.Video.Media.DATE_TAKEN, creationDate);
		values.put(MediaStore.Video.Media.DATE_MODIFIED, creationDate);
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/" + type);
		values.put(MediaStore.Video.Media.SIZE, new File(pathTo).length());
		if(location != null) {
			values.put(MediaStore.Video.Media.LATITUDE, location.getLatitude());
			values.put(MediaStore.Video.Media.LONGITUDE, location.getLongitude());
		}
		values.put(MediaStore.Video.Media.DATA, pathTo);
		return context.getContentResolver().insert(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * Changes the download directory through StorageExtra, which may throw IOException.
	 */
	public static void setMediaRootDirectory(File dir) throws IOException {
		StorageExtra.setDownloadDirectory(dir);
	}

	/**
	 * Builds "<root>/<subfolder><name>": root "/sdcard/dl", type Image and "a.png" give
	 * "/sdcard/dl/images/a.png"; a null name becomes empty, leaving the folder path. With
	 * createDirs the folder is created, and types whose doCreateMediaLink() is false also get a
	 * .nomedia marker so scanners ignore them.
	 */
	public static String getMediaPath(SCDownloadType type,
			String mediaKeyFileName, boolean createDirs) {


		String path = StorageExtra.getDefaultDownloadDirectory(false);
		path += "/" + getSubFolder(type);


		if (createDirs) {
			StorageExtra.ensureDirectoryExists(path);
			// Create .nomedia file
			if(type.doCreateMediaLink() == false){
				try {
					File nomedia = new File(path + "/.nomedia");
					if(!nomedia.exists()){
						nomedia.createNewFile();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Guarantees a separator between the folder and the file name.
		if (!path.endsWith(File.separator)) {
			path += File.separator;
		}
		path += StringUtil2.nullToEmpty(mediaKeyFileName);

		return path;
	}

	/**
	 * Picks the thumbnail source by message type: images are downsampled to fit width and height,
	 * videos use the platform mini thumbnail and ignore the size, vCard and audio get bundled
	 * icons, and other types give null. A null type throws in the switch and is caught, returning
	 * null.
	 */
	public static Bitmap createThumb(Context context, String path, SCRichMessageType rmt, int width, int height) {
		try {
			switch (rmt) {
				case Image:
				case UserImage:
					return BitmapExtra.decodeFileDownsampled(path, width, height);
				case Video:
					return ThumbnailReflector.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
				case VCard:
					return BitmapFactory.decodeResource(context.getResources(), (R.drawable.ic_sc_newmessage_icon_contact));
				case Audio:
					return BitmapFactory.decodeResource(context.getResources(), (R.drawable.ic_mic_24dp));
				default:
					return null;

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}


	/**
	 * Encodes the place as a rich-message string and renders it through createLocationThumb.
	 */
	public static Bitmap createThumb(SimplePlace place, int width, int height) {
		String strLocation = SCRichMessagingManager.toRichMessage(place);
		return createLocationThumb(strLocation, width, height);

	}

}
