/*
 * Turns the result of a media-picking or capture activity into a send object, and can then upload
 * it and save where it went. onActivityResult picks a handler by request code. Image, video, audio
 * and contact handlers store an SCMediaSendObject in richMessageObject, and the location handler
 * stores a place or location object. onUploadObject runs uploadMediaObject on a background task.
 * That method runs the AWS worker on the same thread and copies the finished key and URL into
 * mediaKey and mediaUrl. storeMediaData needs both of those fields, and in this class only a
 * finished upload sets both together.
 */
package com.belmevia.sdk.pub.richmessage;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.BitmapExtra;
import com.belmevia.sdk.lib.util.device.FileUtil2;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.activities.common.SCActivityRequestCodes;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.db.data.SCMediaData;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.core.events.SCControllerEventType;
import com.belmevia.sdk.pub.gui.core.events.SCShareAudioEvent;
import com.belmevia.sdk.pub.gui.core.events.SCShareLocationEvent;
import com.belmevia.sdk.pub.gui.core.events.SCSharePlaceEvent;
import com.belmevia.sdk.pub.richmessage.places.SimplePlace;
import com.belmevia.sdk.pub.util.AsyncTaskHandler;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.service.mediator.AwsUploadWorker;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;
import com.belmevia.sdk.thirdparty.amazon.AwsContentType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.UUID;

public class SCRichMediaObject {

	/**
	 * Media type codes. A constructor stores one, and handlePickPhotoOrVideo later overwrites it
	 * with TYPE_IMAGE or TYPE_VIDEO.
	 */
	public final static int TYPE_LOCATION = 		0;
	public final static int TYPE_GOOGLE_PLACE = 	1;
	public final static int TYPE_FRIEND = 			2;
	public final static int TYPE_IMAGE = 			3;
	public final static int TYPE_VIDEO = 			4;
	public final static int TYPE_AUDIO = 			5;
	public final static int TYPE_FILE = 			6;	
	public final static int TYPE_BROADCAST = 		7;	
	
	/**
	 * Stays -1 only until a constructor assigns the type passed in.
	 */
	protected int mediaType = -1;
	protected String userid = null;
	/**
	 * Set by handleLocation to the rich-message string of the place or location, or by a finished
	 * non-thumbnail upload to the uploaded key.
	 */
	protected String mediaKey = null;
	protected String mediaUrl = null;
	
	/**
	 * Replaced by each handler that succeeds. It is null until one has run, and createThumbNail
	 * then gets the resulting exception in its catch and calls back with null.
	 */
	protected SCBaseRichMessageSendObject richMessageObject;
	
	/**
	 * Handed to AwsUploadWorker with every upload; null unless set by the caller.
	 */
	protected Bitmap customUploadPreviewImage =  null;
	
	/**
	 * Set true by the image, video and audio handlers, and back to false when the main
	 * (non-thumbnail) upload reports Finished.
	 */
	protected boolean needsUpload = false;
	
	
	/**
	 * Takes the user id from the current profile; the second constructor lets the caller supply it
	 * instead.
	 */
	public SCRichMediaObject(int mediaType){
		this.mediaType = mediaType;
		this.userid = SCProfileHandler.instance().getProfileUserId();
	}

	public SCRichMediaObject(String userid, int mediaType){
		this.mediaType = mediaType;
		this.userid = userid;
	}
	
	
	public boolean needsUpload(){
		return needsUpload;
	}
	
	
	public int getMediaType(){
		return mediaType;
	}
	
	public String getUserid(){
		return userid;
	}
	
	public String getMediaKey(){
		return mediaKey;
	}
	
	public String getMediaUrl(){
		return mediaUrl;
	}
	
	public SCBaseRichMessageSendObject getRichMessageObject(){
		return richMessageObject;
	}
	
	public void setUserid(String userid){
		this.userid = userid;
	}
	
	
	/**
	 * Runs upload tasks, each added under the key "onUploadObject-" plus the send object's string
	 * form.
	 */
	private AsyncTaskHandler taskHandler = new AsyncTaskHandler();

	
	public Bitmap getCustomUploadPreviewImage() {
		return customUploadPreviewImage;
	}

	public void setCustomUploadPreviewImage(Bitmap customUploadPreviewImage) {
		this.customUploadPreviewImage = customUploadPreviewImage;
	}

	/**
	 * The tag passed in is the key reported by the upload worker, so thumbnail and main uploads
	 * can report separately.
	 */
	public static interface UploadProgress{
		public void uploadProgress(String tag, int progress);
	}
	
	/**
	 * On failure or a false result both strings are null; only success carries the stored key and
	 * URL.
	 */
	public static interface UploadCompletion{
		public void uploadCompleted(String mediaKey, String mediaUrl, boolean success);
	}
	

	public static interface ImageCallback{
		public void imageCallBack(Bitmap image);
	}
	
	/**
	 * Builds the thumbnail on a background thread, then scales it to w by h on the UI thread. Any
	 * exception while building, including a null richMessageObject, makes the callback receive
	 * null.
	 */
	public void createThumbNail(final Activity context, final int w, final int h, final ImageCallback callBack){
		new AsyncTask<Void, Void, Bitmap>(){

			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					return richMessageObject.createThumb(context, w, h);
				} catch (Exception e) {
					Ln.e("fc_tmp", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if(result != null){
					result = BitmapExtra.scaleBitmap(result, w, h);
				}
				if(callBack != null){
					callBack.imageCallBack(result);
				}
					
			}
			
			
		}.execute();
	}
	
	
	/**
	 * Returns true only when an upload task was started, which needs richMessageObject to be an
	 * SCMediaSendObject. For place or location objects it returns false and the completion
	 * callback never fires.
	 */
	public boolean onUploadObject(final Activity activity, final UploadProgress uploadProgress, final UploadCompletion completion){
		if(richMessageObject != null && richMessageObject instanceof SCMediaSendObject){
			taskHandler.add("onUploadObject-" + richMessageObject, new SimpleAsyncTask<Boolean>(activity, 0L, null){

				@Override
				protected Boolean doInBackground(Void... params) {
					// Blocks the background thread for the whole upload, because uploadMediaObject
					// runs the worker on the same thread.
					return uploadMediaObject((SCMediaSendObject)richMessageObject, uploadProgress);
				}

				@Override
				protected void onFailure() {
					Ln.w("fc_tmp", "onUploadObject.onFailure()"); 
					if(completion != null){
						completion.uploadCompleted(null, null, false);
					}
				}

				@Override
				protected void onSuccess(Boolean result) {
					Ln.w("fc_tmp", "onUploadObject.onSuccess()"); 
					if(completion != null){
						if(result){
							// These are the fields uploadMediaObject filled in before
							// doInBackground returned true.
							completion.uploadCompleted(mediaKey, mediaUrl, result);
						}else{
							completion.uploadCompleted(null, null, result);
						}
							
							
					}
				}
				
				
				
			}).execute();
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Calls run() directly, so the worker executes on the calling thread and fires its listener
	 * callbacks while this method waits. The returned value is true only if a Finished status
	 * arrived for a key without "://thumb-". Any other status leaves it false, and if several such
	 * keys finish, the last one's key and URL are kept.
	 */
	protected boolean uploadMediaObject(SCMediaSendObject obj, final UploadProgress uploadProgress){
		// The anonymous listener cannot assign a local variable, so the outcome is passed back
		// through this mutable holder.
		final Out<Boolean> result = new Out<Boolean>(false);
		new AwsUploadWorker(SCRichMessagingManager.instance(), new String[] {obj.userid}, obj.path, obj.bucket
				, customUploadPreviewImage, new IDownloadListener() {
			
			@Override
			public void onDownloadStatus(String key, String uri,
					SCDownloadState status, SCDownloadType type, Object... params) {
				Ln.d("fc_tmp", "SCTimelineController.onDownloadStatus() - key: %s, uri: %s, status: %s, type: %s, this: %s"
						, key, uri, status, type, this);
				switch(status){
				case Finished:
					// thumbnail uploads finish separately and do not count as the media upload
					if(!key.contains("://thumb-")){
						mediaKey = key;
						mediaUrl = uri;
						needsUpload = false;
						result.value = true;
					}
					break;
				}
				
			}
			
			@Override
			public void onDownloadProgress(String key, int progress, SCDownloadType type) {
				if(uploadProgress != null){
					uploadProgress.uploadProgress(key, progress);
				}
				
			}
		}).run();
		
		Ln.d("fc_tmp", "SCTimelineController.onUploaddMediaObject() - waiting for upload... - done. success: %b (%s)", result.value, obj.path);
		
		return result.value;
	}
	
	
	
	
	/**
	 * Returns false with no change to this object when the result is not RESULT_OK or the request
	 * code is not listed. Any exception thrown by a handler, such as a failed cast or a null
	 * intent, is caught here and also gives false.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
		boolean result = false;
		Ln.d("fc_tmp", "SCRichMediaObject.onActivityResult() - requestCode: %d: %d, data: %s", requestCode, resultCode, data);
		if(resultCode != Activity.RESULT_OK){
			return false;
		}
		try{
			switch(requestCode){
			case SCActivityRequestCodes.PICK_IMAGE:	result = handlePickImage(activity, data); break;
			case SCActivityRequestCodes.TAKE_PHOTO:	result = handleTakePhoto(activity, data); break;
			case SCActivityRequestCodes.PICK_VIDEO: 		result = handlePickVideo(activity, data); break;
			case SCActivityRequestCodes.TAKE_VIDEO: 		result = handleTakeVideo(activity, data); break;
			case SCActivityRequestCodes.TAKE_PHOTO_OR_VIDEO: result=handleTakePhotoOrVideo(activity, data); break;
			case SCActivityRequestCodes.PICK_PHOTO_OR_VIDEO: result=handlePickPhotoOrVideo(activity, data); break;
			case SCActivityRequestCodes.RECORD_AUDIO: 	result = handleRecordAudio(activity, data); break;
			case SCActivityRequestCodes.PICK_LOCATION: 	result = handleLocation(activity, data); break;
			case SCActivityRequestCodes.PICK_FRIEND: 		result = handleFriend(activity, data); break;
			case SCActivityRequestCodes.PICK_CONTACT: 	result = handleContact(activity, data); break;
			}
			Ln.e("fc_tmp","SCRichMediaObject.onActivityResult() - result: " + result); 
			return result;
		}catch(Exception e){
			Ln.e("fc_tmp","onActivityResult", e); 
			return false;
		}
	}
	
	/**
	 * Queries the picked contact URI with every column and copies each row's vCard to a local
	 * file. Each successful copy replaces the previous one, so the last row that copies becomes
	 * the send object. It returns false when the cursor is null or empty, or when every copy
	 * failed.
	 */
	protected boolean handleContact(Activity activity, Intent data){
		Ln.d("fc_tmp", "RichMediaResultHandler.handleContact() - %s", data.getData());
		
		final String[] projection = null;
		
		Uri contactData = data.getData();
		Cursor cursor = activity.managedQuery(contactData, projection, null, null, null);

	
		
		SCMediaSendObject obj = null;
		if(null != cursor && cursor.moveToFirst())
		{

			do{

			    String lookupKey = cursor.getString(cursor.getColumnIndex( ContactsContract.Contacts.LOOKUP_KEY));


			    // Builds the vCard URI by appending the contact's lookup key to the contacts vCard
			    // URI.
			    Uri vcardUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
			    try {
			    	
					File vcf = createVCardCopy(activity, vcardUri);
					Ln.d("fc_tmp", "RichMediaResultHandler.handleContact() - vcard copy: %s", vcf);
					if(vcf != null){
						obj = new SCMediaSendObject(userid, AwsBucket.Vcard, vcf.getAbsolutePath());
					}

			    } catch (Exception e) {
				e.printStackTrace();
			    }
				

			}while(cursor.moveToNext());

		}
		
		
		if(obj != null){
			this.richMessageObject = obj;
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Streams the vCard through the content resolver into a new file named with a random UUID and
	 * the vCard extension, under the file media path. Returns null if opening or copying throws,
	 * or if copyStream reports failure.
	 */
	private File createVCardCopy(Activity activity, Uri vcardUri){
		File vcf = null;
		try{
			FileInputStream fis = activity.getContentResolver().openAssetFileDescriptor(vcardUri, "r").createInputStream();
			String file = StringUtil2.randomUuid() + "." + AwsContentType.Vcard.getExtension();
			String path = MediaUtil.getMediaPath(SCDownloadType.File, file);
			
			vcf = new File(path);
			if(FileUtil2.copyStream(fis, vcf)){
				return vcf;
			}else{
				return null;
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Needs a data URI that MediaUtil can resolve to a local path. Without one it returns false
	 * and leaves richMessageObject and needsUpload as they were.
	 */
	protected boolean handleTakeVideo(Activity activity, Intent data){
		Ln.d("fc_tmp", "AcitvityResult : TAKE_VIDEO : %s", data.getDataString());
		Uri media = data.getData();
		boolean result = false;
		if(media == null)
			return result;
		

		String path = MediaUtil.getLocalVideoPath(activity, media);
		Ln.d("fc_tmp", "SCRichMediaObject.handleTakeVideo() - TAKE_VIDEO: %s / %s", media, path);
		
		if(path == null)
			return result;
		SCMediaSendObject obj = new SCMediaSendObject(userid, AwsBucket.Video, path);
		this.richMessageObject = obj;
		result = true;
		needsUpload = true;
		
		return result;
	}
	
	/**
	 * Always returns false, so a PICK_FRIEND result never produces a send object.
	 */
	protected boolean handleFriend(Activity activity, Intent data){
		return false;
	}
	
	/**
	 * Reads the controller event from the "fc_extra_data_controller_event" extra. A place becomes
	 * an SCGooglePlaceSendObject and a location becomes an SCLocationSendObject, each with
	 * mediaKey set to its rich-message string. needsUpload is not set, and mediaUrl stays unset,
	 * so storeMediaData will not save these.
	 */
	protected boolean handleLocation(Activity activity, Intent data){
		SCBaseRichMessageSendObject obj = null;
		// This local shadows the field until it is copied in at the end, so a failed branch leaves
		// the field untouched.
		String mediaKey = null;
		SCBaseControllerEvent event = data.getParcelableExtra("fc_extra_data_controller_event");

		if(null == event){
			Ln.d("fc_tmp", "* * * Waring: SCRichMediaObject.handleLocation() - event is null!");
			return false;
		}
		
		switch(event.getEventType()){
		case SharePlace: 
			Ln.d("fc_tmp", "SCRichMediaObject.handleLocation() - bundle %s", event.getData());
			Ln.d("fc_tmp", "SCRichMediaObject.handleLocation() - bundle size: %d", event.getData().size());
			
			for(String key : event.getData().keySet()){
				Ln.d("fc_tmp", "SCRichMediaObject.handleLocation() - SharePlace: %s / %s", key, event.getData().get(key));
			}
			// The cast relies on a SharePlace event being an SCSharePlaceEvent. If it is not, the
			// ClassCastException reaches onActivityResult, which returns false.
			SCSharePlaceEvent sp = (SCSharePlaceEvent)event;
			SimplePlace place = sp.getLocation();
			obj = new SCGooglePlaceSendObject(userid, place); 
			mediaKey = SCRichMessagingManager.toRichMessage(place);
			break;
		case ShareLocation:
			SCShareLocationEvent sc = (SCShareLocationEvent)event;
			Location location = sc.getLocation();
			Address address = sc.getAddress();
			obj  = new SCLocationSendObject(userid, location, address);
			mediaKey = SCRichMessagingManager.toRichMessage(location, address);
			break;
		default: return false;
		}
		
		this.richMessageObject = obj;
		this.mediaKey = mediaKey;
		return true;
	}
	
	/**
	 * Accepts only a ShareAudio event with a non-null file path. Anything else returns false
	 * without changing state.
	 */
	protected boolean handleRecordAudio(Activity activity, Intent data){
		SCBaseControllerEvent event = data.getParcelableExtra("fc_extra_data_controller_event");

		if(null != event && event.getEventType() == SCControllerEventType.ShareAudio){
			String audio = ((SCShareAudioEvent)event).getFile();
			Ln.d("fc_tmp", "SCRichMediaObject.handleRecordAudio() - RECORD_AUDIO: %s", audio);
			
			if(audio == null)
				return false;
			SCMediaSendObject obj = new SCMediaSendObject(userid, AwsBucket.Audio, audio);
			this.richMessageObject = obj;
			needsUpload = true;
		}else{
			Ln.d("fc_tmp", "* * * Waring: SCRichMediaObject.handleRecordAudio() - BadEvent: %s", event);
			return false;
		}
			
		return true;
	}
	
	/**
	 * Ignores the intent data. It expects the camera to have written the fixed temporary picture
	 * file, and renames that file to a random .jpg name. The renameFile result is not checked, so
	 * this returns true and points the send object at final_path.
	 */
	protected boolean handleTakePhoto(Activity activity, Intent data){
		boolean result = false;
		// A UUID such as 123e4567-e89b-... loses its dashes and becomes 123e4567e89b....jpg, a
		// 32-hex-character name.
		String file = UUID.randomUUID().toString().replace("-", "") + ".jpg";
		String intent_path = MediaUtil.getMediaPath(SCDownloadType.Image, ".c2call_tmp_picture.png", true);
		String final_path = MediaUtil.getMediaPath(SCDownloadType.Image, file, true);
		FileUtil2.renameFile(intent_path, final_path);
		Ln.d("fc_tmp", "SCRichMediaObject.handleTakePhoto: TAKE_PHOTO: %s", final_path);
		
		SCMediaSendObject obj = new SCMediaSendObject(userid, AwsBucket.Image, final_path);
		this.richMessageObject = obj;
		needsUpload = true;
		result = true;
		 
		
		return result;
	}
	
	
	/**
	 * Resolves the picked content URI to a local path. A FileNotFoundException from that lookup
	 * gives false and leaves the state unchanged.
	 */
	protected boolean handlePickImage(Activity activity, Intent data){
	
		try{
			String path = MediaUtil.getLocalImagePath(activity, data.getData());
			SCMediaSendObject obj = new SCMediaSendObject(userid, AwsBucket.Image, path);
			this.richMessageObject = obj;
			needsUpload = true;
			return true;
			
		}catch(FileNotFoundException e){
			Ln.e("fc_tmp", e);
			return false;
		}
		
	}
	protected boolean handlePickVideo(Activity activity, Intent data){
		try{
			// Resolves the video URI through the same helper as images, then stores it in the
			// Video bucket.
			String path = MediaUtil.getLocalImagePath(activity, data.getData());
			SCMediaSendObject obj = new SCMediaSendObject(userid, AwsBucket.Video, path);
			
			this.richMessageObject = obj;
			needsUpload = true;

			return true;
			
		}catch(FileNotFoundException e){
			Ln.e("fc_tmp", e);
			return false;
		}		
	}
	protected boolean handleTakePhotoOrVideo(Activity activity, Intent data){
		Uri media = data.getData();
		boolean result = false;
		if(media == null)
			return result;
		Ln.e("fc_tmp",  "SCRichMediaObject.handleTakePhotoOrVideo: " + data.getType()); 
		boolean isImage = media.toString().contains("images");
		if(isImage){
			result = handleTakePhoto(activity, data);
		}else{	
			result = handleTakeVideo(activity, data);
		}
		return result;
	}

	/**
	 * Uses the same "images" test as the capture variant, but also sets mediaType before
	 * delegating, so getMediaType matches what was picked.
	 */
	protected boolean handlePickPhotoOrVideo(Activity activity, Intent data){
		Uri media = data.getData();
		boolean result = false;
		if(media == null)
			return result;
		Ln.e("fc_tmp",  "SCRichMediaObject.handleTakePhotoOrVideo: " + data.getType()); 
		boolean isImage = media.toString().contains("images");
		if(isImage){
			Ln.e("fc_tmp",  "SCRichMediaObject.handleTakePhotoOrVideo: MediaType IMAGE "); 
			this.mediaType = TYPE_IMAGE;
			result = handlePickImage(activity, data);
		}else{	
			Ln.e("fc_tmp",  "SCRichMediaObject.handleTakePhotoOrVideo: MediaType VIDEO"); 
			this.mediaType = TYPE_VIDEO;
			result = handlePickVideo(activity, data);
		}
		return result;
	}

	

	/**
	 * Needs timelineKey, mediaKey and mediaUrl all non-null, which in practice means a successful
	 * upload. createOrUpdate lets a repeat call for the same timeline key update the stored row,
	 * and any exception from the data store gives false.
	 */
	public boolean storeMediaData(String timelineKey){
		boolean result = false;
		try{
			if(timelineKey == null || mediaKey == null 
					|| mediaUrl == null){
				return result;
			}
			
			SCMediaData data = new SCMediaData(timelineKey);
			data.setMediaKey(mediaKey);
			data.setLocation(mediaUrl);
			SCMediaData.dao().createOrUpdate(data);
			
			result = true;
		}catch(Exception e){
			Ln.e("fc_tmp",e);
			return result;
		}
		
		return result;
	}
	
	/**
	 * Copies the dimensions reported by the media send object. It returns null before any result
	 * is handled, for place or location objects, or when the send object has no size.
	 */
	public MediaSize getMediaSize(){
		MediaSize result = null;
		
		SCBaseRichMessageSendObject obj = getRichMessageObject();
		if(obj != null){
			if(obj instanceof SCMediaSendObject){
				SCMediaSendObject sObj =(SCMediaSendObject)obj;
				SCMediaSendObject.MediaSize size = sObj.getMediaSize();
				if(size != null){
					result = new MediaSize(size.w, size.h);
					
				}
			}
		}
		
		
		return result;
	}
	
	
	/**
	 * A non-static inner class, so each instance holds its enclosing SCRichMediaObject. toString
	 * gives for example "640x480".
	 */
	public class MediaSize{
		public int w;
		public int h;
		
		public MediaSize(int w, int h){
			this.w = w;
			this.h = h;
		}
		
		@Override
		public String toString() {
			return w + "x" + h;
		}
	}
	
}
