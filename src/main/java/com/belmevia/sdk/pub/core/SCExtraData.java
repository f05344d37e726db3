/*
 * Holds the string keys used to put and read extras on Intents and argument bundles, grouped into
 * nested classes by screen or feature. Most groups extend BaseFragmentData, so each also exposes
 * the inherited EXTRA_DATA_TAG and EXTRA_DATA_LAYOUT keys through its own name, as in
 * JoinGroupCall.EXTRA_DATA_LAYOUT. A sender and a receiver only meet when both use the same key
 * value. The string decides which entry is read, not the class that holds the constant.
 */
package com.belmevia.sdk.pub.core;

public class SCExtraData {
	/**
	 * Top-level key that sits outside the nested groups, so no tag or layout key comes with it.
	 */
	public final static String EXTRA_DATA_PROPERTIES = "com.belmevia.sdk.extradata.properties";
	/**
	 * VideoChat and LockOverlay do not extend BaseFragmentData, so they expose only their own
	 * keys.
	 */
	public static class VideoChat {
		public static final String LAYOUT_FACTORY = "com.belmevia.sdk.data_layout_factory";
	}
	public static class LockOverlay {
		public static final String ACTIVITY = "com.belmevia.sdk.data_lockoverlay_activity";
		public static final String DATA = "com.belmevia.sdk.data_lockoverlay_data";		
	}	
	/**
	 * The group call start handler puts the group ID under this key and the join layout under the
	 * inherited EXTRA_DATA_LAYOUT.
	 */
	public static class JoinGroupCall extends BaseFragmentData{
		public static final String EXTRA_DATA_GROUP_ID = "com.belmevia.sdk.data_groupid";
	}	
	/**
	 * Adds no keys of its own and carries only the inherited tag and layout keys.
	 */
	public static class SCPickNumber extends BaseFragmentData {
	}		
	public static class CustomStatus extends BaseFragmentData{
		public static final String EXTRA_DATA_PREDEFINED = "com.belmevia.sdk.custom_status_predefined";
	}
	public static class DID extends BaseFragmentData{
		public static final String EXTRA_DATA_URL = "com.belmevia.sdk.data_url";
	}	
	public static class AudioRecord extends BaseFragmentData{
		public static final String EXTRA_DATA_OUTPUT_PATH = "com.belmevia.sdk.audio_record_output_path";
	}

	public static class CallmeLink extends BaseFragmentData{
		public static final String EXTRA_DATA_CALLME_LINK = "com.belmevia.sdk.callme_link";
	}

	public static class Forward extends BaseFragmentData {
		public static final String EXTRA_DATA_FORWARD = "com.belmevia.sdk.data_forward";
	}

	public static class Register extends BaseFragmentData{
		public static final String EXTRA_DATA_REGISTRATION = "com.belmevia.sdk.data_registration";
	}	
	
	public static class Invite extends BaseFragmentData {
		public static final String EXTRA_DATA_INVITATION = "com.belmevia.sdk.data_invitation";
	}
	
	public static class Callbar extends BaseFragmentData {
		public static final String EXTRA_DATA_ID = "com.belmevia.sdk.data_id";
		public static final String EXTRA_DATA_NAME = "com.belmevia.sdk.data_name";
	}
	
	public static class IncomingCall extends BaseFragmentData {
		public static final String EXATR_DATA_INCOMING_CALL = "com.belmevia.sdk.incoming_call"; 
	}
	
	/**
	 * Its EXTRA_DATA_SEL_TAG has the same string as SelectFriends.EXTRA_DATA_SEL_TAG, so both
	 * address one entry in a bundle, while the two SEL_KEY values differ.
	 */
	public static class SelectContacts extends BaseFragmentData {
		public static final String EXTRA_DATA_SEL_TAG = "com.belmevia.sdk.sel_tag";
		public static final String EXTRA_DATA_SEL_KEY = "com.belmevia.sdk.sel_key_contacts";		
	}
	
	public static class SelectFriends extends BaseFragmentData {
		public static final String EXTRA_DATA_SEL_TAG = "com.belmevia.sdk.sel_tag";
		public static final String EXTRA_DATA_SEL_KEY = "com.belmevia.sdk.sel_key_friends";
		public static final String EXTRA_DATA_CLEAR_SELECTION = "com.belmevia.sdk.clear_selection";
	}	
	
	public static class Board extends BaseFragmentData {
		public static final String EXTRA_DATA_MESSAGEID = "com.belmevia.sdk.messageid";
		public static final String EXTRA_DATA_FILTER_MASK = "com.belmevia.sdk.filtermask";
		public static final String EXTRA_DATA_USERNAME = "com.belmevia.sdk.username";
		public static final String EXTRA_DATA_USERID = "com.belmevia.sdk.userid";		
	}	
	
	public static class NewMessage extends BaseFragmentData {
		/**
		 * Same string as ContactDetail.EXTRA_DATA_EXTERNAL_CONTACT, so a bundle holds one value
		 * for either name.
		 */
		public static final String EXTRA_DATA_CONTACT = "com.belmevia.sdk.contact";
		public static final String EXTRA_DATA_SHOW_IDLE_WHILE_SENDING = "com.belmevia.sdk.show_idle";
	}

	public static class GroupDetail extends BaseFragmentData{
		public static final String EXTRA_DATA_GROUP = "com.belmevia.sdk.data_group";
	}
	public static class ContactDetail extends BaseFragmentData {
		/**
		 * The value ends in "userids", unlike Board.EXTRA_DATA_USERID, so the two are separate
		 * entries.
		 */
		public static final String EXTRA_DATA_USERID = "com.belmevia.sdk.userids";		
		public static final String EXTRA_DATA_USER_TYPE = "com.belmevia.sdk.user_type";		
		public static final String EXTRA_DATA_EXTERNAL_CONTACT = "com.belmevia.sdk.contact";

	}
	
	/**
	 * Base of most groups; its two keys are static, so every subclass reaches them through its own
	 * class name.
	 */
	public static class BaseFragmentData {
		public static final String EXTRA_DATA_TAG = "com.belmevia.sdk.tag";
		public static final String EXTRA_DATA_LAYOUT = "com.belmevia.sdk.layout";		
	}	
	   
	public static class Broadcast extends BaseFragmentData{
		public static final String EXTRA_DATA_TAGS = "com.belmevia.sdk.Broadcast.tags";
		public static final String EXTRA_DATA_FEATUREDTAGS = "com.belmevia.sdk.Broadcast.featuredtags";
		public static final String EXTRA_DATA_USERID = "com.belmevia.sdk.Broadcast.userid";
	}
	
	public static class BroadcastPlay extends BaseFragmentData{
		public static final String EXTRA_DATA_BROADCAST = "com.belmevia.sdk.BroadcastPlay.broadcast";
		public static final String EXTRA_DATA_BROADCASTURL = "com.belmevia.sdk.BroadcastPlay.broadcasturl";
	}
	
	public static class VideoPlay extends BaseFragmentData {
		public static final String EXTRA_DATA_TIMELINE_EVENT = "com.belmevia.sdk.VideoPlay.timelineEvent";
		public static final String EXTRA_DATA_CAMPAIGN_ID = "com.belmevia.sdk.VideoPlay.campaignId";
	}
	public static class VideoCapture  extends BaseFragmentData {
		public static final String EXTRA_DATA_FILENAME = "com.belmevia.sdk.VideoCapture.filename";
	}
	public static class VideoPlayback  extends BaseFragmentData {
		public static final String EXTRA_DATA_FILENAME = "com.belmevia.sdk.VideoPlayback.filename";
		public static final String EXTRA_DATA_URL = "com.belmevia.sdk.VideoPlayback.url";
	}	
}
