/*
 * Names the analytics events the app reports. Each constant carries the string that Flurry passes
 * on as the event name through value(). That string, and not the constant name, is what is sent,
 * and the two often differ: LoggedIn sends "Logged in". Renaming a constant leaves its reported
 * name unchanged; editing the string changes it.
 */
package com.belmevia.sdk.thirdparty.flurry;

public enum FlurryEventType {

	/**
	 * None carries a null name, and Flurry.onEvent(None) forwards that null to the provider as the
	 * event name.
	 */
	None(null),
	Start("Start"),
	StartupLoginClicked("StartupLoginClicked"),
	StartupRegisterClicked("StartupRegisterClicked"),
	StartupFacebookClicked("StartupFacebookClicked"),
	/**
	 * Strings with spaces are sent exactly as written, because value() applies no formatting.
	 */
	LoggedIn("Logged in"),
	AppToForeground("AppToForeground"),
	Exit("Exit"),
	CallOut("CallOut"),
	CallIn("CallIn"),
	CallByDialpad("Call by dialpad"),
	CallTestCall("Call TestCall"),
	CallVoip("Call VoIP"),
	CallPSTN("Call PSTN"),
	ChangePassword("Change password"),
	ConfirmInvitation("Confirm invitation"),
	RejectInvitation("Reject invitation"),
	InviteButtonClicked("InviteButtonClicked"),
	InviteSingle("Invite single user"),
	InviteLocalContacts("Invited some local contacts"),
	InviteLocalContactSuccess("One local contact invited"),
	InviteLocalContactFailed("One local contact invite-error"),
	InviteWebContact("Invite web contact"),
	MessageIn("MessageIn"),
	MessageOut("MessageOut"),
	SmsOut("SmsOut"),
	PaymentOpened("Payment opened"),
	PaymentAddCreditClicked("Payment AddCredit clicked"),
	GetUserSession("GetUserSession"),
	GetUserSessionFB("GetUserSessionFB"),
	RegisterClicked("RegisterClicked"),
	RegisterSuccess("RegisterSuccess"),
	RegisterFailed("RegisterFailed"),
	RegisterFailedLoginSucess("RegisterFailedLoginSuccess"),
	RegisterFacebook("RegisterFacebook"),
	RemoveCallHistory("Remove call history"),
	RemoveChatHistory("Remove chat history"),
	RemoveMessageHistory("Remove message history"),
	RemoveContact("Remove contact"),
	RemoveFriend("Remove friend"),
	SetCallForward("Set CallForward"),
	ShowDialpad("Show Dialpad"),
	ShowLoginScreen("Show LoginScreen"),
	ShowPriceInfo("Show PriceInfo"),
	ShowRegisterSrceen("Show RegisterSrceen"),
	ShowUserDetails("Show user details"),
	UpdateUserProfile("Update user profile"),
	RichMessageDialogOpened("RichMessage Dialog opened"),
	VideoCallInitite("VideoCall Initiate"),
	VideoCallTake("VideoCall Take"),
	VideoCallZoomClicked("VideoCall ZoomClicked"),
	VideoCallRotateCamClicked("VideoCall RotateCamCicked"),
	VideoCallToggleCamClicked("VideoCall ToggleCamCicked"),
	VideoCallHangupClicked("VideoCall HangupClicked"),
	VideoCallShowControlsClicked("VideoCall ShowControlsClicked"),
	LowCreditHint("LowCreditHint"),
	LowCreditHintClicked("LowCreditHintClicked"),
	OfferWallClicked("OfferWallClicked"),
	OfferWallBannerClicked("OfferWallBannerClicked"),
	OfferWallHint("OfferWallHint"),
	OfferWallOpened("OfferWallOpened"),
	OfferWallEmpty("OfferWallEmpty"),
	/**
	 * The A and B constants belong to two welcome screen variants, and each variant's strings
	 * carry their own prefix; for example WelcomeA_LaterClicked sends
	 * "Welcome_A_InviteLaterClicked".
	 */
	WelcomeViewShowA("ShowWelcomView_A"),
	WelcomeViewShowB("ShowWelcomView_B"),
	WelcomeA_BackPressed("Welcome_A_BackPressed"),
	WelcomeB_BackPressed("Welcome_B_BackPressed"),
	WelcomeA_InviteEmailClicked("Welcome_A_InviteEmailClicked"),
	WelcomeA_InviteSmsClicked("Welcome_A_InviteSmsClicked"),
	WelcomeA_LaterClicked("Welcome_A_InviteLaterClicked"),
	WelcomeA_MoreClicked("Welcome_A_MoreClicked"),
	WelcomeA_AddressBookAccessDisabled("Welcome_A_AddressBookAccessDisabled"),
	WelcomeA_AddressBookAccessEnabled("Welcome_A_AddressBookAccessEnabled"),
	WelcomeB_AutoSetupClicked("Welcome_B_AutoSetupClicked"),
	WelcomeB_ManualSetupClicked("Welcome_B_ManuaSetupClicked"),
	WelcomeB_MoreClicked("Welcome_B_MoreClicked"),
	WelcomeB_SkipClicked("Welcome_B_SkipClicked"),
	WelcomeB_AddressBookAccessDisabled("Welcome_B_AddressBookAccessDisabled"),
	WelcomeB_AddressBookAccessEnabled("Welcome_B_AddressBookAccessEnabled"), 
	AarkiCPI("Aarki CPI"),
	CreateGroup("CreateGroup"),
	PushReceived("PushReceived"),
	/**
	 * The Clicked constants and the plain Send constants below have separate strings, so each is
	 * logged as a separate event.
	 */
	RichMediaAttachClicked("RichMediaAttachClicked"),
	RichMediaSendPhotoClicked("RichMediaSendPhotoClicked"),
	RichMediaPhotoFromGalleryClicked("RichMediaPhotoFromGalleryClicked"),
	RichMediaPhotoFromCamClicked("RichMediaPhotoFromCamClicked"),
	RichMediaSendVideoClicked("RichMediaSendVideoClicked"),
	RichMediaVideoFromGalleryClicked("RichMediaVideoFromGalleryClicked"),
	RichMediaVideoFromCamClicked("RichMediaVideoFromCamClicked"),
	RichMediaSendLocationClicked("RichMediaSubmitLocationClicked"),
	RichMediaSendContactClicked("RichMediaSendContactClicked"),
	RichMediaSendFriendClicked("RichMediaShareFriendClicked"), 
	RichMediaSendVoiceMailClicked("RichMediaSubmitVoiceMailClicked"), 
	RichMediaSendPhoto("RichMediaSendPhoto"),
	RichMediaSendVideo("RichMediaSendVideo"),
	RichMediaSendLocation("RichMEdiaSendLocation"),
	RichMediaSendVoiceMail("RichMediaSendVoiceMail"),
	RichMediaSendContact("RichMediaSendContact"),
	RichMediaSendFriend("RichMediaSendFriend"),
	/**
	 * New constants go before the lone semicolon; Java allows the trailing comma after the last
	 * one.
	 */
	OfflineByPacketFragmentation("OfflineByPacketFragmentation"),
	;
	
	/**
	 * Set once by the constructor, and nothing in the enum changes it afterward.
	 */
	private String _value;
	
	/**
	 * Enum constructors are implicitly private; each constant above passes its event string here.
	 */
	private FlurryEventType(String value) {
		_value = value;
	}
	
	/**
	 * Returns the stored string unchanged, which is null for None.
	 */
	public String value() {
		return _value;
	}
}
