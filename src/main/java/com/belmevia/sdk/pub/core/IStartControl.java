/*
 * Declares open methods for the SDK's views, each returning a boolean. Most take the launching
 * Activity or Context, an anchor View, an int types value and a StartType. Some add the data a
 * view needs, such as registration data, a friend, a group, an invitation, a filter callback or a
 * video slave. The last two methods return nothing and act on the video call float view.
 */
package com.belmevia.sdk.pub.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.common.SCBroadcast;
import com.belmevia.sdk.pub.common.SCCallForward;
import com.belmevia.sdk.pub.common.SCCallMeLink;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.common.SCIncomingCallData;
import com.belmevia.sdk.pub.common.SCInvitation;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.video.IVideoSlave;

import java.util.ArrayList;
import java.util.HashMap;

public interface IStartControl {

	/**
	 * Of the open methods, only this one takes SCRegistrationData besides the shared arguments.
	 */
	boolean openRegister(Activity fromActivity, View anchorView, int types, SCRegistrationData registrationData, StartType startType);
	boolean openForgotPassword(Activity fromActivity, View anchorView, int types, StartType startType);
	boolean openVerifyNumber(Activity fromActivity, View anchorView, int types, StartType startType);
	boolean openIncomingCall(Activity fromActivity, View anchorView, int types, SCIncomingCallData incomingCallData, StartType startType);
	boolean openInvite(Activity fromActivity, View anchorView, int types, SCInvitation invitationData, StartType startType);
	boolean openProfile(Activity fromActivity, View anchorView, int types, StartType startType);
	/**
	 * Uses the same IFilterProvider<SCFriendData, String> callback type as openSelectFriends and
	 * openSelectContacts.
	 */
	boolean openContacts(Activity fromActivity, View anchorView, int types, IFilterProvider<SCFriendData, String> callback, StartType startType);
	/**
	 * Takes both an Activity and a Fragment, plus a dir string, ahead of the shared arguments.
	 */
	boolean openAudioRecord(Activity fromActivity,Fragment fromFragment, View anchorView, int types, String dir, StartType startType);
	boolean openDialpad(Activity fromActivity, View anchorView, int types, StartType startType);
	/**
	 * Takes a Context rather than an Activity; the overload below adds a name string after the
	 * number.
	 */
	boolean openCallbar(Context context, View anchorView, String number, int types, StartType startType);
	boolean openCallbar(Context context, View anchorView, String number, String name, int types, StartType startType);
	boolean openAddFriend(Activity fromActivity, View anchorView, int types, StartType startType);
	boolean openAddGroup(Activity fromActivity, View anchorView, int types, StartType startType);
	/**
	 * Group passed as an SCFriendGroup object; the next overload takes only its id string.
	 */
	boolean openGroupDetail(Activity fromActivity, View anchorView, int types, SCFriendGroup group, StartType startType);
	boolean openGroupDetail(Activity fromActivity, View anchorView, int types, String groupId, StartType startType);
	boolean openTimeline(Activity fromActivity, View anchorView, int types, StartType startType);
	/**
	 * The overload below adds user id and email lists and a string parameter map to the same
	 * arguments.
	 */
	boolean openCreateBroadcast(Activity fromActivity, View anchorView, int types, StartType startType);
	boolean openCreateBroadcast(Activity fromActivity, View anchorView, int types, StartType startType,
								ArrayList<String> userids, ArrayList<String> emails, HashMap<String,String> parameters);
	boolean openForward(Activity fromActivity, View anchorView, int types, SCCallForward options, StartType startType);
	boolean openContactDetail(Activity fromActivity, View anchorView, int types, SCFriendData contactData, StartType startType);
	boolean openContactInvite(Activity fromActivity, View anchorView, int types, StartType startType);
	/**
	 * Takes a Context rather than an Activity, together with the IVideoSlave to use.
	 */
	boolean openVideoChat(Context fromActivity, View anchorView, int types, IVideoSlave videoSlave, StartType startType);
	boolean openVideoCall(Context fromActivity, View anchorView, int types, IVideoSlave videoSlave, StartType startType);
	/**
	 * Takes only a Context, with no anchor view, types or StartType.
	 */
	boolean openVideoCallFloatWindow(Context context);
	boolean openCallMeLink(Activity fromActivity, View anchorView, int types, SCCallMeLink link, StartType startType);
	/**
	 * Like openVideoChat and openVideoCall it takes a Context and an IVideoSlave, and adds the
	 * SCBroadcast.
	 */
	boolean openBroadcast(Context fromActivity, View anchorView, int types, IVideoSlave videoSlave, SCBroadcast broadcast, StartType startType);
	/**
	 * Takes only the launching Activity, with no anchor view, types or StartType.
	 */
	boolean openMain(Activity fromActivity);
	boolean openCustomStatus(Activity fromActivity, View anchorView, int types, String[] statuses, StartType startType);
	boolean openChangePassword(Activity fromActivity, View anchorView, int types, StartType startType);
	/**
	 * Same parameter list as openSelectContacts below, including both an Activity and a Fragment
	 * and a title.
	 */
	boolean openSelectFriends(Activity fromActivity, Fragment fromFragment, View anchorView, int types, IFilterProvider<SCFriendData, String> callback, String title, StartType startType);
	boolean openSelectContacts(Activity fromActivity, Fragment fromFragment, View anchorView, int types, IFilterProvider<SCFriendData, String> callback, String title, StartType startType);
	/**
	 * Has no StartType.
	 */
	boolean openShareLocation(Activity fromActivity,Fragment fromFragment, View anchorView, int types);
	boolean openNewMessage(Activity fromActivity, View anchorView, int types, SCFriendData data, StartType startType);
	boolean openFriends(Activity fromActivity, View anchorView, int types, StartType startType);
	boolean openOfferwall(Activity fromActivity, View anchorView, int types, StartType startType);
	boolean openBoard(Activity fromActivity, View anchorView, int types, String text, StartType startType);
	/**
	 * Returns nothing, unlike every open method above, and takes no arguments.
	 */
	void closeVideoCallFloatView();
	void toggleVideoCallFloatViewVisibility();
}
