/*
 * Builds a two-row dialog for attaching a video: pick an existing video (listed first) or record a
 * new one. Each row's runnable starts an activity for result, with PICK_VIDEO or TAKE_VIDEO from
 * SCActivityRequestCodes, so the chosen or recorded video comes back through the caller's result
 * handling. build accepts a recipient value and hands it only to the recording row's constructor.
 */
package com.belmevia.sdk.pub.gui.dialog;

import android.content.Intent;
import android.provider.MediaStore;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.activities.common.SCActivityRequestCodes;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.util.MediaUtil;

import java.util.UUID;

public class DialogBuilderVideo {
	public static class CamRunnable extends BaseItemRunnable<IController<?>> {

		private final String _filename;
		public CamRunnable(IController<?> controller, String filename) {
			super(controller);
			_filename = filename;
		}

		@Override
		public void run() {
			try {
      	// A random UUID with its dashes removed gives 32 hex characters plus ".3gp", so each
      	// recording gets a distinct temporary file name instead of reusing one.
      	final String videoTempFilename = UUID.randomUUID().toString().replace("-", "") + ".3gp";
				final String videoPath = MediaUtil.getMediaPath(SCDownloadType.Video, videoTempFilename, true);
				
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, videoPath);
				startActivityForResult(intent, SCActivityRequestCodes.TAKE_VIDEO);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public static class ExistingRunnable extends BaseItemRunnable<IController<?>> {
		public ExistingRunnable(IController<?> controller) {
			super(controller);
		}

		@Override
		public void run() {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("video/*");
			startActivityForResult(intent, SCActivityRequestCodes.PICK_VIDEO);
		}

	}

	/**
	 * to is stored by CamRunnable in _filename. The existing-video row does not receive it.
	 */
	public static SCChoiceDialog build(IController<?> controller, String to) {
		final SCChoiceDialog.Builder builder = new SCChoiceDialog.Builder(controller.getContext());

		builder.addItem(R.string.sc_dlg_rich_message_existing_video_title,
				R.string.sc_dlg_rich_message_existing_video_summary,
				R.drawable.ic_movie_blue_24dp, new ExistingRunnable(controller))
				.addItem(R.string.sc_dlg_rich_message_take_video_title,
						R.string.sc_dlg_rich_message_take_video_summary,
						R.drawable.ic_videocam_blue_24dp, new CamRunnable(controller, to));
		return builder.build();
	}
}
