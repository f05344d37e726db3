/*
 * Routes activity results from rich-media pickers (contact, friend, camera photo, gallery image,
 * video capture or pick, audio recording, location) to subclass hooks. The public onActivityResult
 * switches on the request code and calls one private handler per case. Each handler returns early
 * unless the result code is RESULT_OK. It then turns the returned Intent, or a temp file, into a
 * path, location, place or message array, logs an analytics event, and passes the payload with the
 * caller's userId and key to the matching abstract onAction method. Friend results are converted
 * on a worker thread, so onActionFriend runs off the calling thread.
 */
package com.belmevia.sdk.pub.activities.resulthandlers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.fragment.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.FileUtil2;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.activities.common.SCActivityRequestCodes;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.core.events.SCControllerEventType;
import com.belmevia.sdk.pub.gui.core.events.SCShareAudioEvent;
import com.belmevia.sdk.pub.gui.core.events.SCShareLocationEvent;
import com.belmevia.sdk.pub.gui.core.events.SCSharePlaceEvent;
import com.belmevia.sdk.pub.richmessage.SCBaseRichMessageSendObject;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.richmessage.places.SimplePlace;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.thirdparty.amazon.AwsContentType;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.UUID;

public abstract class SCRichMediaResultHandler extends SCBaseResultHandler {

	/**
	 * Overload that passes a null key; the key is only ever forwarded unchanged to the onAction
	 * hooks.
	 */
	public synchronized void onActivityResult(Activity activity, Fragment fragment, int requestCode, int resultCode, Intent data, String userId, OnFinishListener onFinishListener) {
		onActivityResult(activity, fragment, requestCode, resultCode, data, userId, null, onFinishListener);
	}
	
	/**
	 * Request codes not listed here do nothing. Any exception from a handler is caught and printed
	 * here, so callers never see a failure; examples are a FileNotFoundException from a path
	 * lookup or a ClassCastException on a mismatched event. synchronized serializes dispatch on
	 * this instance, but the friend worker thread keeps running after the lock is released.
	 */
	public synchronized void onActivityResult(Activity activity, Fragment fragment, int requestCode, int resultCode, final Intent data, String userId, String key, final OnFinishListener onFinishListener) {
		Ln.d("fc_tmp", "RichMediaResultHandler.onActivityResult() - %d / %d", requestCode, resultCode);
		try {
			switch(requestCode) {
			case SCActivityRequestCodes.PICK_CONTACT:
				handleContact(activity, fragment, onFinishListener, userId, resultCode, data, key);
				break;
			case SCActivityRequestCodes.PICK_FRIEND:
				handleFriend(activity, fragment, onFinishListener, userId, resultCode, data, key);
				break;
			case SCActivityRequestCodes.TAKE_PHOTO:
				handleTakePhoto(activity, fragment, onFinishListener, userId, resultCode, data, key);
				break;
			case SCActivityRequestCodes.PICK_IMAGE:
				handlePickImage(activity, fragment, onFinishListener, userId, resultCode, data, key);
				break;
			case SCActivityRequestCodes.TAKE_VIDEO:
				handleTakeVideo(activity, fragment, onFinishListener, userId, resultCode, data, key);
				break;
			case SCActivityRequestCodes.PICK_VIDEO:
				handlePickVideo(activity, fragment, onFinishListener, userId, resultCode, data, key);
				break;
			case SCActivityRequestCodes.RECORD_AUDIO:
				handleRecordAudio(activity, fragment, onFinishListener, userId, resultCode, data, key);
				break;
			case SCActivityRequestCodes.PICK_LOCATION:
				handleLocation(activity, fragment, onFinishListener, userId, resultCode, data, key);
				break;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * vCardPath points to a local copy made by createVCardCopy; this hook is called once for each
	 * contact row whose copy succeeded.
	 */
	protected abstract void onActionVCard(Activity activity, Fragment fragment, OnFinishListener onFinishListener, String userId, String vCardPath, String key);
	
	protected abstract void onActionPlace(Activity activity, Fragment fragment, OnFinishListener onFinishListener, String userId, SimplePlace place, String key);

	protected abstract void onActionLocation(Activity activity, Fragment fragment, OnFinishListener onFinishListener, String userId, Location location, Address address, String key);

	protected abstract void onActionAudio(Activity activity, Fragment fragment, OnFinishListener onFinishListener, String userId, String audioPath, String key);

	protected abstract void onActionVideo(Activity activity, Fragment fragment, OnFinishListener onFinishListener, String userId, String videoPath, String key);

	protected abstract void onActionImage(Activity activity, Fragment fragment, OnFinishListener onFinishListener, String userId, String imagePath, String key);

	/**
	 * messages holds one rich-message string per selected friend id, in selection order. This hook
	 * is invoked from a worker thread, not from the thread that delivered the activity result.
	 */
	protected abstract void onActionFriend(Activity activity, Fragment fragment, OnFinishListener onFinishListener, String userId, String[] messages, String key);
	
	
	private void handleFriend(Activity activity, Fragment fragment, OnFinishListener onFinishListener, final String userid, int resultCode, final Intent data, final String key){
		Ln.d("fc_tmp", "RichMediaResultHandler.sendFriend() - resultCode: %d", resultCode);
		// A cancelled or failed pick produces no callback at all.
		if(resultCode != Activity.RESULT_OK) return;

		// A missing extra ends handling without calling the hook. An empty array still proceeds
		// and yields an empty messages array.
		final String[] friendIds = data.getStringArrayExtra("fc_result_selection");		
		if(friendIds == null){
			Ln.d("fc_tmp", "RichMediaResultHandler.sendFriend() - no friendIds found in intent");
			return;
		}
		
		Ln.d("fc_tmp", "RichMediaResultHandler.sendFriend() - result size: %d", friendIds.length);
			
		// The hook runs on this new thread, so a subclass that updates views has to switch back to
		// the main thread itself.
		Thread t = new Thread() {
			@Override
			public void run() {
				final String[] richMessages = new String[friendIds.length]; 
				
				for (int i = 0; i < friendIds.length; i++) {
					// For example, selected ids a and b give toRichMessage(userid, a) at index 0
					// and toRichMessage(userid, b) at index 1.
					String rich = SCRichMessagingManager.toRichMessage(userid, friendIds[i]);
					richMessages[i] = rich;
				}

				Flurry.onEvent(FlurryEventType.RichMediaSendFriend);
				onActionFriend(activity, fragment, onFinishListener, userid, richMessages, key);
			}
		};
		t.start();
	}
	
	/**
	 * The captured photo is taken from a fixed temp file in the image media folder, not from the
	 * Intent. The camera therefore has to have written to that same name, and data is not read
	 * here.
	 */
	private void handleTakePhoto(Activity activity, Fragment fragment, OnFinishListener onFinishListener, String userId, int resultCode, Intent data, String key) {
		if(resultCode != Activity.RESULT_OK) return;
		
		String tmp = ".c2call_tmp_picture.png";
		// Removing the four dashes from a UUID leaves 32 hex characters, so each capture gets its
		// own file and the temp name is free for the next shot.
		String fname = UUID.randomUUID().toString().replace("-", "")+".jpg";
		
		String src = MediaUtil.getMediaPath(SCDownloadType.Image, tmp, true);
		String dst = MediaUtil.getMediaPath(SCDownloadType.Image, fname, true);
		
		// The return value of renameFile is not inspected, and onActionImage receives dst in every
		// case.
		FileUtil2.renameFile(src, dst);
				 		
		Ln.d("fc_tmp","ActivityResult: TAKE_PHOTO: %s", dst);
		Flurry.onEvent(FlurryEventType.RichMediaSendPhoto);
			
		onActionImage(activity ,fragment, onFinishListener, userId, dst, key);
	}
	
	private void handlePickImage(Activity activity, Fragment fragment, OnFinishListener onFinishListener, String userId, int resultCode, Intent data, String key) throws FileNotFoundException {
		if(resultCode != Activity.RESULT_OK) return;
		
		// The gallery returns a content Uri, which MediaUtil resolves to a local file path. A
		// FileNotFoundException from this lookup is caught in onActivityResult.
		String imagePath = MediaUtil.getLocalImagePath(getContext(activity, fragment), data.getData());
		Flurry.onEvent(FlurryEventType.RichMediaSendPhoto);
			
		onActionImage(activity ,fragment, onFinishListener, userId, imagePath, key);
	}
	
	
	/**
	 * Unlike photos, the captured video is located through the result Intent's data Uri. A null
	 * Uri ends handling silently.
	 */
	private void handleTakeVideo(Activity activity, Fragment fragment, OnFinishListener onFinishListener, String userId, int resultCode, Intent data, String key){
		if(resultCode == Activity.RESULT_OK){
			Ln.d("fc_tmp", "AcitvityResult : TAKE_VIDEO : %s", data.getDataString());
			Uri videoUri = data.getData();
			if(videoUri == null) return;
			
			String videoPath = MediaUtil.getLocalVideoPath(getContext(activity, fragment), videoUri);
			
			
			Ln.d("fc_tmp", "RichMediaResultHandler.onActivityResult() - TAKE_VIDEO: %s / %s", videoUri, videoPath);
			Flurry.onEvent(FlurryEventType.RichMediaSendVideo);
			
			onActionVideo(activity, fragment, onFinishListener, userId, videoPath, key);
		}
	}
	


	private void handlePickVideo(Activity activity, Fragment fragment, OnFinishListener onFinishListener, String userId, int resultCode, Intent data, String key) throws FileNotFoundException {
		if(resultCode != Activity.RESULT_OK) return;
		
    	// Picked videos are resolved with the same local-path lookup that is used for picked
    	// images.
    	String videoPath = MediaUtil.getLocalImagePath(getContext(activity, fragment), data.getData());
    	Flurry.onEvent(FlurryEventType.RichMediaSendVideo);
		
		onActionVideo(activity, fragment, onFinishListener, userId, videoPath, key);
	}
	
	/**
	 * The recorder reports its result as a parcelable controller event. Only a ShareAudio event is
	 * accepted; a missing extra or any other type is logged and dropped.
	 */
	private void handleRecordAudio(Activity activity, Fragment fragment, OnFinishListener onFinishListener, String userId, int resultCode, Intent data, String key){
		if(resultCode != Activity.RESULT_OK) return;
        SCBaseControllerEvent event = data.getParcelableExtra("fc_extra_data_controller_event");
        if(event == null || event.getEventType() != SCControllerEventType.ShareAudio){
        	Ln.d("fc_tmp", "* * * Waring: RichMediaResultHandler.handleRecordAudio() - BadEvent: %s", event);
        	return;
        }
        // This cast is valid because of the event type check above.
        SCShareAudioEvent e = (SCShareAudioEvent)event;

        String path = e.getFile();
        Ln.d("fc_tmp", "RichMediaResultHandler.onActivityResult() - RECORD_AUDIO: %s", path);
        Flurry.onEvent(FlurryEventType.RichMediaSendVoiceMail);
        onActionAudio(activity ,fragment, onFinishListener, userId, path, key);
	}
	
	/**
	 * The picker's event type chooses the hook: a raw location with its address, or a named place.
	 */
	private void handleLocation(Activity activity, Fragment fragment, OnFinishListener onFinishListener, String userId, int resultCode, Intent data, String key){
		if(resultCode != Activity.RESULT_OK) return;
        SCBaseControllerEvent event = data.getParcelableExtra("fc_extra_data_controller_event");
        if(event == null){
        	Ln.d("fc_tmp", "* * * Waring: RichMediaResultHandler.handleLocation() - event is null!");
        	return;
        }
        
        switch(event.getEventType()){
        case ShareLocation:
        	SCShareLocationEvent locationEvent = (SCShareLocationEvent)event;
            onActionLocation(activity, fragment, onFinishListener, userId, locationEvent.getLocation(), locationEvent.getAddress(), key);
        	break;			
        case SharePlace:
        	// These lines log every key and value of the event's data bundle. They call getData()
        	// without a null check, so a SharePlace event must carry a bundle.
        	Ln.d("fc_tmp", "RichMediaResultHandler.handleLocation() - bundle %s", event.getData());
        	Ln.d("fc_tmp", "RichMediaResultHandler.handleLocation() - bundle size: %d", event.getData().size());
        	for(String bundleKey : event.getData().keySet()){
        		Ln.d("fc_tmp", "RichMediaResultHandler.handleLocation() - SharePlace: %s / %s", bundleKey, event.getData().get(bundleKey));
        	}        	
        	SCSharePlaceEvent placeEvent = (SCSharePlaceEvent)event;
            onActionPlace(activity, fragment, onFinishListener, userId, placeEvent.getLocation(), key);
        	break;
        }
                
		// This analytics event is logged for every non-null event, including types that matched
		// neither case.
		Flurry.onEvent(FlurryEventType.RichMediaSendLocation);
	}
	
	/**
	 * Copies the vCard content behind contactUri into a new, uniquely named file in the file media
	 * folder and returns it. Returns null when opening or copying fails.
	 */
	private File createVCardCopy(Activity activity, Uri contactUri){
		File result = null;
		
        AssetFileDescriptor fd;
        try {
           fd = activity.getContentResolver().openAssetFileDescriptor(contactUri, "r");
           FileInputStream fis = fd.createInputStream();

           String fname = StringUtil2.randomUuid()+"."+AwsContentType.Vcard.getExtension();        
           String localvc = MediaUtil.getMediaPath(SCDownloadType.File, fname);
           result = new File(localvc);
           // copyStream signals failure by returning false; the File object is then dropped and
           // null is returned.
           if(!FileUtil2.copyStream(fis, result)){
        	   result = null;
           }        
           
        } catch (Exception e) {
           e.printStackTrace();
           result = null;
        }   		
		
		return result;
	}
	
	/**
	 * Queries the picked contact Uri and builds a vCard Uri from each row's lookup key. It copies
	 * each vCard locally and calls onActionVCard once per successful copy. An exception on one row
	 * is printed, and the loop continues with the next row.
	 */
	private void handleContact(Activity activity, Fragment fragment, OnFinishListener onFinishListener, String userId, int resultCode, Intent data, String key) {
		if(resultCode != Activity.RESULT_OK) return;
		Ln.d("fc_tmp", "RichMediaResultHandler.handleContact() - %s", data.getData());
	    // managedQuery ties the cursor to the activity's lifecycle, so the cursor is not closed in
	    // this method.
	    Cursor cursor = SCBaseResultHandler.getContext(activity, fragment).managedQuery(data.getData(), null, null, null, null);
	    if (cursor != null && cursor.moveToFirst()) {
	        do {
	                String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
	                // CONTENT_VCARD_URI with a lookup key appended addresses that contact's vCard
	                // export.
	                Uri vcardUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
	                try {
	                	// work on a local copy of the contact's vcard
	                	Activity context = SCBaseResultHandler.getContext(activity, fragment);
	                	File vCardCopy = createVCardCopy(context, vcardUri);
	                	Ln.d("fc_tmp", "RichMediaResultHandler.handleContact() - vcard copy: %s", vCardCopy);
	                	
	                	if(vCardCopy != null){
							Flurry.onEvent(FlurryEventType.RichMediaSendContact);
							onActionVCard(activity, fragment, onFinishListener, userId, vCardCopy.getAbsolutePath(), key);
	                	}
	                    
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            } while (cursor.moveToNext());
	        } 
	} 

	
	
	
	/**
	 * Callback that subclasses can use to report the message object built from a selection; this
	 * class only passes it through.
	 */
	public interface OnFinishListener {
		public void onRichMediaSelectionFinished(SCBaseRichMessageSendObject baseMsg);
	}
}
