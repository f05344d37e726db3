/*
 * Builds the attachment menu for a rich message: photo, video, an optional location item, voice,
 * contact and an optional friend item. Photo and video open a second choice dialog from the SDK
 * dialog factory. Location and contact start activities whose results come back by request code.
 * Voice and friend open SDK screens through startControl and need the controller's activity.
 * isMapsApiAvailable decides whether location appears, and the showSelectedFriends flag decides
 * whether the friend item appears.
 */
package com.belmevia.sdk.pub.gui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.pub.activities.SCShareLocationActivity;
import com.belmevia.sdk.pub.activities.common.SCActivityRequestCodes;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.gui.core.filter.IBaseFilter;
import com.belmevia.sdk.pub.gui.core.filter.SCFriendFilterFactory;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class DialogBuilderRichMessage {
	
	public static class PhotoRunnable extends BaseItemRunnable<IController<?>> {
		
		public PhotoRunnable(IController<?> controller) {
			super(controller);
		}

		@Override
		public void run() {
			// The factory may return null, in which case nothing is shown and the tap has no
			// visible effect.
			SCChoiceDialog dlg = C2CallSdk.dialogFactory().createPhotoDialog(getController(), null);
			if(dlg != null) dlg.show();
		}
	}
	
	public static class VideoRunnable extends BaseItemRunnable<IController<?>> {
		
		public VideoRunnable(IController<?> controller) {
			super(controller);
		}

		@Override
		public void run() {
			SCChoiceDialog dlg = C2CallSdk.dialogFactory().createVideoDialog(getController(), null);
			if(dlg != null) dlg.show();
		}
	}
	
	public static class LocationRunnable extends BaseItemRunnable<IController<?>> {
		
		public LocationRunnable(IController<?> controller) {
			super(controller);
		}

		@Override
		public void run() {
			Ln.d("fc_tmp", "DialogBuilderRichMessage.LocationRunnable.run()");
			// The share location result comes back under request code 9, so whatever handles
			// results must match that number.
			startActivityForResult(new Intent(getContext(), SCShareLocationActivity.class), 9); 
		}
	}
	
	public static class VoiceRunnable extends BaseItemRunnable<IController<?>> {
		
		public VoiceRunnable(IController<?> controller) {
			super(controller);
		}

		@Override
		public void run() {
			final Activity activity = getController().getContextActivity();
			// Without an activity the recorder cannot be opened, so the tap does nothing.
			if(activity == null) return;
			
			// Opens the sc_audio_record layout as a separate activity, passing the controller's
			// fragment.
			C2CallSdk.startControl().openAudioRecord(activity, getController().getFragment(), null, R.layout.sc_audio_record, null, StartType.Activity);
		}
	}
	
	public static class ContactRunnable extends BaseItemRunnable<IController<?>> {
		
		public ContactRunnable(IController<?> controller) {
			super(controller);
		}

		@Override
		public void run() {
			try {
				final Intent contact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				// Picks from the system contacts. PICK_CONTACT comes back with the chosen
				// contact.
				startActivityForResult(contact, SCActivityRequestCodes.PICK_CONTACT);
			}
			catch(Exception ex) {
				// A failure to start the picker is only printed; the user sees nothing.
				ex.printStackTrace();
			}
		}
	}
	
	public static class FriendRunnable extends BaseItemRunnable<IController<?>> {
		
		public FriendRunnable(IController<?> controller) {
			super(controller);
		}

		@Override
		public void run() {
			try {
				// Raw-typed provider, so the select friends screen gets its filter on demand; each
				// onCreateFilter call makes a new one from SCFriendFilterFactory.create(null,
				// 256).
				IFilterProvider filter = new IFilterProvider<SCFriendData, String>() {

					@Override
					public IBaseFilter<SCFriendData, String> onCreateFilter() {
						return SCFriendFilterFactory.create(null, 256);
					}
					
				};
				
				Activity activity = getController().getContextActivity();
				// The provider is already built at this point but is dropped when there is no
				// activity.
				if(activity == null) return;
				// Starts the select friends screen as an activity, passing the "contacts" value
				// and the filter provider.
				C2CallSdk.startControl().openSelectFriends(activity, getController().getFragment(), null, R.layout.sc_select_friends, filter, "contacts", StartType.Activity);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * True only when the app has a Maps API key and Google Play services report SUCCESS. The key
	 * check comes first, so without a key Play services are never queried.
	 */
	protected static boolean isMapsApiAvailable(Context ctx) {
	    // Check if Maps API key has been set up
	    if(!DeviceExtra.hasMapsApiKey(ctx)) {
	        return false;
	    }
	 
	    // Check if the correct version of google play services is installed
	    int availableOk = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
	    return availableOk == ConnectionResult.SUCCESS;
	}
	
	
	/**
	 * Item order follows the addItem calls; when the location or friend item is left out, the rest
	 * close up with no gap.
	 */
	public static SCChoiceDialog build(IController<?> controller, boolean showSelectedFriends) {
		final SCChoiceDialog.Builder builder = new SCChoiceDialog.Builder(controller.getContext());
		
		builder.addItem(R.string.sc_dlg_rich_message_photo_title, R.string.sc_dlg_rich_message_photo_summary, R.drawable.ic_sc_device_access_camera_grey, new PhotoRunnable(controller));
		builder.addItem(R.string.sc_dlg_rich_message_video_title, R.string.sc_dlg_rich_message_video_summary, R.drawable.ic_sc_device_access_video_grey, new VideoRunnable(controller));
		
		// The location item is left out when maps cannot be used.
		if(isMapsApiAvailable(controller.getContext())) {
			builder.addItem(R.string.sc_dlg_rich_message_location_title, R.string.sc_dlg_rich_message_location_summary, R.drawable.sc_location_place, new LocationRunnable(controller));
		}
		
		builder.addItem(R.string.sc_dlg_rich_message_voice_title, R.string.sc_dlg_rich_message_voice_summary, R.drawable.sc_device_access_mic, new VoiceRunnable(controller));
		builder.addItem(R.string.sc_dlg_rich_message_contact_title, R.string.sc_dlg_rich_message_contact_summary, R.drawable.ic_sc_profile_grey, new ContactRunnable(controller));
		// showSelectedFriends comes from the caller; with false the dialog has no friend item.
		if(showSelectedFriends) {
			builder.addItem(R.string.sc_dlg_rich_message_friend_title, R.string.sc_dlg_rich_message_friend_summary, R.drawable.sc_social_person, new FriendRunnable(controller));
		}

		
		final SCChoiceDialog dlg = builder.build();
		
		return dlg;
	}

}
