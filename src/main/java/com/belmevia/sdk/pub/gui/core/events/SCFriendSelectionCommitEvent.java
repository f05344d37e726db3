/*
 * Selection commit event for friends, typed FriendSelectionCommit, carrying a key and ids.
 */
package com.belmevia.sdk.pub.gui.core.events;

public class SCFriendSelectionCommitEvent extends SCSelectionCommitEvent {
	public SCFriendSelectionCommitEvent(String key, String[] ids) {
		super(SCControllerEventType.FriendSelectionCommit, key, ids);
	}
}
