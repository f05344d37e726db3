package com.belmevia.sdk.pub.c2callclient.events;

/**
 * The type each SCEvent carries. FriendExtraEvent reports Contacts rather than a constant of its
 * own, so listeners for Contacts also receive it.
 */
public enum C2CallEventType {
	None,
	Ring,
	HangUp,
	Connected,
	ConnectionFailed,
	Ringing,
	MessageIn,
	NotifyStatusChanged,
	InsertMessage,
	Call,
	Payment,
	Generic,
	FriendsUpdate,
	HandleInvite,
	Error,
	Info,
	ContactsUpdate,
	OpenInvites,
	CallHistoryUpdate,
	MessageHistoryUpdate,
	Presence,
	MissedCall,
	UserProfile,
	IncomingCall,
	RemoveFriend,
	RemoveContact,
	CreditsUpdate,
	Invite,
	FinishedInitialization,
	ConnectionLost,
	NewRelations,
	GroupCall,
	GroupCallStarted,
	GroupCallTerminated,
	LoginSuccess,
	Friends,
	Contacts,
	BoardEvent,
	/**
	 * Event that contains generic SIP notification content.
	 * See SCSipEvent for further details.
	 */
	SipEvent,
	/**
	 * Event that notifies the App that the first video frame of the remote
	 * party has been received.
	 */
	FirstVideoFrameReceived,
	/**
	 * Event that notifies the App that the size of the camera preview has
	 * changed.
	 */
	CamPreviewSizeChanged,
	/**
	 * Event that carries the content of a push message.
	 * See PushEvent and SCPushMessage for details.
	 */
	PushEvent,
	/**
	 * Event that carries a read report for a chat message.
	 */
	ReadReport
}
