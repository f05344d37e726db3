/*
 * Builds the spread-the-word choice dialog: an invite item, a call-me-link share item, and a
 * create-group item. The share item is added only when FacebookManager has a valid session and the
 * profile's call-me link is active. Choosing it opens a multi-line message dialog prefilled with a
 * default text, and a positive dismiss posts the message with the link through a background task.
 * Each item's Runnable reads its activity from the controller when it runs, not when the dialog is
 * built.
 */
package com.belmevia.sdk.pub.gui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.inputdialog.DialogResult;
import com.belmevia.sdk.inputdialog.DismissListener;
import com.belmevia.sdk.inputdialog.InputTextDialog;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.thirdparty.facebook.FacebookManager;
import com.belmevia.sdk.thirdparty.fbconnect.FBExtra;

public class DialogBuilderAddFriend{

	public static SCChoiceDialog build(IController<?> controller) {

		
		SCChoiceDialog.Builder builder = new SCChoiceDialog.Builder(controller.getContext());
		builder.addItem(R.string.sc_dlg_spread_invite_title, R.string.sc_dlg_spread_invite_summary, R.drawable.sc_social_add_person, new InviteRunnable(controller));
		
		// Both checks run at build time, so a session or link that changes later only shows up
		// when the dialog is built again.
		if(FacebookManager.instance().isSessionValid()) {
			final SCProfile profile = SCProfileHandler.instance().getProfile();
			if(profile != null && profile.isCallMeLinkActive()) {
				builder.addItem(R.string.sc_dlg_spread_fb_share_callme_title, R.string.sc_dlg_spread_fb_share_callme_summary, R.drawable.sc_std_dialog_icon_call_me_link, new FBShareCallmeRunnable(controller));
			}

		}			
		builder
			.addItem(R.string.sc_dlg_spread_create_group_title, R.string.sc_dlg_spread_create_group_title_summary, R.drawable.sc_social_add_group, new CreateGroupRunnable(controller));
			
		
		
		return builder.build();
			

	}
	
	public static class InviteRunnable extends BaseItemRunnable<IController<?>> {	
		public InviteRunnable(IController<?> controller) {
			super(controller);
		}
		@Override
		public void run() {
			// The factory may return null, in which case nothing is shown.
			SCChoiceDialog dlg = C2CallSdk.dialogFactory().createInviteDialog(getController());
			if(dlg != null) {
				dlg.show();
			}
		}
		
	}

	public static class CreateGroupRunnable extends BaseItemRunnable<IController<?>> {	
		public CreateGroupRunnable(IController<?> controller) {
			super(controller);
		}
		@Override
		public void run() {
			// Group creation needs an activity to launch from; without one the item does nothing.
			final Activity activity = getController().getContextActivity();
			if(activity == null) {
				return;
			}
			C2CallSdk.startControl().openAddGroup(activity, null, R.layout.sc_select_contacts, StartType.Auto);
			
			
		}
		
	}

	
	public static class FBShareCallmeRunnable extends BaseItemRunnable<IController<?>> {	
		public FBShareCallmeRunnable(IController<?> controller) {
			super(controller);
		}
		@Override
		public void run() {
			final Activity activity = getController().getContextActivity();
			
			final InputTextDialog dialog = new InputTextDialog(activity);
			// Turns the single input into a four-line, top-aligned, scrollable text area so the
			// prefilled message can be edited.
			dialog.getInputText().setGravity(Gravity.TOP);
			dialog.getInputText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			dialog.getInputText().setLines(4);
			dialog.getInputText().setVerticalScrollBarEnabled(true);
			dialog.getInputText().setText(activity.getString(R.string.sc_share_fb_callme_text));
			dialog.setTitle(R.string.sc_dlg_fb_message);
			dialog.setDismissListener(new DismissListener() {
				
				@Override
				public void onDismiss(DialogResult res, Object... data) {
					try {
						if (res == DialogResult.Positive) {
							String txt = dialog.getText();
							startShareCallmeLinkThread(activity, txt);

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
			
			dialog.show();		
			
			
		}
	}
	
	/**
	 * Checks the profile again on the background thread, because the link may have been turned off
	 * since the dialog was built; returning false then reports the unknown-error message.
	 */
	private static void startShareCallmeLinkThread(final Activity activity, final String message) {
		new SimpleAsyncTask<Boolean>(activity, 0L, activity.getString(R.string.sc_msg_fb_share_callme_success), activity.getString(R.string.sc_msg_unknown_error)) {
			@Override
			protected Boolean doInBackground(Void... params) {
				final SCProfile profile = SCProfileHandler.instance().getProfile();
				if(profile != null && profile.isCallMeLinkActive()) {
					final String callmelink = profile.getCallMeLink().getLink();
					Ln.d("fc_tmp", "Callmelink: %s", callmelink);
					// FBExtra packs the message and link into a share bundle that feedMe posts;
					// true follows as soon as feedMe returns, and nothing from it is checked.
					final Bundle b = FBExtra.getDefaultShareCallMeBundle(activity, message, callmelink);
					FacebookManager.instance().feedMe(b);
					return true;
				} 
				
				return false;
			} 
				
		}.execute();
	}

}
