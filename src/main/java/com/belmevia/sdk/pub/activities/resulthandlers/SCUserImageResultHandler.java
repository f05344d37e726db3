/*
 * Turns a picked or captured photo into a user profile image. A gallery pick or camera shot is
 * first rotated upright if its reported orientation is non-zero, then handed to the Crop library
 * for a square crop. The crop result, or a bitmap returned under CROP_PHOTO, is saved as a JPEG in
 * the user's profile media folder. The cached profile image is then invalidated and the file
 * uploaded. One shared instance is created when the class loads; enableCrop and setCropParams
 * change its fields, which only onGenerateCropIntent reads.
 */
package com.belmevia.sdk.pub.activities.resulthandlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.BitmapExtra;
import com.belmevia.sdk.lib.util.device.ImageUtil;
import com.belmevia.sdk.pub.activities.common.SCActivityRequestCodes;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.storage.SCImageLoader;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.pub.util.SCFileProviderExtra;
import com.soundcloud.android.crop.Crop;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Handles activity results for picking, capturing and cropping a user image.
 */
public class SCUserImageResultHandler extends SCBaseResultHandler {
	/**
	 * Returns the single instance built in the static initializer, so it is non-null once the
	 * class has loaded.
	 */
	public static SCUserImageResultHandler instance(){
		return __instance;
	}
	
	private static SCUserImageResultHandler __instance;
	
	static {
		__instance = new SCUserImageResultHandler();	
	}
	
	/**
	 * Defaults for the system crop intent: a 120 by 120 output at a 1:1 aspect ratio.
	 */
	private int _cropWidth = 120;
	private int _cropHeight = 120;
	private int _cropAspectX = 1;
	private int _cropAspectY = 1;
	private boolean _doCrop = true;
	
	
	/**
	 * For user id u1 this is the UserImage prefix followed by "u1.jpg".
	 */
	private static String createKey(String userid){
		return SCRichMessageType.UserImage.getPrefix() + userid + ".jpg";
	}
	
	/**
	 * Returns path unchanged when the orientation is 0 or when anything fails. Otherwise it writes
	 * a rotated JPEG to a fixed temp file and returns that file's path. Callers compare the result
	 * with the input to tell whether rotation happened.
	 */
	private String rotateImage(Activity activity, Fragment fragment, String path){
		String result = path;
		
        try 
        {
        	int rotate = ImageUtil.getImageOrientation(activity, path);
        	Ln.d("fc_tmp", "SCUserImageResultHandler.rotateImage() - rotation: %d", rotate);
        	if(rotate == 0)
        		return path;
        	
        	File img = new File(path);
        	Bitmap src;
        	// Files over 1,048,576 bytes are decoded downsampled toward 1024 by 1024 to limit
        	// bitmap memory; smaller files are decoded at full size.
        	if(img.length() > 1024*1024){
        		Ln.d("fc_tmp", "SCUserImageResultHandler.rotateImage() - scaling large image...");
        		src = BitmapExtra.decodeFileDownsampled(path, 1024, 1024);
        	}else{
        		src = BitmapExtra.decodeFile(path);
        	}
			Ln.d("fc_tmp", "SCUserImageResultHandler.rotateImage() -  rotating image...");

        	Matrix matrix = new Matrix();
        	// The rotation is given in degrees; for example, 90 produces a bitmap with width and
        	// height swapped.
        	matrix.postRotate(rotate);

        	// create the rotated bitmap
        	Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        	
        	// no longer needed, recycle
        	src.recycle();
        	
			// Each rotation overwrites this same file name, so only one rotated image exists at a
			// time. The bytes written below are JPEG.
			result = MediaUtil.getMediaPath(
					SCDownloadType.UserImage, ".c2call_tmp_user_picture_crop.png");
			
			Ln.d("fc_tmp", "SCUserImageResultHandler.rotateImage() -  rotating image... path: %s", result);

			// Save the image.
			File file = new File(result);
			BufferedOutputStream out = new BufferedOutputStream(
					new FileOutputStream(file));
			try {
				// Quality 90 on the 0 to 100 scale.
				dst.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}

			// Clean up.
			dst.recycle();
		} catch (Exception ex) {

			ex.printStackTrace();
			// Falls back to the unrotated original so the flow can continue to cropping.
			result = path;
		}

		return result;
	}
	
	public void enableCrop(boolean enable){
		_doCrop = enable;
	}

	/**
	 * Reads the cropped image back from the output Uri that the Crop library was given, then saves
	 * and uploads it. Failures are only printed.
	 */
	protected void handleCrop(Activity activity, Fragment fragment, Intent data, String userId){
		try {
			final Uri dst = Crop.getOutput(data);
			Bitmap bm = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), dst);
			
			handleCropPhoto(userId, bm);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * The path comes from ImageUtil's most recent image lookup, not from data. data is only
	 * forwarded, and when it is non-null its Uri becomes the crop source.
	 */
	private void handleTakePhoto(Activity activity, Fragment fragment, Intent data){
		String path = ImageUtil.getLastImagePath(activity);
		Ln.d("fc_tmp","SCUserImageResultHandler: handleTakePhoto: %s", path);
		
		path = rotateImage(activity, fragment, path);
		
		Ln.d("fc_tmp","SCUserImageResultHandler: handleTakePhoto (rotated): %s", path);
		forwardToCrop(activity, fragment, path, data);
	}
	
	/**
	 * With no Intent, the file is cropped in place because source and output are the same Uri.
	 * With an Intent, its data Uri is the source and the output is written to path. The crop is
	 * launched through the fragment when one is given, so the result returns there, otherwise
	 * through the activity. Both routes use Crop.REQUEST_CROP.
	 */
	private void forwardToCrop(Activity activity, Fragment fragment, String path, Intent data){
		File dst = new File(path);
		Uri dstUri = Uri.fromFile(dst);
		
		if(data == null){
		
			if(fragment != null){
				fragment.startActivityForResult(Crop.of(dstUri, dstUri).asSquare().getIntent(activity), Crop.REQUEST_CROP);
			}else{
				Crop.of(dstUri, dstUri).asSquare().start(activity);		
			}
			return;
		}
		
		
		if(fragment != null){
			fragment.startActivityForResult(Crop.of(data.getData(), dstUri).asSquare().getIntent(activity), Crop.REQUEST_CROP);
		}else{
			Crop.of(data.getData(), dstUri).asSquare().start(activity);			
		}
	}
	
	private void handlePickImage(Activity activity, Fragment fragment, Intent intent) {
		Uri selectedImage = intent.getData();
		if(selectedImage == null) return;
		
		try {
			String path = MediaUtil.getLocalImagePath(activity, selectedImage);

			Ln.d("fc_tmp","SCUserImageResultHandler: Pick_Image: %s", path);
			String rotated = rotateImage(activity, fragment, path);
			
			Ln.d("fc_tmp","SCUserImageResultHandler: Pick_Image (rotated): %s", rotated);
			// If rotation produced a new file, null is passed so the rotated copy is cropped in
			// place. Otherwise the gallery Uri is the source and the output goes to the resolved
			// local path.
			forwardToCrop(activity, fragment, rotated, rotated.equals(path) ? intent : null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any non-OK result is ignored before dispatch. Unknown request codes do nothing, and
	 * exceptions are printed, not rethrown.
	 */
	public synchronized void onActivityResult(Activity activity, Fragment fragment, 
			final int requestCode, 
			int resultCode, 
			final Intent result, 
			String userId) {
		Ln.d("fc_tmp", "UserImageResultHandler.onActivityResult() - %d / %d", requestCode, resultCode);

		if(resultCode != Activity.RESULT_OK) return;
		
		try {
			switch(requestCode){
				case SCActivityRequestCodes.PICK_IMAGE:
					handlePickImage(activity, fragment, result);
					break;
				case SCActivityRequestCodes.TAKE_PHOTO:
					handleTakePhoto(activity, fragment, result);
					break;
				case Crop.REQUEST_CROP:
					handleCrop(activity, fragment, result, userId);
					break;
				case SCActivityRequestCodes.CROP_PHOTO:
					handleCropPhoto(activity, fragment, result, userId);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects a cropper that returns the bitmap in the "data" extra, as return-data asks in
	 * onGenerateCropIntent. Without extras nothing is saved.
	 */
	protected void handleCropPhoto(Activity activity, Fragment fragment, Intent data, String userId){
        try {
            Bundle extras = data.getExtras();
			Ln.d("fc_tmp", "handleCropPhoto()");

            if (extras != null) {
            	Bitmap bm = extras.getParcelable("data");

				handleCropPhoto(userId, bm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } 		
	}
	
	/**
	 * Builds a system crop intent for a FileProvider Uri of file, with read permission granted.
	 * return-data true makes the cropper hand back the bitmap in extras, which the CROP_PHOTO path
	 * reads. forwardToCrop does not use these settings.
	 */
	protected Intent onGenerateCropIntent(Context context, File file){
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		
		cropIntent.setDataAndType(SCFileProviderExtra.getProviderFileUri(context, file), "image/*");
		// The crop flag is sent as the string "true" or "false", not as a boolean extra.
		cropIntent.putExtra("crop", Boolean.toString(_doCrop));
		cropIntent.putExtra("outputX", _cropWidth);
		cropIntent.putExtra("outputY", _cropHeight);
		cropIntent.putExtra("aspectX", _cropAspectX);
		cropIntent.putExtra("aspectY", _cropAspectY);
		cropIntent.putExtra("scale", true);		
		cropIntent.putExtra("return-data", true); // true: On return this gives a "bitmap", false: on return this returns an uri 
		cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);	
		
		
		return cropIntent;
	}
	
	/**
	 * Values apply to later onGenerateCropIntent calls on this shared instance; they are stored
	 * without range checks.
	 */
	public void setCropParams(int outputWidth, int outputHeight, int aspectX, int aspectY){
		_cropWidth = outputWidth;
		_cropHeight = outputHeight;
		_cropAspectX = aspectX;
		_cropAspectY = aspectY;
	}
	
    /**
     * Writes bm as a quality-90 JPEG to the file userid.jpg in the profile folder. The stream is
     * closed even if compress throws, and an IOException propagates to the callers, which print
     * it.
     */
    private void handleCropPhoto(String userid, Bitmap bm) throws IOException{
        String key = createKey(userid);
        String filename = userid+".jpg";
        File outputFile = MediaUtil.getProfileMediaFile(userid, filename);	
        
        // Save the image.
		BufferedOutputStream out = new BufferedOutputStream(
				new FileOutputStream(outputFile));
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		Ln.d("fc_tmp", "handleCropPhoto() - key: %s, filename: %s, id: %s, path: %s", 
				key, 
				filename, 
				userid, 
				outputFile);
		
		// Invalidating the cached profile image first makes views reload the new file instead of
		// showing the old cached one.
		SCImageLoader.getInstance().invalidateProfileImage(userid);
		SCRichMessagingManager.instance().uploadUserImage(filename, 
				outputFile.getAbsolutePath(), true, true);		
		Ln.d("fc_tmp", "handleCropPhoto() - done.");
    }
}
