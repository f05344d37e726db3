/*
 * Builds, for the SDK's screens and list items, descriptions that pair view holder keys with
 * layout resource ids looked up by name. Each accessor required by IViewDescriptionFactory reads
 * one static field of a private nested class. Java initializes a nested class only when one of its
 * static members is first used, so a screen's getId lookups run when its accessor is first called,
 * not when this factory is loaded or created. Each row is an int triple made of a holder constant,
 * a 0 and the result of getId. Board list items are the exception: a static block assembles one
 * description per item type and hands them out together as a map.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import com.belmevia.sdk.lib.util.device.ResourceUtils;
import com.belmevia.sdk.pub.gui.addfriend.controller.SCAddFriendViewHolder;
import com.belmevia.sdk.pub.gui.audiorecord.controller.SCAudioRecordViewHolder;
import com.belmevia.sdk.pub.gui.board.controller.SCBoardViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemBaseViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemCallViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemRichViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemTextViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemType;
import com.belmevia.sdk.pub.gui.broadcasting.chat.SCBroadcastChatViewHolder;
import com.belmevia.sdk.pub.gui.broadcasting.controls.SCBroadcasControlsViewHolder;
import com.belmevia.sdk.pub.gui.broadcasting.list.controller.SCBroadcastListViewHolder;
import com.belmevia.sdk.pub.gui.broadcasting.recording.controller.SCBroadcastRecordViewHolder;
import com.belmevia.sdk.pub.gui.broadcasting.start.SCBroadcastStartViewHolder;
import com.belmevia.sdk.pub.gui.broadcasting.video.controller.SCBroadcastVideoViewHolder;
import com.belmevia.sdk.pub.gui.callbar.controller.SCCallbarViewHolder;
import com.belmevia.sdk.pub.gui.callmelink.controller.SCCallMeLinkViewHolder;
import com.belmevia.sdk.pub.gui.changepassword.controller.SCChangePassViewHolder;
import com.belmevia.sdk.pub.gui.contactdetail.controller.SCContactDetailViewHolder;
import com.belmevia.sdk.pub.gui.customstatus.controller.SCCustomStatusViewHolder;
import com.belmevia.sdk.pub.gui.dialpad.controller.SCDialpadViewHolder;
import com.belmevia.sdk.pub.gui.forgotpassword.controller.SCForgotPassViewHolder;
import com.belmevia.sdk.pub.gui.forward.controller.SCForwardViewHolder;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.SCFriendListItemViewHolder;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.core.BaseContactListItemViewHolder;
import com.belmevia.sdk.pub.gui.groupdetail.controller.SCGroupDetailViewHolder;
import com.belmevia.sdk.pub.gui.incomingcall.controller.SCCallInViewHolder;
import com.belmevia.sdk.pub.gui.invite.controller.SCInviteViewHolder;
import com.belmevia.sdk.pub.gui.newmessage.controller.SCNewMessageViewHolder;
import com.belmevia.sdk.pub.gui.offerwall.controller.SCOfferwallViewHolder;
import com.belmevia.sdk.pub.gui.offerwallitem.controller.SCOfferwallItemViewHolder;
import com.belmevia.sdk.pub.gui.picknumber.controller.core.SCBasePickNumberViewHolder;
import com.belmevia.sdk.pub.gui.profile.controller.SCProfileViewHolder;
import com.belmevia.sdk.pub.gui.register.controller.SCRegisterViewHolder;
import com.belmevia.sdk.pub.gui.selectcontacts.controller.SCSelectContactsViewHolder;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.SCSelectFriendListItemViewHolder;
import com.belmevia.sdk.pub.gui.selectfriends.controller.SCSelectFriendsViewHolder;
import com.belmevia.sdk.pub.gui.sharelocation.controller.SCShareLocationViewHolder;
import com.belmevia.sdk.pub.gui.timeline.core.SCTimelineViewHolder;
import com.belmevia.sdk.pub.gui.verifynumber.controller.SCVerifyNumberViewHolder;
import com.belmevia.sdk.pub.gui.videocall.controller.SCVideoCallViewHolder;
import com.belmevia.sdk.pub.gui.videochat.controller.SCVideoChatViewHolder;
import com.belmevia.sdk.pub.gui.videochat.controller.SCVideoSlotViewHolder;

/**
 * Holds no instance fields: every accessor returns an object kept in a static field, so all
 * factory instances hand out the same objects. If a caller modifies a returned description, for
 * example through add, every later caller of that accessor sees the change. The nested holder
 * classes are private, so only the accessors below can trigger their initialization.
 */
public class SCViewDescriptionFactory implements IViewDescriptionFactory{

	/**
	 * Every resource lookup in this class goes through here, and all of them run inside static
	 * initializers of the nested classes. If the lookup throws, Java wraps the error in
	 * ExceptionInInitializerError on the first access to that nested class and throws
	 * NoClassDefFoundError on every later access. From then on only that one screen's accessor
	 * keeps failing, while the others are unaffected. Being protected and static, it can also be
	 * used by subclasses that build their own descriptions.
	 */
	protected static int getId(String name){
		return ResourceUtils.getResourceId(name);
	}

	/**
	 * Example of the lazy path: the first call to callbar() initializes Callbar, which calls getId
	 * eleven times, once per row, and stores the result in its VD field. The second call reads the
	 * stored field and does no lookups at all.
	 */
	@Override
	public SCViewDescription callbar() {
		return Callbar.VD;
	}

	@Override
	public SCViewDescription incomingCall() {
		return IncomingCall.VD;
	}

	@Override
	public SCViewDescription verifyNumber() {
		return VerifyNumber.VD;
	}

	/**
	 * Returns an object separate from videoCall(), built from the same holder constants and
	 * resource names plus two more rows, one for the frame layout and one for the hide button.
	 */
	@Override
	public SCViewDescription VideoCallFloatWindow() {
		return VideoCallFloatWindow.VD;
	}

	@Override
	public SCViewDescription videoCall() {
		return VideoCall.VD;
	}

	@Override
	public SCViewDescription shareLocation() {
		return ShareLocation.VD;
	}

	@Override
	public SCViewDescription friends() {
		return Friends.VD;
	}

	@Override
	public SCViewDescription selectFriends() {
		return SelectFriends.VD;
	}

	@Override
	public SCViewDescription selectContacts() {
		return SelectContacts.VD;
	}

	/**
	 * Returns the selectable list item description, which has a checkbox row in place of the
	 * secure-flag row used by friendListItem().
	 */
	@Override
	public SCViewDescription selectContactListItem() {
		return SelectContactListItem.VD;
	}

	@Override
	public SCViewDescription newMessage() {
		return NewMessage.VD;
	}

	@Override
	public SCViewDescription groupDetail() {
		return GroupDetail.VD;
	}

	/**
	 * Returns a description with the same seven rows as friendListItem() listed in a different
	 * order, but held in its own object, so a change to one does not touch the other.
	 */
	@Override
	public SCViewDescription groupMemberListItem() {
		return GroupMemberListItem.VD;
	}

	@Override
	public SCViewDescription contactDetail() {
		return ContactDetail.VD;
	}

	@Override
	public SCViewDescription dialpad() {
		return Dialpad.VD;
	}

	/**
	 * Returns the description held by ContactListItem. No separate friend item class exists in
	 * this factory.
	 */
	@Override
	public SCViewDescription friendListItem() {
		return ContactListItem.VD;
	}

	@Override
	public SCViewDescription board() {
		return Board.VD;
	}

	/**
	 * Unlike the other accessors, this one returns a map of descriptions keyed by board item type,
	 * not a single description. The same map instance is returned on every call, and it is filled
	 * completely during BoardListItem's static initialization, before the first return.
	 */
	@Override
	public SCViewDescriptionMap boardListItem() {
		return BoardListItem.getDefaultListItemViewDescriptions();
	}

	@Override
	public SCViewDescription login() {
		return Login.VD;
	}

	@Override
	public SCViewDescription register() {
		return Register.VD;
	}

	@Override
	public SCViewDescription forgotPass() {
		return ForgotPass.VD;
	}

	@Override
	public SCViewDescription changePass() {
		return ChangePass.VD;
	}

	@Override
	public SCViewDescription addFriend() {
		return AddFriend.VD;
	}

	@Override
	public SCViewDescription profile() {
		return Profile.VD;
	}

	@Override
	public SCViewDescription pickNumber() {
		return PickNumber.VD;
	}

	@Override
	public SCViewDescription offerwall() {
		return Offerwall.VD;
	}

	@Override
	public SCViewDescription offerwallListItem() {
		return OfferwallListItem.VD;
	}

	@Override
	public SCViewDescription audioRecord() {
		return AudioRecord.VD;
	}

	@Override
	public SCViewDescription callMeLink() {
		return CallMeLink.VD;
	}

	@Override
	public SCViewDescription forwardCalls() {
		return ForwardCalls.VD;
	}

	@Override
	public SCViewDescription invite() {
		return Invite.VD;
	}

	@Override
	public SCViewDescription broadcastChat() {
		return BroadcastChat.VD;
	}

	@Override
	public SCViewDescription broadcastList() {
		return BroadcastList.VD;
	}

	@Override
	public SCViewDescription broadcastControls() {
		return BroadcastControls.VD;
	}
	
	/**
	 * Callers get null here, unlike every other accessor in this class, and no nested class or
	 * getId lookup is involved, so any code that uses this result has to check for null.
	 */
	@Override
	public SCViewDescription broadcastStatus() {
		return null;
	}

	@Override
	public SCViewDescription broadcastVideo() {
		return BroadcastVideo.VD;
	}

	@Override
	public SCViewDescription customStatus() {
		return CustomStatus.VD;
	}

	@Override
	public SCViewDescription timeline() {
		return Timeline.VD;
	}

	/**
	 * Returns the same rows as board() except for the list row, which resolves "sc_std_list"
	 * instead of "sc_board_list".
	 */
	@Override
	public SCViewDescription contacts() {
		return Contacts.VD;
	}
	
	@Override
	public SCViewDescription broadcastStart() {
		return BroadcastStart.VD;
	}

	@Override
	public SCViewDescription broadcastRecording() {
		return BroadcastRecording.VD;
	}
	
	@Override
	public SCViewDescription videoChat() {
		return VideoChat.VD;
	}

	@Override
	public SCViewDescription videoSlot() {
		return VideoSlot.VD;
	}

	// Each entry: {view holder key, 0, resource id}
	private static class Callbar {
		/**
		 * 11 rows. The picture row uses the shared SCBasePictureViewHolder key, which also appears
		 * in the incoming call, list item, detail, board item, profile and offer item
		 * descriptions. The other rows use keys from SCCallbarViewHolder. A resource name string
		 * here must match a layout id in the app, because it is resolved by name when this class
		 * is initialized.
		 */
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCBasePictureViewHolder.VD_PICTURE, 0, getId("sc_callbar_picture")},
				new int[]{SCCallbarViewHolder.VD_BUTTON_DTMF, 0, getId("sc_callbar_btn_dtmf")},
				new int[]{SCCallbarViewHolder.VD_SWITCH_SPEAKER, 0, getId("sc_callbar_switch_speaker")},
				new int[]{SCCallbarViewHolder.VD_SWITCH_MIC, 0, getId("sc_callbar_switch_mic")},
				new int[]{SCCallbarViewHolder.VD_BUTTON_GROUP_INFO, 0, getId("sc_callbar_btn_groupinfo")},
				new int[]{SCCallbarViewHolder.VD_TEXT_CALLEE, 0, getId("sc_callbar_label_name")},
				new int[]{SCCallbarViewHolder.VD_TEXT_STATUS, 0, getId("sc_callbar_label_status")},
				new int[]{SCCallbarViewHolder.VD_TEXT_DURATION, 0, getId("sc_callbar_label_duration")},
				new int[]{SCCallbarViewHolder.VD_TEXT_CREDITS, 0, getId("sc_callbar_label_credits")},
				new int[]{SCCallbarViewHolder.VD_TEXT_CODEC, 0, getId("sc_callbar_label_codec")},
				new int[]{SCCallbarViewHolder.VD_BUTTON_HANGUP, 0, getId("sc_callbar_btn_hangup")}
				);
	}

	/**
	 * 5 rows: the shared picture key, the caller name, and one reject button plus two accept
	 * buttons, one for audio and one for video.
	 */
	private static class IncomingCall {
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCBasePictureViewHolder.VD_PICTURE, 0, getId("sc_incoming_call_picture")},
				new int[]{SCCallInViewHolder.VD_TEXT_CALLER, 0, getId("sc_incoming_call_name")},
				new int[]{SCCallInViewHolder.VD_BUTTON_REJECT, 0, getId("sc_incoming_call_btn_reject")},
				new int[]{SCCallInViewHolder.VD_BUTTON_TAKE_AUDIO, 0, getId("sc_incoming_call_btn_take_audio")},
				new int[]{SCCallInViewHolder.VD_BUTTON_TAKE_VIDEO, 0, getId("sc_incoming_call_btn_take_video")}
				);
	}

	/**
	 * 10 rows, all keyed by SCVerifyNumberViewHolder constants. Rows for the edit fields and the
	 * info views appear here alongside the buttons, so the holder can find all of them through
	 * this single description.
	 */
	private static class VerifyNumber {
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCVerifyNumberViewHolder.VD_BUTTON_BROWSE_AREAS, 0, getId("sc_verifynumber_btn_choose")},
				new int[]{SCVerifyNumberViewHolder.VD_BUTTON_SUBMIT, 0, getId("sc_verifynumber_btn_submit")},
				new int[]{SCVerifyNumberViewHolder.VD_BUTTON_PINCALL, 0, getId("sc_verifynumber_btn_pincall")},
				new int[]{SCVerifyNumberViewHolder.VD_BUTTON_CANCEL, 0, getId("sc_verifynumber_btn_cancel")},
				new int[]{SCVerifyNumberViewHolder.VD_CONTAINER_PIN_CODE, 0, getId("sc_verifynumber_container_pin")},
				new int[]{SCVerifyNumberViewHolder.VD_EDIT_NUMBER, 0, getId("sc_verifynumber_edit_number")},
				new int[]{SCVerifyNumberViewHolder.VD_EDIT_PIN_CODE, 0, getId("sc_verifynumber_edit_pin")},
				new int[]{SCVerifyNumberViewHolder.VD_TEXT_ENTER_PIN_CODE, 0, getId("sc_verifynumber_label_enter_pin")},
				new int[]{SCVerifyNumberViewHolder.VD_TEXT_NUMBER_INFO, 0, getId("sc_verifynumber_info_number")},
				new int[]{SCVerifyNumberViewHolder.VD_VIEW_PIN_CODE_INFO, 0, getId("sc_verifynumber_info_code")}
				);
	}

	/**
	 * 19 rows. VideoCallFloatWindow repeats every one of these resource names, so renaming a
	 * layout id used here means changing it in both classes.
	 */
	private static class VideoCall {
		public static SCViewDescription VD = new SCViewDescription(
				new int[]{SCVideoCallViewHolder.VD_SURFACE_PREVIEW, 0, getId("sc_videocall_surface_preview")},
				new int[]{SCVideoCallViewHolder.VD_SURFAcE_VIDEO, 0, getId("sc_videocall_surface_video")},
				new int[]{SCVideoCallViewHolder.VD_CONTAINER_INFO, 0, getId("sc_videocall_container_info")},
				new int[]{SCVideoCallViewHolder.VD_CONTAINER_CONTROLS, 0, getId("sc_videocall_container_controls")},
				new int[]{SCVideoCallViewHolder.VD_CONTAINER_SLOTS, 0, getId("sc_videocall_container_slots")},
				new int[]{SCVideoCallViewHolder.VD_TEXT_CONNECTION, 0, getId("sc_videocall_label_connection")},
				new int[]{SCVideoCallViewHolder.VD_TEXT_FPS, 0, getId("sc_videocall_label_fps")},
				new int[]{SCVideoCallViewHolder.VD_TEXT_LOST_PACKETS, 0, getId("sc_videocall_label_lost_packets")},
				new int[]{SCVideoCallViewHolder.VD_TEXT_DATA_RATE, 0, getId("sc_videocall_label_datarate")},
				new int[]{SCVideoCallViewHolder.VD_TEXT_RESOLUTION, 0, getId("sc_videocall_label_resolution")},
				new int[]{SCVideoCallViewHolder.VD_TEXT_ENCODING_TIME, 0, getId("sc_videocall_label_encoding_costs")},
				new int[]{SCVideoCallViewHolder.VD_BUTTON_FILL_SCREEN, 0, getId("sc_videocall_btn_fullscreen")},
				new int[]{SCVideoCallViewHolder.VD_BUTTON_ROTATE_PREVIEW, 0, getId("sc_videocall_btn_ratio")},
				new int[]{SCVideoCallViewHolder.VD_BUTTON_SPEAKER, 0, getId("sc_videocall_btn_speaker")},
				new int[]{SCVideoCallViewHolder.VD_BUTTON_MIC, 0, getId("sc_videocall_btn_mic")},
				new int[]{SCVideoCallViewHolder.VD_BUTTON_TOGGLE_CAM, 0, getId("sc_videocall_toggle_cam")},
				new int[]{SCVideoCallViewHolder.VD_IMAGE_QUALITY, 0, getId("sc_videocall_icon_quality")},
				new int[]{SCVideoCallViewHolder.VD_BUTTON_HANGUP, 0, getId("sc_videocall_btn_hangup")},
				new int[]{SCVideoCallViewHolder.VD_PREVIEW_OVERLAY, 0, getId("sc_videocall_preview_overlay")}
				);
	}

	/**
	 * Same 19-row layout as VideoCall, but it uses SCVideoChatViewHolder keys and "sc_videochat_"
	 * names. It has slot rows in place of surface rows and a slot layout container in place of the
	 * slots container, and the rotate button resolves "sc_videochat_btn_rotate" rather than a
	 * ratio name.
	 */
	private static class VideoChat {
		public static SCViewDescription VD = new SCViewDescription(
				new int[]{SCVideoChatViewHolder.VD_SLOT_PREVIEW, 0, getId("sc_videochat_slot_preview")},
				new int[]{SCVideoChatViewHolder.VD_SLOT_VIDEO, 0, getId("sc_videochat_slot_video")},
				new int[]{SCVideoChatViewHolder.VD_CONTAINER_INFO, 0, getId("sc_videochat_container_info")},
				new int[]{SCVideoChatViewHolder.VD_CONTAINER_CONTROLS, 0, getId("sc_videochat_container_controls")},
				new int[]{SCVideoChatViewHolder.VD_CONTAINER_SLOT_LAYOUT, 0, getId("sc_videochat_continer_slot_layout")},
				new int[]{SCVideoChatViewHolder.VD_TEXT_CONNECTION, 0, getId("sc_videochat_label_connection")},
				new int[]{SCVideoChatViewHolder.VD_TEXT_FPS, 0, getId("sc_videochat_label_fps")},
				new int[]{SCVideoChatViewHolder.VD_TEXT_LOST_PACKETS, 0, getId("sc_videochat_label_lost_packets")},
				new int[]{SCVideoChatViewHolder.VD_TEXT_DATA_RATE, 0, getId("sc_videochat_label_datarate")},
				new int[]{SCVideoChatViewHolder.VD_TEXT_RESOLUTION, 0, getId("sc_videochat_label_resolution")},
				new int[]{SCVideoChatViewHolder.VD_TEXT_ENCODING_TIME, 0, getId("sc_videochat_label_encoding_costs")},
				new int[]{SCVideoChatViewHolder.VD_BUTTON_FILL_SCREEN, 0, getId("sc_videochat_btn_fullscreen")},
				new int[]{SCVideoChatViewHolder.VD_BUTTON_ROTATE_PREVIEW, 0, getId("sc_videochat_btn_rotate")},
				new int[]{SCVideoChatViewHolder.VD_BUTTON_SPEAKER, 0, getId("sc_videochat_btn_speaker")},
				new int[]{SCVideoChatViewHolder.VD_BUTTON_MIC, 0, getId("sc_videochat_btn_mic")},
				new int[]{SCVideoChatViewHolder.VD_BUTTON_TOGGLE_CAM, 0, getId("sc_videochat_toggle_cam")},
				new int[]{SCVideoChatViewHolder.VD_IMAGE_QUALITY, 0, getId("sc_videochat_icon_quality")},
				new int[]{SCVideoChatViewHolder.VD_BUTTON_HANGUP, 0, getId("sc_videochat_btn_hangup")},
				new int[]{SCVideoChatViewHolder.VD_PREVIEW_OVERLAY, 0, getId("sc_videochat_preview_overlay")}
				);
	}

	/**
	 * 21 rows: the 19 rows of VideoCall plus VD_FRAMELAYOUT, placed second, and VD_BUTTON_HIDE,
	 * placed before the quality icon. Since it is a separate nested class, opening the float
	 * window does not initialize VideoCall, and the reverse is also true.
	 */
	private static class VideoCallFloatWindow {
		public static SCViewDescription VD = new SCViewDescription(
				new int[]{SCVideoCallViewHolder.VD_SURFACE_PREVIEW, 0, getId("sc_videocall_surface_preview")},
				new int[]{SCVideoCallViewHolder.VD_FRAMELAYOUT, 0, getId("sc_videocall_frame")},
				new int[]{SCVideoCallViewHolder.VD_SURFAcE_VIDEO, 0, getId("sc_videocall_surface_video")},
				new int[]{SCVideoCallViewHolder.VD_CONTAINER_INFO, 0, getId("sc_videocall_container_info")},
				new int[]{SCVideoCallViewHolder.VD_CONTAINER_CONTROLS, 0, getId("sc_videocall_container_controls")},
				new int[]{SCVideoCallViewHolder.VD_CONTAINER_SLOTS, 0, getId("sc_videocall_container_slots")},
				new int[]{SCVideoCallViewHolder.VD_TEXT_CONNECTION, 0, getId("sc_videocall_label_connection")},
				new int[]{SCVideoCallViewHolder.VD_TEXT_FPS, 0, getId("sc_videocall_label_fps")},
				new int[]{SCVideoCallViewHolder.VD_TEXT_LOST_PACKETS, 0, getId("sc_videocall_label_lost_packets")},
				new int[]{SCVideoCallViewHolder.VD_TEXT_DATA_RATE, 0, getId("sc_videocall_label_datarate")},
				new int[]{SCVideoCallViewHolder.VD_TEXT_RESOLUTION, 0, getId("sc_videocall_label_resolution")},
				new int[]{SCVideoCallViewHolder.VD_TEXT_ENCODING_TIME, 0, getId("sc_videocall_label_encoding_costs")},
				new int[]{SCVideoCallViewHolder.VD_BUTTON_FILL_SCREEN, 0, getId("sc_videocall_btn_fullscreen")},
				new int[]{SCVideoCallViewHolder.VD_BUTTON_ROTATE_PREVIEW, 0, getId("sc_videocall_btn_ratio")},
				new int[]{SCVideoCallViewHolder.VD_BUTTON_SPEAKER, 0, getId("sc_videocall_btn_speaker")},
				new int[]{SCVideoCallViewHolder.VD_BUTTON_MIC, 0, getId("sc_videocall_btn_mic")},
				new int[]{SCVideoCallViewHolder.VD_BUTTON_TOGGLE_CAM, 0, getId("sc_videocall_toggle_cam")},
				new int[]{SCVideoCallViewHolder.VD_BUTTON_HIDE, 0, getId("sc_videocall_btn_hide")},
				new int[]{SCVideoCallViewHolder.VD_IMAGE_QUALITY, 0, getId("sc_videocall_icon_quality")},
				new int[]{SCVideoCallViewHolder.VD_BUTTON_HANGUP, 0, getId("sc_videocall_btn_hangup")},
				new int[]{SCVideoCallViewHolder.VD_PREVIEW_OVERLAY, 0, getId("sc_videocall_preview_overlay")}
				);
	}
	
	/**
	 * 3 rows for a single video slot: the surface, the name label and the info button.
	 */
	private static class VideoSlot{
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCVideoSlotViewHolder.VD_SURFACE_VIDEO, 0, getId("sc_videoslot_surface_video")},
				new int[]{SCVideoSlotViewHolder.VD_TEXT_NAME, 0, getId("sc_videoslot_text_name")},
				new int[]{SCVideoSlotViewHolder.VD_BUTTON_INFO, 0, getId("sc_videoslot_btn_info")}
				);	
	}

	/**
	 * 4 rows. The map row resolves "sc_share_location_mapview", so the layout has to declare that
	 * id for the holder to find its map view.
	 */
	private static class ShareLocation {
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCShareLocationViewHolder.VD_TEXT_ADDRESS, 0, getId("sc_share_location_label_address")},
				new int[]{SCShareLocationViewHolder.VD_LIST_PLACES, 0, getId("sc_share_location_list_places")},
				new int[]{SCShareLocationViewHolder.VD_BUTTON_SEND, 0, getId("sc_share_location_btn_submit")},
				new int[]{SCShareLocationViewHolder.VD_MAP, 0, getId("sc_share_location_mapview")}
				);
	}

	/**
	 * The list row takes its key from SCBaseListViewHolder and the six filter rows take theirs
	 * from SCBaseFilterListViewHolder. The filter resource names, including
	 * "sc_filter_edit_serach" spelled as written, are shared with Board and Contacts, so these
	 * three screens rely on the same filter ids.
	 */
	private static class Friends {
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCBaseListViewHolder.VD_LIST, 0, getId("sc_std_list")},
				new int[]{SCBaseFilterListViewHolder.VD_EDIT_SEARCH, 0, getId("sc_filter_edit_serach")},
				new int[]{SCBaseFilterListViewHolder.VD_CONTAINER_FILTER, 0, getId("sc_filter_container")},
				new int[]{SCBaseFilterListViewHolder.VD_CONTAINER_FILTER_DISPLAY, 0, getId("sc_filter_container_description")},
				new int[]{SCBaseFilterListViewHolder.VD_BUTTON_FILTER, 0, getId("sc_filter_btn_filter")},
				new int[]{SCBaseFilterListViewHolder.VD_TEXT_CURRENT_FILTER, 0, getId("sc_filter_text_description")},
				new int[]{SCBaseFilterListViewHolder.VD_BUTTON_CLEAR_FILTERS, 0, getId("sc_filter_btn_clear")}
		);

	}

	/**
	 * 2 rows. The resource names match SelectContacts exactly, but the submit key comes from
	 * SCSelectFriendsViewHolder, so each holder reads the button under its own constant.
	 */
	private static class SelectFriends {
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCBaseListViewHolder.VD_LIST, 0, getId("sc_std_list")},
				new int[]{SCSelectFriendsViewHolder.VD_BUTTON_SUBMIT, 0, getId("sc_select_contact_btn_submit")}
			);

	}

	/**
	 * Same resource names as SelectFriends. Its submit key comes from SCSelectContactsViewHolder
	 * instead.
	 */
	private static class SelectContacts {
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCBaseListViewHolder.VD_LIST, 0, getId("sc_std_list")},
				new int[]{SCSelectContactsViewHolder.VD_BUTTON_SUBMIT, 0, getId("sc_select_contact_btn_submit")}
			);

	}

	/**
	 * 7 rows over the "sc_frienditem_" ids. Keys come from three classes, since the list item
	 * base, picture and friend item holders each own some of them, and the extra checkbox row is
	 * keyed by SCSelectFriendListItemViewHolder.VD_SWITCH_SELECTED.
	 */
	private static class SelectContactListItem {
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{BaseContactListItemViewHolder.VD_MAIN, 0, getId("sc_frienditem_main")},
				new int[]{BaseContactListItemViewHolder.VD_ONLINE_STATUS, 0, getId("sc_frienditem_status")},
				new int[]{BaseContactListItemViewHolder.VD_NAME, 0, getId("sc_frienditem_title")},
				new int[]{SCBasePictureViewHolder.VD_PICTURE, 0, getId("sc_frienditem_picture")},
				new int[]{SCFriendListItemViewHolder.VD_FAVORITE, 0, getId("sc_frienditem_favorite")},
				new int[]{SCFriendListItemViewHolder.VD_BUTTON_DETAILS, 0, getId("sc_frienditem_btn_action")},
				new int[]{SCSelectFriendListItemViewHolder.VD_SWITCH_SELECTED, 0, getId("sc_frienditem_checkbox")}
				);
	}

	/**
	 * 7 rows: the same first six rows as SelectContactListItem, plus VD_SECURE for
	 * "sc_frienditem_secure" in place of the checkbox row.
	 */
	private static class ContactListItem {
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{BaseContactListItemViewHolder.VD_MAIN, 0, getId("sc_frienditem_main")},
				new int[]{BaseContactListItemViewHolder.VD_ONLINE_STATUS, 0, getId("sc_frienditem_status")},
				new int[]{BaseContactListItemViewHolder.VD_NAME, 0, getId("sc_frienditem_title")},
				new int[]{SCBasePictureViewHolder.VD_PICTURE, 0, getId("sc_frienditem_picture")},
				new int[]{SCFriendListItemViewHolder.VD_FAVORITE, 0, getId("sc_frienditem_favorite")},
				new int[]{SCFriendListItemViewHolder.VD_SECURE, 0, getId("sc_frienditem_secure")},
				new int[]{SCFriendListItemViewHolder.VD_BUTTON_DETAILS, 0, getId("sc_frienditem_btn_action")}
				);
	}

	/**
	 * The same key and resource pairs as ContactListItem, with the details-button and secure rows
	 * swapped in order.
	 */
	private static class GroupMemberListItem {
		public static SCViewDescription VD = new SCViewDescription(
				new int[]{BaseContactListItemViewHolder.VD_MAIN, 0, getId("sc_frienditem_main")},
				new int[]{BaseContactListItemViewHolder.VD_ONLINE_STATUS, 0, getId("sc_frienditem_status")},
				new int[]{BaseContactListItemViewHolder.VD_NAME, 0, getId("sc_frienditem_title")},
				new int[]{SCBasePictureViewHolder.VD_PICTURE, 0, getId("sc_frienditem_picture")},
				new int[]{SCFriendListItemViewHolder.VD_FAVORITE, 0, getId("sc_frienditem_favorite")},
				new int[]{SCFriendListItemViewHolder.VD_BUTTON_DETAILS, 0, getId("sc_frienditem_btn_action")},
				new int[]{SCFriendListItemViewHolder.VD_SECURE, 0, getId("sc_frienditem_secure")}
				);
	}

	/**
	 * 14 rows, all keyed by SCNewMessageViewHolder constants. They cover the recipient section,
	 * the share and SMS header containers, the price and character count labels, the message
	 * field, the send and attach buttons, an image preview and the secure checkbox.
	 */
	private static class NewMessage {
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCNewMessageViewHolder.VD_TEXT_NAME, 0, getId("sc_newmessage_label_name")},
				new int[]{SCNewMessageViewHolder.VD_TEXT_NUMBER, 0, getId("sc_newmessage_label_number")},
				new int[]{SCNewMessageViewHolder.VD_TEXT_TO, 0, getId("sc_newmessage_label_to")},
				new int[]{SCNewMessageViewHolder.VD_CONTAINER_SHARE, 0, getId("sc_newmessage_container_share")},
				new int[]{SCNewMessageViewHolder.VD_CONTAINER_SMS_HEADER, 0, getId("sc_newmessage_container_sms_header")},
				new int[]{SCNewMessageViewHolder.VD_TEXT_PRICE_INFO, 0, getId("sc_newmessage_label_priceinfo")},
				new int[]{SCNewMessageViewHolder.VD_TEXT_CHAR_COUNT, 0, getId("sc_newmessage_label_char_count")},
				new int[]{SCNewMessageViewHolder.VD_BUTTON_SHARE_FACEBOOK, 0, getId("sc_newmessage_btn_share_facebook")},
				new int[]{SCNewMessageViewHolder.VD_EDIT_MESSAGE, 0, getId("sc_newmessage_text")},
				new int[]{SCNewMessageViewHolder.VD_BUTTON_SEND, 0, getId("sc_newmessage_btn_send")},
				new int[]{SCNewMessageViewHolder.VD_BUTTON_ATTACH, 0, getId("sc_newmessage_btn_attach")},
				new int[]{SCNewMessageViewHolder.VD_IMAGE_PREVIEW, 0, getId("sc_board_btn_prev")},
				new int[]{SCNewMessageViewHolder.VD_CONTAINER_TO, 0, getId("sc_newmessage_section_to")},
				new int[]{SCNewMessageViewHolder.VD_CHECKBOX_SECURE, 0, getId("sc_newmessage_cb_secure")}
				);
	}

	/**
	 * 10 rows. The group name row uses an edit key but resolves a resource named as a label, so
	 * the holder reads whatever view carries that id.
	 */
	private static class GroupDetail {
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCBasePictureViewHolder.VD_PICTURE, 0, getId("sc_group_detail_picture")},
				new int[]{SCGroupDetailViewHolder.VD_EDIT_GROUP_NAME, 0, getId("sc_group_detail_label_name")},
				new int[]{SCGroupDetailViewHolder.VD_TEXT_ONLINE_STATUS, 0, getId("sc_group_detail_label_status")},
				new int[]{SCGroupDetailViewHolder.VD_BUTTON_VIDEO_CALL, 0, getId("sc_group_detail_btn_video")},
				new int[]{SCGroupDetailViewHolder.VD_BUTTON_CALL, 0, getId("sc_group_detail_btn_call")},
				new int[]{SCGroupDetailViewHolder.VD_BUTTON_MESSAGE, 0, getId("sc_group_detail_btn_msg")},
				new int[]{SCGroupDetailViewHolder.VD_TEXT_MODERATOR, 0, getId("sc_group_detail_label_moderator")},
				new int[]{SCGroupDetailViewHolder.VD_LIST_MEMBERS, 0, getId("sc_group_detail_list_members")},
				new int[]{SCGroupDetailViewHolder.VD_BUTTON_EDIT, 0, getId("sc_group_detail_btn_edit")},
				new int[]{SCGroupDetailViewHolder.VD_CHECKBOX_SECURE, 0, getId("sc_group_detail_cb_secure")}
				);
	}

	/**
	 * 14 rows. Profile numbers and extra numbers each get their own table row, and the add-number
	 * section has its own container row next to its button.
	 */
	private static class ContactDetail {
		public static SCViewDescription VD = new SCViewDescription(
				new int[]{SCBasePictureViewHolder.VD_PICTURE, 0, getId("sc_contact_detail_picture")},
				new int[]{SCContactDetailViewHolder.VD_TEXT_USERNAME, 0, getId("sc_contact_detail_label_name")},
				new int[]{SCContactDetailViewHolder.VD_TEXT_ONLINE_STATUS, 0, getId("sc_contact_detail_label_stats")},
				new int[]{SCContactDetailViewHolder.VD_ICON_FAVORITE, 0, getId("sc_contact_detail_icon_favorite")},
				new int[]{SCContactDetailViewHolder.VD_BUTTON_VIDEO_CALL, 0, getId("sc_contact_detail_btn_video")},
				new int[]{SCContactDetailViewHolder.VD_BUTTON_CALL, 0, getId("sc_contact_detail_btn_call")},
				new int[]{SCContactDetailViewHolder.VD_BUTTON_MESSAGE, 0, getId("sc_contact_detail_btn_msg")},
				new int[]{SCContactDetailViewHolder.VD_BUTTON_INVITE, 0, getId("sc_contact_detail_btn_invite")},
				new int[]{SCContactDetailViewHolder.VD_BUTTON_ADD_NUMBER, 0, getId("sc_contact_detail_btn_addnumber")},
				new int[]{SCContactDetailViewHolder.VD_BUTTON_SAVE, 0, getId("sc_contact_detail_btn_save")},
				new int[]{SCContactDetailViewHolder.VD_SECTION_ADD_NUMBER, 0, getId("sc_contact_detail_container_addnumber")},
				new int[]{SCContactDetailViewHolder.VD_TABLE_PROFILE_NUMBERS, 0, getId("sc_contact_detail_table_profile_numbers")},
				new int[]{SCContactDetailViewHolder.VD_TABLE_EXTRA_NUMBETRS, 0, getId("sc_contact_detail_table_extra_numbers")},
				new int[]{SCContactDetailViewHolder.VD_TEXT_EMAIL, 0, getId("sc_contact_detail_label_email")}
				);
	}

	/**
	 * 23 rows: 7 for the info, flag, number field, SMS and browse controls, 10 for the digit
	 * buttons 0 to 9, and 6 for the add, hash, delete, two extra and call buttons. Each digit key
	 * is paired with the resource of the same digit, so VD_BUTTON_7 resolves "sc_dialpad_btn_7".
	 */
	private static class Dialpad {
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCDialpadViewHolder.VD_TEXT_CREDITS, 0, getId("sc_dialpad_credits")},
				new int[]{SCDialpadViewHolder.VD_TEXT_PRICE_INFO, 0, getId("sc_dialpad_priceinfo_call")},
				new int[]{SCDialpadViewHolder.VD_TEXT_NUMBER_INFO, 0, getId("sc_dialpad_number_info")},
				new int[]{SCDialpadViewHolder.VD_IMAGE_FLAG, 0, getId("sc_dialpad_image_flag")},
				new int[]{SCDialpadViewHolder.VD_EDIT_NUMBER, 0, getId("sc_dialpad_edit_number")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_SMS, 0, getId("sc_dialpad_btn_sms")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_BROWSE_AREAS, 0, getId("sc_dialpad_btn_choose")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_0, 0, getId("sc_dialpad_btn_0")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_1, 0, getId("sc_dialpad_btn_1")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_2, 0, getId("sc_dialpad_btn_2")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_3, 0, getId("sc_dialpad_btn_3")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_4, 0, getId("sc_dialpad_btn_4")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_5, 0, getId("sc_dialpad_btn_5")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_6, 0, getId("sc_dialpad_btn_6")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_7, 0, getId("sc_dialpad_btn_7")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_8, 0, getId("sc_dialpad_btn_8")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_9, 0, getId("sc_dialpad_btn_9")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_ADD, 0, getId("sc_dialpad_btn_addsign")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_HASH, 0, getId("sc_dialpad_btn_hashsign")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_DELETE, 0, getId("sc_dialpad_btn_delete")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_EXTRA_1, 0, getId("sc_dialpad_btn_extra_1")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_EXTRA_2, 0, getId("sc_dialpad_btn_extra_2")},
				new int[]{SCDialpadViewHolder.VD_BUTTON_CALL, 0, getId("sc_dialpad_btn_call")}
				);
	}

	/**
	 * 8 rows: the list row, which resolves "sc_board_list", the VD_BUTTON_PREV row from
	 * SCBoardViewHolder, and the six filter rows shared with Friends and Contacts, listed in a
	 * different order.
	 */
	private static class Board {
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCBaseListViewHolder.VD_LIST, 0, getId("sc_board_list")},
				new int[]{SCBaseFilterListViewHolder.VD_CONTAINER_FILTER, 0, getId("sc_filter_container")},
				new int[]{SCBoardViewHolder.VD_BUTTON_PREV, 0, getId("sc_board_btn_prev")},
				new int[]{SCBaseFilterListViewHolder.VD_EDIT_SEARCH, 0, getId("sc_filter_edit_serach")},
				new int[]{SCBaseFilterListViewHolder.VD_CONTAINER_FILTER_DISPLAY, 0, getId("sc_filter_container_description")},
				new int[]{SCBaseFilterListViewHolder.VD_BUTTON_FILTER, 0, getId("sc_filter_btn_filter")},
				new int[]{SCBaseFilterListViewHolder.VD_TEXT_CURRENT_FILTER, 0, getId("sc_filter_text_description")},
				new int[]{SCBaseFilterListViewHolder.VD_BUTTON_CLEAR_FILTERS, 0, getId("sc_filter_btn_clear")}
				);
	}

	/**
	 * Builds all board item descriptions in one static block, so the first call to boardListItem()
	 * runs every getId lookup for every item type at once: 7 common rows, 1 text row, 3 call rows
	 * and 7 rich rows, 18 lookups in all.
	 */
	private static class BoardListItem {
		/**
		 * Filled only inside the static block below and handed out by reference. Callers therefore
		 * share this one map and every description stored in it.
		 */
		private static SCViewDescriptionMap __listItemViewDescriptions = new SCViewDescriptionMap();
		
		static{
			// The 7 rows every board item type receives: header, footer, header extra, time, main
			// bubble, picture and status. The common object is built once and then passed to each
			// type-specific description.
			SCViewDescription commonViewDescription = new SCViewDescription(
					new int[]{SCBoardListItemBaseViewHolder.VD_HEADER, 0, getId("sc_boarditem_header")},
					new int[]{SCBoardListItemBaseViewHolder.VD_FOOTER, 0, getId("sc_boarditem_footer")},
					new int[]{SCBoardListItemBaseViewHolder.VD_HEADER_EXTRA, 0, getId("sc_boarditem_number")},
					new int[]{SCBoardListItemBaseViewHolder.VD_TIME, 0, getId("sc_boarditem_time")},
					new int[]{SCBoardListItemBaseViewHolder.VD_MAIN, 0, getId("sc_boarditem_bubble")},
					new int[]{SCBasePictureViewHolder.VD_PICTURE, 0, getId("sc_boarditem_picture")},
					new int[]{SCBoardListItemBaseViewHolder.VD_STATUS, 0, getId("sc_boarditem_status")}
					);
			
			// A one-row description for the message text. It is given as an explicit int[][] with
			// a single inner row, where the other descriptions list their rows one by one.
			SCViewDescription textViewDescription = new SCViewDescription(
					new int[][]{{SCBoardListItemTextViewHolder.VD_MESSAGE, 0, getId("sc_boarditem_message")}}
					);
			// Gives the text description the 7 common rows through add. The same call is made on
			// the call and rich descriptions before anything is put into the map.
			textViewDescription.add(commonViewDescription);
			
			// 3 action buttons for call items: audio call, video call and message.
			SCViewDescription callViewDescription = new SCViewDescription(
					new int[]{SCBoardListItemCallViewHolder.VD_BUTTON_CALL, 0, getId("sc_boarditem_btn_call")},
					new int[]{SCBoardListItemCallViewHolder.VD_BUTTON_VIDEO, 0, getId("sc_boarditem_btn_video")},
					new int[]{SCBoardListItemCallViewHolder.VD_BUTTON_MESSAGE, 0, getId("sc_boarditem_btn_msg")}
					);
			callViewDescription.add(commonViewDescription);
			
			// 7 rows for rich items. Its text row reuses SCBoardListItemTextViewHolder.VD_MESSAGE,
			// but paired with "sc_boarditem_rich_text", so the same key points at a different view
			// than in the text description.
			SCViewDescription imageViewDescription = new SCViewDescription(
					new int[]{SCBoardListItemRichViewHolder.VD_IMAGE_PREVIEW, 0, getId("sc_boarditem_rich_image")},
					new int[]{SCBoardListItemRichViewHolder.VD_IMAGE_OVERLAY, 0, getId("sc_boarditem_rich_overlay")},
					new int[]{SCBoardListItemTextViewHolder.VD_MESSAGE, 0, getId("sc_boarditem_rich_text")},
					new int[]{SCBoardListItemRichViewHolder.VD_PROGRESSBAR, 0, getId("sc_boarditem_rich_progress")},
					new int[]{SCBoardListItemRichViewHolder.VD_PROGRESSBAR_IDLE, 0, getId("sc_boarditem_rich_idle")},
					new int[]{SCBoardListItemRichViewHolder.VD_BUTTON_ACTION, 0, getId("sc_boarditem_rich_btn_action")},
					new int[]{SCBoardListItemRichViewHolder.VD_MULTIPART_TEXT, 0, getId("sc_boarditem_txt_multipart")}
					);
			imageViewDescription.add(commonViewDescription);
					
			// 8 puts: Text and Call each get their own description, and the rich description
			// object is stored under six keys, Image, Audio, Video, Location, Friend and File.
			__listItemViewDescriptions.put(SCBoardListItemType.Text.value(), textViewDescription);
			__listItemViewDescriptions.put(SCBoardListItemType.Call.value(), callViewDescription);
			__listItemViewDescriptions.put(SCBoardListItemType.Image.value(), imageViewDescription);
			// Audio, Video, Location, Friend and File map to the very object stored for Image, so
			// a change made through any one of these keys shows up under all six.
			__listItemViewDescriptions.put(SCBoardListItemType.Audio.value(), imageViewDescription);
			__listItemViewDescriptions.put(SCBoardListItemType.Video.value(), imageViewDescription);
			__listItemViewDescriptions.put(SCBoardListItemType.Location.value(), imageViewDescription);
			__listItemViewDescriptions.put(SCBoardListItemType.Friend.value(), imageViewDescription);
			__listItemViewDescriptions.put(SCBoardListItemType.File.value(), imageViewDescription);
		}
		
		
		
		/**
		 * Returns the map itself, so the result equals the field after the static block has
		 * finished.
		 */
		public static SCViewDescriptionMap getDefaultListItemViewDescriptions() {
			return __listItemViewDescriptions;
		}
	}

	/**
	 * Its keys are written as the literals 1 to 5 rather than taken from a view holder class, so
	 * they must match the constants of whichever holder reads this description.
	 */
	private static class Login {
		public static SCViewDescription VD = new SCViewDescription(
				new int[]{1, 0, getId("sc_login_edit_email")},
				new int[]{2, 0, getId("sc_login_edit_password")},
				new int[]{3, 0, getId("sc_login_btn_submit")},
				new int[]{4, 0, getId("sc_login_btn_forgot_pass")},
				new int[]{5, 0, getId("sc_login_switch_remember_pass")}
				);
	}

	/**
	 * 7 rows, all keyed by SCRegisterViewHolder: five edit fields, a country chooser and the
	 * register button.
	 */
	private static class Register {
		public static SCViewDescription VD = new SCViewDescription(
				new int[]{SCRegisterViewHolder.VD_EDIT_EMAIL, 0, getId("sc_register_edit_email")},
				new int[]{SCRegisterViewHolder.VD_EDIT_FIRST_NAME, 0, getId("sc_register_edit_firstname")},
				new int[]{SCRegisterViewHolder.VD_EDIT_LAST_NAME, 0, getId("sc_register_edit_lastname")},
				new int[]{SCRegisterViewHolder.VD_EDIT_PASSWORD, 0, getId("sc_register_edit_pass")},
				new int[]{SCRegisterViewHolder.VD_EDIT_PASSWORD_RETYPE, 0, getId("sc_register_edit_pass_retype")},
				new int[]{SCRegisterViewHolder.VD_CHOOSE_COUNTRY, 0, getId("sc_register_choose_country")},
				new int[]{SCRegisterViewHolder.VD_BUTTON_REGISTER, 0, getId("sc_register_btn_submit")}
				);
	}

	/**
	 * 2 rows: the email field and the submit button.
	 */
	private static class ForgotPass {
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCForgotPassViewHolder.VD_EDIT_EMAIL, 0, getId("sc_forgot_pass_edit_email")},
				new int[]{SCForgotPassViewHolder.VD_BUTTON_SUBMIT, 0, getId("sc_forgot_pass_btn_submit")}
				);
	}

	/**
	 * 4 rows: the old, new and retyped password fields and the save button.
	 */
	private static class ChangePass {
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCChangePassViewHolder.VD_EDIT_OLD_PASS, 0, getId("sc_changepass_oldpass")},
				new int[]{SCChangePassViewHolder.VD_EDIT_NEW_PASS, 0, getId("sc_changepass_newpass")},
				new int[]{SCChangePassViewHolder.VD_EDIT_RETYPE_PASS, 0, getId("sc_changepass_retype")},
				new int[]{SCChangePassViewHolder.VD_BUTTON_SAVE, 0, getId("sc_changepass_btn_save")}
				);
	}

	/**
	 * A single row, given in the explicit int[][] form.
	 */
	private static class AddFriend {
		public static final SCViewDescription VD = new SCViewDescription(
				new int[][]{{SCAddFriendViewHolder.VD_EDIT_FRIEND, 0, getId("sc_addfriend_input")}}
				);
	}

	/**
	 * 18 rows. The picture row uses the shared SCBasePictureViewHolder key, and every other row is
	 * keyed by SCProfileViewHolder. The four phone fields each have their own row, ahead of the
	 * save button.
	 */
	private static class Profile {
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCBasePictureViewHolder.VD_PICTURE, 0, getId("sc_profile_picture")},
				new int[]{SCProfileViewHolder.VD_PICTURE_OVERLAY, 0, getId("sc_profile_picture_add_overlay")},
				new int[]{SCProfileViewHolder.VD_EDIT_FIRST_NAME, 0, getId("sc_profile_edit_firstname")},
				new int[]{SCProfileViewHolder.VD_EDIT_LAST_NAME, 0, getId("sc_profile_edit_lastname")},
				new int[]{SCProfileViewHolder.VD_BUTTON_CHANGE_PASSWORD, 0, getId("sc_profile_btn_change_pass")},
				new int[]{SCProfileViewHolder.VD_BUTTON_CALL_FORWARD, 0, getId("sc_profile_btn_call_forward")},
				new int[]{SCProfileViewHolder.VD_BUTTON_CALLME_LINK, 0, getId("sc_profile_btn_callmelink")},
				new int[]{SCProfileViewHolder.VD_BUTTON_MANAGE_DID, 0, getId("sc_profile_btn_btn_did")},
				new int[]{SCProfileViewHolder.VD_BUTTON_OWN_NUMBER, 0, getId("sc_profile_btn_own_number")},
				new int[]{SCProfileViewHolder.VD_BUTTON_CREDIT, 0, getId("sc_profile_btn_credit")},
				new int[]{SCProfileViewHolder.VD_BUTTON_CONFIRM_EMAIL, 0, getId("sc_profile_btn_confirm_email")},
				new int[]{SCProfileViewHolder.VD_TEXT_EMAIL, 0, getId("sc_profile_label_email")},
				new int[]{SCProfileViewHolder.VD_TEXT_EMAIL_UNCONFIRMED, 0, getId("sc_profile_label_email_unconfirmed")},
				new int[]{SCProfileViewHolder.VD_EDIT_PHONE_WORK, 0, getId("sc_profile_edit_number_work")},
				new int[]{SCProfileViewHolder.VD_EDIT_PHONE_MOBILE, 0, getId("sc_profile_edit_number_mobile")},
				new int[]{SCProfileViewHolder.VD_EDIT_PHONE_HOME, 0, getId("sc_profile_edit_number_home")},
				new int[]{SCProfileViewHolder.VD_EDIT_PHONE_OTHER, 0, getId("sc_profile_edit_number_other")},
				new int[]{SCProfileViewHolder.VD_BUTTON_SAVE, 0, getId("sc_profile_edit_number_btn_save")}
				);
	}

	/**
	 * Keyed by SCBasePickNumberViewHolder's own VD_LIST constant, not by
	 * SCBaseListViewHolder.VD_LIST as the other list screens are.
	 */
	private static class PickNumber {
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCBasePickNumberViewHolder.VD_TEXT_FILTER, 0, getId("sc_picknumber_text_filter")},
				new int[]{SCBasePickNumberViewHolder.VD_EDIT_SEARCH, 0, getId("sc_picknumber_edit_search")},
				new int[]{SCBasePickNumberViewHolder.VD_LIST, 0, getId("sc_picknumber_list")}
				);
	}

	/**
	 * 8 rows for one offer item: main view, picture, name, description, reward, free label, type
	 * image and acronym label.
	 */
	private static class OfferwallListItem {
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCOfferwallItemViewHolder.VD_MAIN, 0, getId("sc_offeritem_main")},
				new int[]{SCBasePictureViewHolder.VD_PICTURE, 0, getId("sc_offeritem_picture")},
				new int[]{SCOfferwallItemViewHolder.VD_TEXT_NAME, 0, getId("sc_offeritem_label_name")},
				new int[]{SCOfferwallItemViewHolder.VD_TEXT_DESCRIPTION, 0, getId("sc_offeritem_label_description")},
				new int[]{SCOfferwallItemViewHolder.VD_TEXT_REWARD, 0, getId("sc_offeritem_label_raward")},
				new int[]{SCOfferwallItemViewHolder.VD_TEXT_FREE, 0, getId("sc_offeritem_label_free")},
				new int[]{SCOfferwallItemViewHolder.VD_IMAGE_TYPE, 0, getId("sc_offeritem_image_type")},
				new int[]{SCOfferwallItemViewHolder.VD_TEXT_ACRONYM, 0, getId("sc_offeritem_label_acronym")}
				);
	}

	/**
	 * 2 rows: a list keyed by SCBaseListViewHolder and a status label.
	 */
	private static class Offerwall {
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCBaseListViewHolder.VD_LIST, 0, getId("sc_offerwall_list")},
				new int[]{SCOfferwallViewHolder.VD_TEXT_STATUS, 0, getId("sc_offerwall_label_status")}
				);
	}

	/**
	 * 7 rows: record, play and submit buttons, time and recording labels, the amplitude progress
	 * view and the mic image.
	 */
	private static class AudioRecord {
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCAudioRecordViewHolder.VD_BUTTON_RECORD, 0, getId("sc_audiorecord_btn_record")},
				new int[]{SCAudioRecordViewHolder.VD_BUTTON_PLAY, 0, getId("sc_audiorecord_btn_play")},
				new int[]{SCAudioRecordViewHolder.VD_BUTTON_SUBMIT, 0, getId("sc_audiorecord_btn_submit")},
				new int[]{SCAudioRecordViewHolder.VD_TEXT_TIME, 0, getId("sc_audiorecord_label_time")},
				new int[]{SCAudioRecordViewHolder.VD_TEXT_RECORDING, 0, getId("sc_audiorecord_label_recording")},
				new int[]{SCAudioRecordViewHolder.VD_PROGRESS_AMPLITUDE, 0, getId("sc_audiorecord_amplitude")},
				new int[]{SCAudioRecordViewHolder.VD_IMAGE_MIC, 0, getId("sc_audiorecord_image_mic")}
				);
	}

	/**
	 * 3 rows: the link label, the activation switch and the share button.
	 */
	private static class CallMeLink {
		public static SCViewDescription VD = new SCViewDescription(
				new int[]{SCCallMeLinkViewHolder.VD_TEXT_CALLME_LINK, 0, getId("sc_callmelink_label_link")},
				new int[]{SCCallMeLinkViewHolder.VD_SWITCH_ACTIVATE, 0, getId("sc_callmelink_switch_activate")},
				new int[]{SCCallMeLinkViewHolder.VD_BUTTON_SHARE, 0, getId("sc_callmelink_btn_share")}
				);
	}

	/**
	 * 3 rows: the save button, the number field and the on/off switch.
	 */
	private static class ForwardCalls {
		public static SCViewDescription VD = new SCViewDescription(
				new int[]{SCForwardViewHolder.VD_BUTTON_SAVE, 0, getId("sc_forward_btn_save")},
				new int[]{SCForwardViewHolder.VD_EDIT_PHONE_NUMBER, 0, getId("sc_forward_edit_number")},
				new int[]{SCForwardViewHolder.VD_SWITCH_ON_OFF, 0, getId("sc_forward_switch")}
				);
	}

	/**
	 * 5 rows: first name, last name, email and message fields, plus the submit button.
	 */
	private static class Invite {
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCInviteViewHolder.VD_EDIT_FIRSTNAME, 0, getId("sc_invite_firstname")},
				new int[]{SCInviteViewHolder.VD_EDIT_LASTNAME, 0, getId("sc_invite_lastname")},
				new int[]{SCInviteViewHolder.VD_EDIT_EMAIL, 0, getId("sc_invite_email")},
				new int[]{SCInviteViewHolder.VD_EDIT_MESSAGE, 0, getId("sc_invite_message")},
				new int[]{SCInviteViewHolder.VD_BUTTON_SUBMIT, 0, getId("sc_invite_btn_submit")}
				);
	}

	/**
	 * 4 rows: the message field, the send button, the field's container and the chat list.
	 */
	private static class BroadcastChat {
		public static SCViewDescription VD = new SCViewDescription(
				new int[]{SCBroadcastChatViewHolder.VD_EDIT_MESSAGE, 0, getId("sc_broadcast_chat_edit_message")},
				new int[]{SCBroadcastChatViewHolder.VD_BTN_SEND, 0, getId("sc_broadcast_chat_btn_send")},
				new int[]{SCBroadcastChatViewHolder.VD_EDIT_CONTAINER, 0, getId("sc_broadcast_chat_edit_container")},
				new int[]{SCBroadcastChatViewHolder.VD_LIST, 0, getId("sc_broadcast_chat_list")}
				);
	}

	
	/**
	 * A single list row, given in the explicit int[][] form.
	 */
	private static class BroadcastList{
		public static SCViewDescription VD = new SCViewDescription(
				new int[][]{{SCBroadcastListViewHolder.VD_LIST, 0, getId("sc_broadcast_list")}}
				);
	}

	/**
	 * 2 rows, keyed by SCBroadcasControlsViewHolder constants as that class is named.
	 */
	private static class BroadcastControls {
		public static SCViewDescription VD = new SCViewDescription(
				new int[]{SCBroadcasControlsViewHolder.VD_BTN_HANGUP, 0, getId("sc_broadcast_controls_btn_hangup")},
				new int[]{SCBroadcasControlsViewHolder.VD_BTN_SWITCH_CAM, 0, getId("sc_broadcast_controls_btn_switch_cam")}
				);
	}

	/**
	 * 2 rows: the slot layout container and the video slot. The container name is spelled
	 * "continer" as written, matching the other slot layout ids in this class.
	 */
	private static class BroadcastVideo {
		public static SCViewDescription VD = new SCViewDescription(
				new int[]{SCBroadcastVideoViewHolder.VD_CONTAINER_SLOT_LAYOUT, 0, getId("sc_broadcast_video_continer_slot_layout")},
				new int[]{SCBroadcastVideoViewHolder.VD_SLOT_VIDEO, 0, getId("sc_broadcast_video_slot_video")}
				);
	}

	/**
	 * 4 rows: the status text, the predefined status list, and the clear and request-status
	 * buttons.
	 */
	private static class CustomStatus {
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCCustomStatusViewHolder.VD_TEXT_STATUS, 0, getId("sc_custom_status_txt_status")},
				new int[]{SCCustomStatusViewHolder.VD_LIST_PREDEFINED, 0, getId("sc_custom_status_list_predefined")},
				new int[]{SCCustomStatusViewHolder.VD_BUTTON_CLEAR, 0, getId("sc_custom_status_btn_clear")},
				new int[]{SCCustomStatusViewHolder.VD_BUTTON_REQUEST_STATUS, 0, getId("sc_custom_status_btn_request_status")}
				);
	}

	/**
	 * 2 rows: the preview slot and the slot layout container for recording.
	 */
	private static class BroadcastRecording {
		public static SCViewDescription VD = new SCViewDescription(
				new int[]{SCBroadcastRecordViewHolder.VD_SLOT_PREVIEW, 0, getId("sc_broadcast_record_slot_preview")},
				new int[]{SCBroadcastRecordViewHolder.VD_CONTAINER_SLOT_LAYOUT, 0, getId("sc_broadcast_record_continer_slot_layout")}
				);
	}

	/**
	 * 5 rows: the title field and the location, mode, switch-camera and start buttons.
	 */
	private static class BroadcastStart {
		public static SCViewDescription VD = new SCViewDescription(
				new int[]{SCBroadcastStartViewHolder.VD_EDIT_TITLE, 0, getId("sc_broadcast_start_edit_title")},
				new int[]{SCBroadcastStartViewHolder.VD_BTN_LOCATION, 0, getId("sc_broadcast_start_btn_location")},
				new int[]{SCBroadcastStartViewHolder.VD_BTN_MODE, 0, getId("sc_broadcast_start_btn_mode")},
				new int[]{SCBroadcastStartViewHolder.VD_BTN_SWITCH_CAM, 0, getId("sc_broadcast_start_btn_switch_cam")},
				new int[]{SCBroadcastStartViewHolder.VD_BTN_START, 0, getId("sc_broadcast_start_btn_start")}
				);
	}

	/**
	 * 8 rows: five media buttons (picture, photo, video, location and audio), the send button, the
	 * text field and the list.
	 */
	private static class Timeline {
		public static SCViewDescription VD = new SCViewDescription(
				new int[]{SCTimelineViewHolder.VD_BTN_PICTURE, 0, getId("sc_timeline_btn_picture")},
				new int[]{SCTimelineViewHolder.VD_BTN_PHOTO, 0, getId("sc_timeline_btn_photo")},
				new int[]{SCTimelineViewHolder.VD_BTN_VIDEO, 0, getId("sc_timeline_btn_video")},
				new int[]{SCTimelineViewHolder.VD_BTN_LOCATION, 0, getId("sc_timeline_btn_location")},
				new int[]{SCTimelineViewHolder.VD_BTN_AUDIO, 0, getId("sc_timeline_btn_audio")},
				new int[]{SCTimelineViewHolder.VD_BTN_SEND, 0, getId("sc_timeline_btn_send")},
				new int[]{SCTimelineViewHolder.VD_EDIT_TEXT, 0, getId("sc_timeline_edit_text")},
				new int[]{SCTimelineViewHolder.VD_LIST, 0, getId("sc_timeline_list")}
				);
	}

	/**
	 * 8 rows matching Board key for key, including SCBoardViewHolder.VD_BUTTON_PREV. Only the list
	 * row differs, since it resolves "sc_std_list" here and "sc_board_list" in Board.
	 */
	private static class Contacts {
		public static final SCViewDescription VD = new SCViewDescription(
				new int[]{SCBaseListViewHolder.VD_LIST, 0, getId("sc_std_list")},
				new int[]{SCBaseFilterListViewHolder.VD_CONTAINER_FILTER, 0, getId("sc_filter_container")},
				new int[]{SCBoardViewHolder.VD_BUTTON_PREV, 0, getId("sc_board_btn_prev")},
				new int[]{SCBaseFilterListViewHolder.VD_EDIT_SEARCH, 0, getId("sc_filter_edit_serach")},
				new int[]{SCBaseFilterListViewHolder.VD_CONTAINER_FILTER_DISPLAY, 0, getId("sc_filter_container_description")},
				new int[]{SCBaseFilterListViewHolder.VD_BUTTON_FILTER, 0, getId("sc_filter_btn_filter")},
				new int[]{SCBaseFilterListViewHolder.VD_TEXT_CURRENT_FILTER, 0, getId("sc_filter_text_description")},
				new int[]{SCBaseFilterListViewHolder.VD_BUTTON_CLEAR_FILTERS, 0, getId("sc_filter_btn_clear")}
				);
	}


}
