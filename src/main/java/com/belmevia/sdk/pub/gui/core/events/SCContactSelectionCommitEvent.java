/*
 * Selection commit event for contacts, typed ContactSelectionCommit, carrying a key and ids.
 */
package com.belmevia.sdk.pub.gui.core.events;

public class SCContactSelectionCommitEvent extends SCSelectionCommitEvent {
	public SCContactSelectionCommitEvent(String key, String[] ids) {
		super(SCControllerEventType.ContactSelectionCommit, key, ids);
	}
}
