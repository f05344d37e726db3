package com.belmevia.sdk.lib.util.device;

import android.content.Context;
import android.content.Intent;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.pub.util.SCFileProviderExtra;

import java.io.File;

/** Hands text or a message's media to other apps through the system chooser. */
public class ShareUtils {

	public static void shareText(Context context, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Shares the media file of a rich message; false when the file is not on the device. */
	public static boolean shareRichMessage(Context context, SCBoardEventData data) {
		String path = MediaUtil.getMediaPathForKey(data.getManager().getRichMediaKey(), false);
		if (path == null || !new File(path).exists()) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_SEND).setType("*/*")
				.putExtra(Intent.EXTRA_STREAM, SCFileProviderExtra.getProviderFileUri(context, new File(path)));
		context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return true;
	}
}
