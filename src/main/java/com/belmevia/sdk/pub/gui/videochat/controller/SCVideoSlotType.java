/*
 * Kinds of video slot; the slot controller treats only Preview specially.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

public enum SCVideoSlotType {
	Preview,
	Peer,
	GroupMember	
}
