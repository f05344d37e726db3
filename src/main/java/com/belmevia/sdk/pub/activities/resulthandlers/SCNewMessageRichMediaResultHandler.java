/*
 * Turns each rich media selection (audio, image, video, vCard, friends, location or place) into a
 * matching send object for the given user and hands it to the caller's finish listener. Media
 * files go into an SCMediaSendObject tagged with the AwsBucket for their kind. Friends, locations
 * and places each have their own send object type. Every handler returns without doing anything
 * when the callback is null.
 */
package com.belmevia.sdk.pub.activities.resulthandlers;

import android.app.Activity;
import android.location.Address;
import android.location.Location;

import androidx.fragment.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.richmessage.SCFriendSendObject;
import com.belmevia.sdk.pub.richmessage.SCGooglePlaceSendObject;
import com.belmevia.sdk.pub.richmessage.SCLocationSendObject;
import com.belmevia.sdk.pub.richmessage.SCMediaSendObject;
import com.belmevia.sdk.pub.richmessage.places.SimplePlace;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;

public class SCNewMessageRichMediaResultHandler extends SCRichMediaResultHandler {
	
	/**
	 * Single shared instance, created when the class loads; instance() always returns it.
	 */
	private static SCNewMessageRichMediaResultHandler __instance = new SCNewMessageRichMediaResultHandler();
	
	public static SCNewMessageRichMediaResultHandler instance(){
		return __instance;
	}
	

	@Override
	protected void onActionAudio(Activity fromActivity, Fragment fromFragment, OnFinishListener callback,  String userId, String filePaths, String Link) {
		if (callback == null) {
			return;
		}
			// The filePaths string is passed on unchanged; only the bucket differs between audio,
			// image, video and vCard.
			SCMediaSendObject go = new SCMediaSendObject(userId, AwsBucket.Audio, filePaths);			
			callback.onRichMediaSelectionFinished(go);

			
	}

	@Override
	protected void onActionFriend(Activity fromActivity, Fragment fromFragment, OnFinishListener callback, String userId, final String[] friends, String extraData) {
		// The friends array is wrapped in an Object array, so it fills the single %s slot as one
		// argument.
		Ln.d("fc_tmp", "NewMessageRichMediaResultHandler.onActionFriend() - Friend (%s)", new Object[]{friends});
		if (callback == null) {
			return;
		}
		
		SCFriendSendObject go = new SCFriendSendObject(userId, friends);			
		callback.onRichMediaSelectionFinished(go);
	}



	@Override
	protected void onActionImage(Activity fromActivity, Fragment fromFragment, OnFinishListener callback, String userId, String filePaths, String Link) {
		Ln.d("fc_tmp", "NewMessageRichMediaResultHandler.onActionImage() - userid: %s, path: %s", userId, filePaths);
		if (callback == null) {
			return;
		}
			SCMediaSendObject go = new SCMediaSendObject(userId, AwsBucket.Image, filePaths);			
			callback.onRichMediaSelectionFinished(go);


	}


	@Override
	protected void onActionLocation(Activity fromActivity, Fragment fromFragment, OnFinishListener callback, String userId, Location loc, Address address, String extraData) {
		if (callback == null) {
			return;
		}
		
		// The raw location fix and its address are kept together in one send object.
		SCLocationSendObject go = new SCLocationSendObject(userId, loc, address);
		callback.onRichMediaSelectionFinished(go);		
	}

	@Override
	protected void onActionPlace(Activity fromActivity, Fragment fromFragment, OnFinishListener callback, String userId, SimplePlace place, String Link) {
		if (callback == null) {
			return;
		}		
		// A SimplePlace is sent as its own object type rather than as a location.
		SCGooglePlaceSendObject go = new SCGooglePlaceSendObject(userId, place);			
		callback.onRichMediaSelectionFinished(go);	


	}

	@Override
	protected void onActionVCard(Activity fromActivity, Fragment fromFragment, OnFinishListener callback,  String userId, String filePaths, String Link) {
		if (callback == null) {
			return;
		}
			
		// vCards are sent as media files, using the Vcard bucket.
		SCMediaSendObject go = new SCMediaSendObject(userId, AwsBucket.Vcard, filePaths);			
		callback.onRichMediaSelectionFinished(go);		
	}
	
	@Override
	protected void onActionVideo(Activity fromActivity, Fragment fromFragment,	OnFinishListener callback, String userId, String filePaths, String Link) {
		if (callback == null) {
			return;
		}
		SCMediaSendObject go = new SCMediaSendObject(userId, AwsBucket.Video, filePaths);			
		callback.onRichMediaSelectionFinished(go);
	}	
}
