/*
 * Builds a dialog of actions for reaching a user, with call-me, audio and video items. The call-me
 * runnable sends a push message to the controller's user id, using text from preferences, and
 * shows an error box when sending fails or throws. The video runnable starts the system video
 * capture with an output path under a fresh random file name.
 */
package com.belmevia.sdk.pub.gui.dialog;

import android.content.Intent;
import android.provider.MediaStore;

import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.PreferenceUtil;
import com.belmevia.sdk.pub.activities.common.SCActivityRequestCodes;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.gui.core.controller.IUserController;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;

import java.util.UUID;

public class DialogBuilderOfflineAction {

	
	public static class AudioRunnable extends BaseItemRunnable<IUserController<?>> {
		public AudioRunnable(IUserController<?> controller) {
			super(controller);
		}

		@Override
		public void run() {
			throw new UnsupportedOperationException("Not implmented yet");
		}
	}
	
	public static class VideoRunnable extends BaseItemRunnable<IUserController<?>> {
		public VideoRunnable(IUserController<?> controller) {
			super(controller);
		}

		@Override
		public void run() {
			// A random UUID with its dashes removed gives a 32-character hex name, so each capture
			// gets its own file.
			final String name = UUID.randomUUID().toString().replace("-", "");
			// The path comes from MediaUtil for SCDownloadType.Image with a .3gp extension, and it
			// is put into the intent as a String.
			final String path = MediaUtil.getMediaPath(SCDownloadType.Image, name + ".3gp", true);
			final Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, path);
			// Android hands this request code back with the result, so any code matching on
			// TAKE_VIDEO must change together with this value.
			startActivityForResult(intent, SCActivityRequestCodes.TAKE_VIDEO);
		}
	}
	
	public static class CallMeRunnable extends BaseItemRunnable<IUserController<?>> {
		public CallMeRunnable(IUserController<?> controller) {
			super(controller);
		}

		@Override
		public void run() {			
			try {
				final String userid = getController().getUserid();
				// With no user id there is no push target, so the item returns silently without
				// any message.
				if(StringExtra.isNullOrEmpty(userid)) return;

				// Reads the preference stored under key_defaultPushMessage, passing
				// sc_push_default_text as the fallback value.
				final String text = PreferenceUtil.getString(getContext(), getContext().getString(R.string.key_defaultPushMessage), getContext().getString(R.string.sc_push_default_text));
				boolean result = C2CallServiceMediator.getInstance().sendPushMessage(1, userid, text, null);

				// A false result is reported with the same unknown-error message as a thrown
				// exception.
				if(!result) {
					SCMessageBox.showError(getContext(), getContext().getString(R.string.sc_msg_unknown_error));
				}
			}
			catch(Exception ex) {
				// Any failure is printed and reported to the user as an unknown error.
				ex.printStackTrace();
				// The null check keeps the error path from throwing again when no context is
				// available.
				if(getContext() != null)
					SCMessageBox.showError(getContext(), getContext().getString(R.string.sc_msg_unknown_error));
			}
		}
	}

	

	public static SCChoiceDialog build(IUserController<?> controller) {
		
		final SCChoiceDialog.Builder builder = new SCChoiceDialog.Builder(controller.getContext());

		
		// Items appear in this order: call-me, audio, video, all with title only and icon 0.
		builder
			.addItem(R.string.sc_dlg_offline_action_callme, 0, 0, new CallMeRunnable(controller))
			.addItem(R.string.sc_dlg_offline_action_audio, 0, 0, new AudioRunnable(controller))
			.addItem(R.string.sc_dlg_offline_action_video, 0, 0, new VideoRunnable(controller))
			;
		
		final SCChoiceDialog dlg = builder.build();
		
		return dlg;
	}
}
