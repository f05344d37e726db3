/*
 * Kinds of controller events; event subclasses pass one to the base constructor.
 */
package com.belmevia.sdk.pub.gui.core.events;

public enum SCControllerEventType {
	Finish,
	InputValidityChanged,
	ListModusChanged,
	EditModusChanged,
	NumberPicked,
	OpenBoard,
	OpenContactDetail,
	OpenGroupDetail,
	ShareAudio,
	ShareLocation,
	SharePlace,
	FriendSelectionCommit,
	ContactSelectionCommit
}
