/*
 * Takes download status events for the user picture and writes the reported URL into the current
 * profile. A finished thumbnail URL goes into the small image. Any other finished download goes
 * into the large image, and then the profile is saved through the service mediator. Failed
 * downloads and progress events change nothing. Exceptions from profile access in the two update
 * helpers are caught and printed, not passed to the caller.
 */
package com.belmevia.sdk.pub.gui.login.controller;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.richmessage.IDownloadListener;
import com.belmevia.sdk.pub.richmessage.SCDownloadState;

public class UploadUserPictureListener implements IDownloadListener{

	/**
	 * Returns true only when a profile existed and its large image was set; a null profile or an
	 * exception gives false, so no save follows.
	 */
	private boolean updateImage(String fullImage){
		Ln.d("fc_tmp", "UploadUserPictureListener.updateImage() - %s", fullImage);
		try{
			SCProfile profile = SCProfileHandler.instance().getProfile();
			if(profile != null){
				profile.setLargeImage(fullImage);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void updateThumb(String smallImage){
		Ln.d("fc_tmp", "UploadUserPictureListener.updateThumb() - %s", smallImage);
		try {
			SCProfile profile = SCProfileHandler.instance().getProfile();
			if(profile != null){
				profile.setSmallImage(smallImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDownloadProgress(String url, int progress, SCDownloadType type) {
	}	

	@Override
	public void onDownloadStatus(String url, String path, SCDownloadState status, SCDownloadType type, Object... params) {
		// The url, not the local path, is what gets stored in the profile for both image sizes.
		Ln.d("fc_tmp", "UploadUserPictureListener.onDownloadStatus() - %s / %s", status, type);
		// A finished thumbnail only updates the local small image and returns, so it reaches the
		// service only with a later save.
		if(type == SCDownloadType.Thumb && status == SCDownloadState.Finished){
			updateThumb(url);
			return;
		}
		
		// An Error status leaves success false, so no save happens for it.
		if(status == SCDownloadState.Finished || status == SCDownloadState.Error){
			boolean success = false;
			if(status == SCDownloadState.Finished){
				success = updateImage(url);
			}

			if(success){
				onSaveProfile();
			}
		}
	}

	/**
	 * Pushes the current profile to the service; only when the update reports success is the
	 * profile retrieved again to refresh the local copy. Returns the update result.
	 */
	public boolean onSaveProfile(){
		Ln.d("fc_tmp", "UploadUserPictureListener.onSaveProfile()");
		SCProfile profile = SCProfileHandler.instance().getProfile();
		boolean  res = C2CallServiceMediator.getInstance().updateUserProfile(profile);
		Ln.d("fc_tmp", "UploadUserPictureListener.onSaveProfile() - %b / %s", res, profile.toXml());
		if(res){
			C2CallServiceMediator.getInstance().retrieveProfile();
		}
		return res;
	}
}
