/*
 * Video variant of the rich media object that starts the gallery picker or the in-app capture
 * screen. It uses the PICK_VIDEO and TAKE_VIDEO request codes, which the inherited
 * onActivityResult passes to handlePickVideo and handleTakeVideo.
 */
package com.belmevia.sdk.pub.richmessage;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.activities.SCVideoCapture;
import com.belmevia.sdk.pub.activities.common.SCActivityRequestCodes;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.util.MediaUtil;

import java.util.UUID;

public class SCRichMediaVideoObject extends SCRichMediaObject {

	
	public SCRichMediaVideoObject(){
		super(TYPE_VIDEO);	
	}
	
	public SCRichMediaVideoObject(String userid){
		super(userid, TYPE_VIDEO);	
	}
	
	public void pickVideo(Activity activity){
		activity.startActivityForResult(pickVideo(), SCActivityRequestCodes.PICK_VIDEO);
	}
	public void pickVideo(Fragment fragment){
		fragment.startActivityForResult(pickVideo(), SCActivityRequestCodes.PICK_VIDEO);
	}

	/**
	 * Passes a random .mp4 path in the video media directory to SCVideoCapture. handleTakeVideo
	 * later reads the result's data URI, not this extra.
	 */
	protected Intent takeInternalVideo(final Activity activity){
		String file = UUID.randomUUID().toString().replace("-", "") + ".mp4";
		String path = MediaUtil.getMediaPath(SCDownloadType.Video, file, true);
		
		Intent intent = new Intent(activity, SCVideoCapture.class);
		intent.putExtra("com.belmevia.sdk.VideoCapture.filename", path);
		
		return intent;
	}
	
	
	public void takeVideo(Activity activity){
		Intent i = takeInternalVideo(activity);
		activity.startActivityForResult(i, SCActivityRequestCodes.TAKE_VIDEO);
	}

	/**
	 * The fragment must be attached, so that getActivity() returns the activity used to build the
	 * capture intent.
	 */
	public void takeVideo(Fragment fragment){
		Intent i = takeInternalVideo(fragment.getActivity());
		fragment.startActivityForResult(i, SCActivityRequestCodes.TAKE_VIDEO);
	}
		
	protected Intent pickVideo(){
		Intent i=new Intent(Intent.ACTION_PICK);
		i.setType("video/*");
		return i;
	}
	
	/**
	 * Builds a system camera intent that targets a random .3gp file path in the video media
	 * directory.
	 */
	protected Intent takeVideoOld(){
		String file = UUID.randomUUID().toString().replace("-", "") + ".3gp";
		String path = MediaUtil.getMediaPath(SCDownloadType.Video, file, true);
		
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,path);
		
		return intent;
	}

	
}
