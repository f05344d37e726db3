package com.belmevia.sdk.pub.richmessage;

import com.belmevia.sdk.service.mediator.AwsUploadWorker;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;

/**
 * Upload to the UserImage bucket with no recipients and no listener.
 */
public class SCUserImageUploadRunnable extends AwsUploadWorker {
	public SCUserImageUploadRunnable(SCRichMessagingManager manager, String filePath) {
		super(manager, null, filePath, AwsBucket.UserImage, null);
	}

}
