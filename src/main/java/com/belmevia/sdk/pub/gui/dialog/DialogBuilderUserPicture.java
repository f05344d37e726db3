/*
 * Builds a two-row dialog for choosing a user picture: take a new photo with the camera, or pick
 * an existing image. Each row's runnable starts an activity for result with a request code from
 * SCActivityRequestCodes (TAKE_PHOTO or PICK_IMAGE), so the outcome reaches whichever result
 * handler checks those codes. Before launching the camera, the photo row stores the target file
 * path in GlobalDepot under KEY_LAST_PHOTO, where the result handler can read it back.
 */
package com.belmevia.sdk.pub.gui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.activities.common.SCActivityRequestCodes;
import com.belmevia.sdk.pub.core.GlobalDepot;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.util.MediaUtil;

import java.io.File;

public class DialogBuilderUserPicture {
	public static class CamRunnable extends BaseItemRunnable<IController<?>> {
		public CamRunnable(IController<?> controller) {
			super(controller);
		}

		@Override
		public void run() {
			String imagePath = "";
			try {
				// The file name is fixed, so every capture is aimed at the same path rather than a
				// new file each time.
				imagePath = MediaUtil.getMediaPath(SCDownloadType.Image, ".c2call_tmp_picture.png", true);
				Ln.d("fc_tmp", "handleTakePhoto() - %s", imagePath);

				// The path is stored before the camera starts because the result comes back later
				// in another callback, which has no other access to this local value.
				GlobalDepot.put(GlobalDepot.KEY_LAST_PHOTO, imagePath);
				File file = new File(imagePath);

				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				// EXTRA_OUTPUT asks the camera app to write the full-size image to this file Uri.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)); 
				startActivityForResult(intent, SCActivityRequestCodes.TAKE_PHOTO);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static class ExistingRunnable extends
			BaseItemRunnable<IController<?>> {
		public ExistingRunnable(IController<?> controller) {
			super(controller);
		}

		@Override
		public void run() {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, SCActivityRequestCodes.PICK_IMAGE);

		}

	}

	public static SCChoiceDialog build(IController<?> controller) {
		SCChoiceDialog.Builder builder = new SCChoiceDialog.Builder(controller.getContext());

		builder.addItem(R.string.sc_dlg_user_picture_take_photo_title,
				R.string.sc_dlg_user_picture_take_photo_summary,
				R.drawable.ic_photo_camera_blue_24dp, new CamRunnable(controller));

		builder.addItem(R.string.sc_dlg_user_picture_choose_photo_title,
				R.string.sc_dlg_user_picture_choose_photo_summary,
				R.drawable.ic_photo_blue_24dp, new ExistingRunnable(controller));

		return builder.build();
	}
}
