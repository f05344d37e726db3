/*
 * Supplies one SCViewDescription for each screen or list row of the SDK, from sign-in and
 * registration through calls, contacts, messaging and groups to the broadcast views. Each
 * controller can then be built with a description for its view, and SCBaseController rejects a
 * null description in its constructor. Only boardListItem differs, returning an
 * SCViewDescriptionMap instead of a single description.
 */
package com.belmevia.sdk.pub.gui.core.controller;

public interface IViewDescriptionFactory
{
	SCViewDescription login();
	SCViewDescription register();
	SCViewDescription forgotPass();
	SCViewDescription changePass();
	SCViewDescription verifyNumber();
	SCViewDescription callbar();
	SCViewDescription contacts();
	SCViewDescription incomingCall();
	SCViewDescription videoCall();
	SCViewDescription contactDetail();
	SCViewDescription customStatus();
	SCViewDescription pickNumber();
	SCViewDescription videoSlot();
	SCViewDescription profile();
	SCViewDescription dialpad();
	SCViewDescription newMessage();
	SCViewDescription friendListItem();
	SCViewDescription selectContactListItem();
	SCViewDescription selectFriends();
	SCViewDescription selectContacts();
	SCViewDescription offerwall();
	SCViewDescription timeline();
	SCViewDescriptionMap boardListItem();
	SCViewDescription addFriend();
	SCViewDescription groupDetail();
	SCViewDescription groupMemberListItem();
	SCViewDescription shareLocation();
	SCViewDescription friends();
	SCViewDescription audioRecord();
	SCViewDescription board();
	SCViewDescription invite();
	SCViewDescription forwardCalls();
	SCViewDescription callMeLink();
	SCViewDescription videoChat();
	SCViewDescription VideoCallFloatWindow();
	SCViewDescription offerwallListItem();
	SCViewDescription broadcastList();
	SCViewDescription broadcastChat();
	SCViewDescription broadcastControls();
	SCViewDescription broadcastVideo();
	SCViewDescription broadcastStart();
	SCViewDescription broadcastRecording();
	SCViewDescription broadcastStatus();
}
