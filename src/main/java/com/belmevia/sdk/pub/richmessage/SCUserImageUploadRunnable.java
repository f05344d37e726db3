package com.belmevia.sdk.pub.richmessage;

import com.amazonaws.services.s3.model.PutObjectRequest;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.service.mediator.AwsUploadWorker;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;

/**
 * Upload to the UserImage bucket with no recipients and no listener.
 */
public class SCUserImageUploadRunnable extends AwsUploadWorker {
	public SCUserImageUploadRunnable(SCRichMessagingManager manager, String filePath) {
		super(manager, null, filePath, AwsBucket.UserImage, null);
	}

	/**
	 * The uploaded key becomes the profile's large image, also when the profile screen was left
	 * before the upload finished.
	 */
	@Override
	protected void onFinishedUpload(PutObjectRequest request, String key) {
		SCProfile profile = SCCoreFacade.instance().getProfile();
		if(profile != null) {
			profile.setLargeImage(key);
			SCCoreFacade.instance().updateProfile(profile);
		}
	}
}
