/*
 * Opens the SDK's screens either as popups anchored to a view or as full activities, choosing the
 * mode per call from a StartType. Most methods first normalise the requested mode through
 * resolveStartType. They then either hand a screen factory to openPopup or build an Intent that
 * carries the layout id under "com.belmevia.sdk.layout" plus screen-specific extras. The generic
 * open helpers do this for screens that need nothing beyond the layout. Selection, location and
 * recording screens go through startActivityForResult so the result returns to the calling
 * fragment or activity. The class has no fields, and the float-window methods all go through
 * SCVideoCallFloatWindowFactory.instance().
 */
package com.belmevia.sdk.pub.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.ContactExtra;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.lib.util.device.ToastUtil;
import com.belmevia.sdk.pub.activities.SCAddFriendFragmentActivity;
import com.belmevia.sdk.pub.activities.SCAddGroupFragmentActivity;
import com.belmevia.sdk.pub.activities.SCAudioRecordFragmentActivity;
import com.belmevia.sdk.pub.activities.SCBoardFragmentActivity;
import com.belmevia.sdk.pub.activities.SCCallbarFragmentActivity;
import com.belmevia.sdk.pub.activities.SCCallmeLinkFragmentActivity;
import com.belmevia.sdk.pub.activities.SCChangePassFragmentActivity;
import com.belmevia.sdk.pub.activities.SCContactDetailFragmentActivity;
import com.belmevia.sdk.pub.activities.SCContactInviteFragmentActivity;
import com.belmevia.sdk.pub.activities.SCContactsFragmentActivity;
import com.belmevia.sdk.pub.activities.SCCustomStatusFragmentActivity;
import com.belmevia.sdk.pub.activities.SCDialpadFragmentActivity;
import com.belmevia.sdk.pub.activities.SCForgotPassFragmentActivity;
import com.belmevia.sdk.pub.activities.SCForwardFragmentActivity;
import com.belmevia.sdk.pub.activities.SCFriendsFragmentActivity;
import com.belmevia.sdk.pub.activities.SCGroupDetailFragmentActivity;
import com.belmevia.sdk.pub.activities.SCIncomingCallFragmentActivity;
import com.belmevia.sdk.pub.activities.SCInviteFragmentActivity;
import com.belmevia.sdk.pub.activities.SCNewMessageActivity;
import com.belmevia.sdk.pub.activities.SCOfferwallFragmentActivity;
import com.belmevia.sdk.pub.activities.SCProfileFragmentActivity;
import com.belmevia.sdk.pub.activities.SCRegisterFragmentActivity;
import com.belmevia.sdk.pub.activities.SCSelectContactsFragmentActivity;
import com.belmevia.sdk.pub.activities.SCSelectFriendsFragmentActivity;
import com.belmevia.sdk.pub.activities.SCShareLocationActivity;
import com.belmevia.sdk.pub.activities.SCVerifyNumberFragmentActivity;
import com.belmevia.sdk.pub.activities.SCVideoCallActivity;
import com.belmevia.sdk.pub.activities.SCVideoChatActivity;
import com.belmevia.sdk.pub.activities.common.SCActivityRequestCodes;
import com.belmevia.sdk.pub.affiliate.SCTimelineActivity;
import com.belmevia.sdk.pub.common.SCBroadcast;
import com.belmevia.sdk.pub.common.SCCallForward;
import com.belmevia.sdk.pub.common.SCCallMeLink;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.common.SCIncomingCallData;
import com.belmevia.sdk.pub.common.SCInvitation;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.addfriend.controller.SCAddFriendFactory;
import com.belmevia.sdk.pub.gui.addgroup.controller.SCAddGroupFactory;
import com.belmevia.sdk.pub.gui.board.controller.SCBoardFactory;
import com.belmevia.sdk.pub.gui.broadcasting.chat.SCBroadcastActivity;
import com.belmevia.sdk.pub.gui.broadcasting.recording.SCBroadcastRecordActivity;
import com.belmevia.sdk.pub.gui.callbar.controller.SCCallbarFactory;
import com.belmevia.sdk.pub.gui.callmelink.controller.SCCallMeLinkFactory;
import com.belmevia.sdk.pub.gui.changepassword.controller.SCChangePassFactory;
import com.belmevia.sdk.pub.gui.contactinvite.controller.SCContactInviteFactory;
import com.belmevia.sdk.pub.gui.contacts.controller.SCContactsFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.dialpad.controller.DialpadFactory;
import com.belmevia.sdk.pub.gui.forgotpassword.controller.SCForgotPassFactory;
import com.belmevia.sdk.pub.gui.forward.controller.SCForwardFactory;
import com.belmevia.sdk.pub.gui.friends.controller.SCFriendsFactory;
import com.belmevia.sdk.pub.gui.incomingcall.controller.IncomingCallFactory;
import com.belmevia.sdk.pub.gui.invite.controller.SCInviteFactory;
import com.belmevia.sdk.pub.gui.offerwall.controller.SCOfferwallFactory;
import com.belmevia.sdk.pub.gui.profile.controller.SCProfileFactory;
import com.belmevia.sdk.pub.gui.register.controller.RegisterFactory;
import com.belmevia.sdk.pub.gui.selectcontacts.controller.SCSelectContactsFactory;
import com.belmevia.sdk.pub.gui.selectfriends.controller.SCSelectFriendsFactory;
import com.belmevia.sdk.pub.gui.verifynumber.controller.VerifyNumberFactory;
import com.belmevia.sdk.pub.gui.videocall.controller.SCVideoCallFactory;
import com.belmevia.sdk.pub.gui.videocall.controller.SCVideoCallFloatWindowFactory;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.pub.util.StringPair;
import com.belmevia.sdk.pub.video.IVideoSlave;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Most open methods return true once a popup or intent has been handed off, and false when the
 * resolved start type falls through their switch. Popup mode always needs an Activity; the helpers
 * throw for any other context.
 */
public class SCStartControl implements IStartControl {

	public SCStartControl() {
	}

	@Override
	public boolean openAddFriend(Activity activity, View anchor, int layout, StartType startType) {
		// Goes through the generic open helper. Under Auto on a large screen this gives an
		// SCAddFriendFactory popup; otherwise it starts SCAddFriendFragmentActivity with only the
		// layout extra.
		return open(activity, anchor, layout, new SCAddFriendFactory(), SCAddFriendFragmentActivity.class, startType);
	}

	@Override
	public boolean openAddGroup(Activity activity, View anchor, int layout, StartType startType) {
		startType = resolveStartType(activity, startType);
		switch(startType) {
		case Popup:
			// Both branches use "group_members" as the selection key. The popup gets it as the key
			// of a StringPair with no value, and the activity gets it as the "sel_key_friends"
			// extra, so both paths name the selection the same way.
			StringPair pair = new StringPair("group_members", null);
			return openPopup(activity, anchor, layout, new SCAddGroupFactory(SCAddGroupFactory.DEFAULT_FILTER_PROVIDER, pair));
		case Activity: {
			Intent intent = new Intent(activity, SCAddGroupFragmentActivity.class);
			intent.putExtra("com.belmevia.sdk.sel_key_friends", "group_members");
			intent.putExtra("com.belmevia.sdk.layout", layout);
			activity.startActivity(intent);
			return true;
		}}
		// Only a start type that resolveStartType passes through unchanged, other than Popup, gets
		// here.
		return false;
	}
	
	@Override
	public boolean openBoard(Activity activity, View anchor, int layout, String userid, StartType startType) {
		startType = resolveStartType(activity, startType);
		switch(startType){
		case Popup:
			// userid is passed only as an intent extra; the popup factory is built with null.
			return openPopup(activity, anchor, layout, new SCBoardFactory(null));
		case Activity: {
			Intent intent = new Intent(activity, SCBoardFragmentActivity.class);
			intent.putExtra("com.belmevia.sdk.layout", layout);
			intent.putExtra("com.belmevia.sdk.userid", userid);
			activity.startActivity(intent);
			return true;
		}}
		return false;
	}

	

	@Override
	public boolean openContacts(Activity activity, View anchor, int layout, IFilterProvider<SCFriendData, String> filterprovider, StartType startType) {
		startType = resolveStartType(activity, startType);
		switch(startType){
		case Popup:
			// The filter provider goes only to the popup factory; the activity intent carries just
			// the layout.
			return openPopup(activity, anchor, layout, new SCContactsFactory(filterprovider));
		case Activity: {
			Intent intent = new Intent(activity, SCContactsFragmentActivity.class);
			intent.putExtra("com.belmevia.sdk.layout", layout);
			activity.startActivity(intent);
			return true;
		}}
		return false;
	}

	@Override
	public boolean openContactDetail(Activity activity, View anchor, int layout, SCFriendData data, StartType startType) {
		startType = resolveStartType(activity, startType);
		switch(startType){
			case Popup:
				// Popup mode is delegated to ContactExtra, which takes the layout, data and anchor
				// directly rather than through a factory.
				ContactExtra.openContactDetail(activity, layout, data, anchor);
				return true;
			case Activity:
			case FragmentActivity: {
				Intent intent = new Intent(activity, SCContactDetailFragmentActivity.class);
				// data must be non-null here, because its id and user type are read straight away.
				intent.putExtra("com.belmevia.sdk.userids", data.getId());
				intent.putExtra("com.belmevia.sdk.user_type", data.getUserType());
				// Only contacts with user type -3 carry the whole SCFriendData in the intent;
				// every other type is identified by id and type alone.
				if(data.getUserType() == -3){
					intent.putExtra("com.belmevia.sdk.contact", data);
				}
				intent.putExtra("com.belmevia.sdk.layout", layout);
				activity.startActivity(intent);
				return true;
			}
		}
		return false;
	}
	
	
	
	@Override
	public boolean openSelectContacts(Activity activity, Fragment fragment, View anchor, int layout, IFilterProvider<SCFriendData, String> filterprovider, String key_out, StartType startType) {
		startType = resolveStartType(activity, startType);
		switch(startType){
		case Popup:
			// key_out becomes the StringPair key in popup mode and the "sel_key_friends" extra in
			// activity mode, so both paths name the selection output the same way.
			return openPopup(activity, anchor, layout, new SCSelectContactsFactory(filterprovider, new StringPair(key_out, null)));
		case Activity:{
			Intent i = new Intent(activity, SCSelectContactsFragmentActivity.class);
			i.putExtra("com.belmevia.sdk.sel_key_friends", key_out);
			i.putExtra("com.belmevia.sdk.layout", layout);
			// The PICK_FRIEND request code lets the caller's onActivityResult recognise the
			// returned selection. When a fragment is given, that fragment receives it.
			startActivityForResult(activity, fragment, i, SCActivityRequestCodes.PICK_FRIEND);
			return true;
		}}
		return false;
	}
	
	@Override
	public boolean openSelectFriends(Activity activity, Fragment fragment, View anchor, int layout, IFilterProvider<SCFriendData, String> filterprovider, String key_out, StartType startType) {
		// the friend selection is always opened as an activity
		startType = StartType.Activity;
		switch(startType){
			case Popup:
				return openPopup(activity, anchor, layout, new SCSelectFriendsFactory(null, filterprovider, new StringPair(key_out, null)));
			case Activity: 
			case FragmentActivity:{
				Intent i = new Intent(activity, SCSelectFriendsFragmentActivity.class);
				i.putExtra("com.belmevia.sdk.sel_key_friends", key_out);
				i.putExtra("com.belmevia.sdk.layout", layout);
				startActivityForResult(activity, fragment, i, SCActivityRequestCodes.PICK_FRIEND);
				return true;
			}
		}
		return false;
	}

	/**
	 * Prefers the fragment so the result goes to that fragment's onActivityResult rather than the
	 * host activity's. With both arguments null, nothing is started and no error is raised.
	 */
	public static void startActivityForResult(Activity activity, Fragment fragment, Intent i, int requestCode){
		if(fragment != null)
			fragment.startActivityForResult(i, requestCode);
		else if(activity != null)
			activity.startActivityForResult(i, requestCode);
	}


	@Override
	public boolean openFriends(Activity activity, View anchor, int layout, StartType startType) {
		return open(activity, anchor, layout, new SCFriendsFactory(null, null), SCFriendsFragmentActivity.class, startType);
	}

	@Override
	public boolean openDialpad(Activity activity, View anchor, int layout, StartType startType) {
		return open(activity, anchor, layout, new DialpadFactory(), SCDialpadFragmentActivity.class, startType);
	}

	@Override
	public boolean openVerifyNumber(Activity activity, View anchor, int layout, StartType startType) {
		return open(activity, anchor, layout, new VerifyNumberFactory(), SCVerifyNumberFragmentActivity.class, startType);
	}

	@Override
	public boolean openRegister(Activity activity, View anchor, int layout, SCRegistrationData data, StartType startType) {
		startType = resolveStartType(activity, startType);
		switch(startType){
			case Popup:
				return openPopup(activity, anchor, layout, new RegisterFactory(data));
			case Activity: 
			case FragmentActivity: {
				Intent intent = new Intent(activity, SCRegisterFragmentActivity.class);
				intent.putExtra("com.belmevia.sdk.layout", layout);
				// The cast selects the Parcelable overload of putExtra. A non-null object that is
				// not Parcelable fails here with ClassCastException.
				intent.putExtra("com.belmevia.sdk.data_registration", (Parcelable)data);
				activity.startActivity(intent);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean openOfferwall(Activity activity, View anchor, int layout, StartType startType) {
		return open(activity, anchor, layout, new SCOfferwallFactory(), SCOfferwallFragmentActivity.class, startType);
	}

	@Override
	public boolean openProfile(Activity activity, View anchor, int layout, StartType startType) {
		return open(activity, anchor, layout, new SCProfileFactory(), SCProfileFragmentActivity.class, startType);
	}

	@Override
	public boolean openForgotPassword(Activity activity, View anchor, int layout, StartType startType) {
		return open(activity, anchor, layout, new SCForgotPassFactory(null), SCForgotPassFragmentActivity.class, startType);
	}

	@Override
	public boolean openChangePassword(Activity activity, View anchor, int layout, StartType startType) {
		return open(activity, anchor, layout, new SCChangePassFactory(), SCChangePassFragmentActivity.class, startType);
	}

	@Override
	public boolean openCallMeLink(Activity activity, View anchor, int layout, SCCallMeLink callmelink, StartType startType) {
		startType = resolveStartType(activity, startType);
		switch(startType){
			case Popup:
				return openPopup(activity, anchor, layout, new SCCallMeLinkFactory(callmelink));
			case Activity:
			case FragmentActivity: {
				Intent intent = new Intent(activity, SCCallmeLinkFragmentActivity.class);
				intent.putExtra("com.belmevia.sdk.layout", layout);
				// Same Parcelable cast as in openRegister, so callmelink must be Parcelable or
				// null.
				intent.putExtra("com.belmevia.sdk.callme_link", (Parcelable)callmelink);
				activity.startActivity(intent);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean openVideoCall(Context context, View anchor, int layout, IVideoSlave slave, StartType startType) {
		// Video call and video chat build the same SCVideoCallFactory from the slave and differ
		// only in the activity class. A non-Activity context works for the activity path, where
		// open adds FLAG_ACTIVITY_NEW_TASK, but not for a popup.
		return open(context, anchor, layout, new SCVideoCallFactory(slave), SCVideoCallActivity.class, startType);
	}

	@Override
	public boolean openVideoChat(Context context, View anchor, int layout, IVideoSlave slave, StartType startType) {
		return open(context, anchor, layout, new SCVideoCallFactory(slave), SCVideoChatActivity.class, startType);
	}

	@Override
	public boolean openVideoCallFloatWindow(Context ctx){
		// The float window needs an Activity. Any other context, null included, throws
		// IllegalArgumentException before anything is created.
		if(ctx instanceof Activity)
			SCVideoCallFloatWindowFactory.instance().createFloatWindow((Activity)ctx);
		else
			throw new IllegalArgumentException("context must be of type Activity to create the float window. context: " + ctx);
		return true;
	}
	
	@Override
	public void closeVideoCallFloatView(){
		// Goes through the same instance() accessor that openVideoCallFloatWindow uses to create
		// the window.
		SCVideoCallFloatWindowFactory.instance().removeVideoCallFloatView();
	}
	
	@Override
	public void toggleVideoCallFloatViewVisibility(){
		SCVideoCallFloatWindowFactory.instance().toggleVideoCallFloatViewVisibility();
	}


	@Override
	public boolean openForward(Activity activity, View anchor, int layout, SCCallForward forward, StartType startType) {
		startType = resolveStartType(activity, startType);
		switch(startType){
			case Popup:
				return openPopup(activity, anchor, layout, new SCForwardFactory(forward));
			case Activity: {
				Intent intent = new Intent(activity, SCForwardFragmentActivity.class);
				intent.putExtra("com.belmevia.sdk.layout", layout);
				intent.putExtra("com.belmevia.sdk.data_forward", forward);
				activity.startActivity(intent);
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean openCallbar(Context ctx, View anchor, String userid, int layout, StartType startType) {
		// Delegates to the full overload with a null display name.
		return openCallbar(ctx, anchor, userid, null, layout, startType);
	}

	@Override
	public boolean openCallbar(Context ctx, View anchor, String userid, String displayname, int layout, StartType startType) {
		startType = resolveStartType(ctx, startType);
		switch(startType){
			case Popup:
				// ctx may be any Context, but a popup needs an Activity; openPopup throws
				// IllegalArgumentException otherwise.
				return openPopup(ctx, anchor, layout, new SCCallbarFactory(userid));
			case Activity:{
				Intent intent = new Intent(ctx, SCCallbarFragmentActivity.class);
				intent.putExtra("com.belmevia.sdk.data_id", userid);
				intent.putExtra("com.belmevia.sdk.layout", layout);
				intent.setAction(Intent.ACTION_VIEW);
				// ctx may not be an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK to start
				// an activity from outside one.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean openIncomingCall(Activity activity, View anchor, int layout, SCIncomingCallData data, StartType startType) {
		startType = resolveStartType(activity, startType);
		switch(startType){
			case Popup:
				return openPopup(activity, anchor, layout, new IncomingCallFactory());
			case Activity: {
				Intent intent = new Intent(activity, SCIncomingCallFragmentActivity.class);
				intent.putExtra("com.belmevia.sdk.incoming_call", data);
				intent.putExtra("com.belmevia.sdk.layout", layout);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Sets the class loader used to unmarshal the extras, so SCIncomingCallData can be
				// rebuilt from the bundle on the receiving side.
				intent.setExtrasClassLoader(SCIncomingCallData.class.getClassLoader());
				activity.startActivity(intent);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean openInvite(Activity activity, View anchor, int layout, SCInvitation invitation, StartType startType) {
		Ln.d("fc_tmp", "SCStartControl.openContactInivite()");
		startType = resolveStartType(activity, startType);
		switch(startType){
			case Popup:
				return openPopup(activity, anchor, layout, new SCInviteFactory(null, invitation));
			case Activity: {
				Intent intent = new Intent(activity, SCInviteFragmentActivity.class);
				intent.putExtra("com.belmevia.sdk.layout", layout);
				intent.putExtra("com.belmevia.sdk.data_invitation", (Parcelable)invitation);
				activity.startActivity(intent);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean openContactInvite(Activity activity, View anchor, int layout, StartType startType) {
		Ln.d("fc_tmp", "SCStartControl.openContactInivite()");
		startType = resolveStartType(activity, startType);
		switch(startType){
			case Popup:{
				StringPair pair = new StringPair("contacts", null);
				// As in openAddGroup, both paths share one key, here "contacts", passed as the
				// "sel_key_contacts" extra in activity mode. The popup reuses SCAddGroupFactory's
				// default filter provider.
				return openPopup(activity, anchor, layout, new SCContactInviteFactory(SCAddGroupFactory.DEFAULT_FILTER_PROVIDER, pair));
			}
			case Activity: {
				Intent intent = new Intent(activity, SCContactInviteFragmentActivity.class);
				intent.putExtra("com.belmevia.sdk.sel_key_contacts", "contacts");
				intent.putExtra("com.belmevia.sdk.layout", layout);
				activity.startActivity(intent);
				return true;
			}
		}
		return false;
	}
	

	@Override
	public boolean openGroupDetail(Activity activity, View anchor, int layout, SCFriendGroup group, StartType startType) {
		startType = resolveStartType(activity, startType);
		switch(startType){
			case Popup:
				// Popup mode is handled by ContactExtra directly, without a factory.
				ContactExtra.openGroupDetail(activity, layout, group, anchor);
				return true;
			case FragmentActivity:
			case Activity: {
				Intent intent = new Intent(activity, SCGroupDetailFragmentActivity.class);
				intent.putExtra("com.belmevia.sdk.data_group", (Parcelable) group);
				intent.putExtra("com.belmevia.sdk.layout", layout);
				activity.startActivity(intent);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean openGroupDetail(final Activity activity, final View anchor, final int layout, final String userid, final StartType startType) {
		// Builds the group in doInBackground from ContactExtra.createFriendCallerGroup(userid,
		// false). On success it calls the SCFriendGroup overload with the same start type, which
		// resolves the start type only at that point.
		SimpleAsyncTask<SCFriendGroup> task = new SimpleAsyncTask<SCFriendGroup>(activity){
			@Override
			protected SCFriendGroup doInBackground(Void... params) {
				return ContactExtra.createFriendCallerGroup(userid, false);
			}
			
			@Override
			protected void onShowFailure(){
				ToastUtil.showToastText(activity, activity.getString(R.string.sc_msg_unknown_error), Toast.LENGTH_LONG, Gravity.CENTER);
			}
			
			@Override
			protected void onSuccess(SCFriendGroup data){
				openGroupDetail(activity, anchor, layout, data, startType);
			}
		};
		task.setCancelable(true);
		task.execute();
		// Returns true as soon as the task is started, before the group exists. A failure shows up
		// only as the unknown-error toast from onShowFailure.
		return true;
	}

	@Override
	public boolean openNewMessage(Activity activity, View anchor, int layout, SCFriendData contact, StartType startType) {
		startType = resolveStartType(activity, startType);
		// every start type opens the activity
		switch(startType){
			case Popup:
			case Activity:
			default: {
				Intent intent = new Intent(activity, SCNewMessageActivity.class);
				intent.putExtra("com.belmevia.sdk.contact", contact);
				intent.putExtra("com.belmevia.sdk.layout", layout);
	    		activity.startActivity(intent);
				return true;
			}
		}
	}

	@Override
	public boolean openCustomStatus(Activity activity, View anchor, int layout, String[] predefined, StartType startType) {
		startType = resolveStartType(activity, startType);
		// every start type opens the activity
		switch(startType){
			case Popup:
			case Activity:
			default: {
				Intent intent = new Intent(activity, SCCustomStatusFragmentActivity.class);
				intent.putExtra("com.belmevia.sdk.layout", layout);
				intent.putExtra("com.belmevia.sdk.custom_status_predefined", predefined);
				activity.startActivity(intent);
				return true;
			}
		}
	}

	@Override
	public boolean openShareLocation(Activity activity, Fragment fragment, View anchor, int layout) {
		// With no fragment, activity must be non-null. The result comes back under PICK_LOCATION
		// to whichever of the two started the screen.
		Intent intent = new Intent(activity, SCShareLocationActivity.class);
		if(fragment != null){
			fragment.startActivityForResult(intent, SCActivityRequestCodes.PICK_LOCATION);
		}
		else{
			activity.startActivityForResult(intent, SCActivityRequestCodes.PICK_LOCATION);
		}
		return true;
	}
	
	@Override
	public boolean openAudioRecord(Activity activity, Fragment fragment, View anchor, int layout, String outputPath, StartType startType) {
		startType = StartType.Activity;
		switch(startType){
			case Popup: {
				break;
			}
			case Activity: {
				// The output path is always generated here. A random UUID's 36 characters minus
				// its 4 dashes gives a 32-character name, and MediaUtil turns that name into an
				// audio media path. The recorder receives this path as an extra.
				final String name = UUID.randomUUID().toString().replace("-","");
				outputPath = MediaUtil.getMediaPath(SCDownloadType.Audio, name, true);
				Intent intent = new Intent(activity, SCAudioRecordFragmentActivity.class);
				intent.putExtra("com.belmevia.sdk.layout", layout);
				intent.putExtra("com.belmevia.sdk.audio_record_output_path", outputPath);
				// RECORD_AUDIO identifies the recording result in the caller's onActivityResult.
				startActivityForResult(activity, fragment, intent, SCActivityRequestCodes.RECORD_AUDIO);
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean openCreateBroadcast(Activity activity, View anchor, int layout, StartType startType) {
		// Delegates with no tags, featured tags or extra data, so none of those extras is added.
		return openCreateBroadcast(activity, anchor, layout, startType, null, null, null);
	}
	
	@Override
	public boolean openMain(Activity activity) {
    	// Always opens the friends screen with the SDK's own sc_friends layout; no caller layout
    	// is involved.
    	Intent intent = new Intent(activity, SCFriendsFragmentActivity.class);
		intent.putExtra("com.belmevia.sdk.layout", R.layout.sc_friends);
		activity.startActivity(intent);
		return true;
	}

	@Override
	public boolean openTimeline(Activity activity, View anchor, int layout, StartType startType) {
		// Auto is mapped to Activity first, so the screen-size check never picks Popup for the
		// timeline, which is given no popup factory.
		return open(activity, anchor, layout, null, SCTimelineActivity.class, startType == StartType.Auto ? StartType.Activity : startType);
	}
	
	/**
	 * Auto becomes Popup when DeviceExtra reports a large screen and Activity otherwise.
	 * FragmentActivity collapses into Activity, and any other value, Popup included, passes
	 * through unchanged. For example, Auto on a small screen yields Activity, so the caller builds
	 * an intent.
	 */
	protected StartType resolveStartType(Context context, StartType startType){
			if(startType == StartType.Auto )
				return DeviceExtra.isLargeScreen(context) ? StartType.Popup : StartType.Activity;
			else if(startType == StartType.Activity || startType == StartType.FragmentActivity){
				return StartType.Activity;
			}
			return startType;
	}
	
	public boolean open(Context context, View anchor, int layout, SCBaseFactory factory, Class<? extends Activity> activity_class, StartType startType){
		// Same as the full overload with no extra properties map.
		return open(context, anchor, layout, factory, activity_class, startType, null);
	}
	
	public boolean open(Context context, View anchor, int layout, SCBaseFactory factory, Class<? extends Activity> activity_class, StartType startType, HashMap<String, String> data){
		startType = resolveStartType(context, startType);
		switch(startType){
			case Popup:
				// This Activity check throws IllegalStateException first, so openPopup's own
				// IllegalArgumentException is never reached from this path.
				if(context instanceof Activity)
					return openPopup(context, anchor, layout, factory);
				throw new IllegalStateException("Cannot open popup on non-Activity context: " + context);
			case Activity:{
				Intent intent = new Intent(context, activity_class);
				intent.putExtra("com.belmevia.sdk.layout", layout);
				// A non-Activity context, such as an application or service context, needs
				// FLAG_ACTIVITY_NEW_TASK to start an activity. ACTION_VIEW is set alongside it.
				if(!(context instanceof Activity)){
					intent.setAction(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				
				// The map is attached whole, as a Serializable HashMap, and only when it is
				// present.
				if(data != null){
					intent.putExtra("com.belmevia.sdk.extradata.properties", data);
				}
				context.startActivity(intent);
				return true;
			}
		}
		
		// Only a start type that resolveStartType passes through unchanged, other than Popup,
		// reaches this.
		return false;
	}

	public boolean openPopup(Context context, View anchor, int layout, SCBaseFactory factory){
		// Every popup is requested 400 wide with wrap-content height. factory must be non-null
		// because it is called directly.
		if(context instanceof Activity)
			factory.createPopup((Activity)context, layout, anchor, 400, WindowManager.LayoutParams.WRAP_CONTENT);
		else{
			throw new IllegalArgumentException("context must be of type Activity to open the View as a Popup. context: " + context);
		}
		return true;
	}

	@Override
	public boolean openCreateBroadcast(Activity activity, View anchor, int layout, StartType startType, ArrayList<String> tags,
			ArrayList<String> featuredTags, HashMap<String, String> data) {
		// Always starts the recording activity. Each list or map is added only when non-null, so
		// the activity sees the extra as absent rather than holding a null value.
		Intent intent = new Intent(activity, SCBroadcastRecordActivity.class);
		intent.putExtra("com.belmevia.sdk.layout", layout);
		if(tags != null){
			intent.putExtra("com.belmevia.sdk.Broadcast.tags", tags);
		}
		if(featuredTags != null){
			intent.putExtra("com.belmevia.sdk.Broadcast.featuredtags", featuredTags);
		}
		if(data != null){
			intent.putExtra("com.belmevia.sdk.extradata.properties", data);
		}
		activity.startActivity(intent);
		return true;
	}

	@Override
	public boolean openBroadcast(Context context, View anchor, int layout,
			IVideoSlave slave, SCBroadcast b, StartType startType) {
		// b must be non-null, since it is logged and queried before anything else.
		Ln.d("fc_tmp", "SCStartControl.openBroadcast() - bcastid: %s, isOwner: %s", b, b.isOwner());
		// For the broadcast's owner nothing is started, yet true is still returned; only other
		// users get SCBroadcastActivity.
		if(b.isOwner()) {
			return true;
		}
		Intent intent = new Intent(context, SCBroadcastActivity.class);
		// context may not be an Activity, so the new-task flag is added for Android to accept the
		// start.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("com.belmevia.sdk.layout", layout);
		intent.putExtra("com.belmevia.sdk.Broadcast.userid", b.getId());
	    context.startActivity(intent);
		return true;
	}
}
