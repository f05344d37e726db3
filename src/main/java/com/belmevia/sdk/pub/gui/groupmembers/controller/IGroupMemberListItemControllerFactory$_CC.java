/*
 * Holds the default body of the factory's untyped onCreateController as a static method that takes
 * the factory as its first argument.
 */
package com.belmevia.sdk.pub.gui.groupmembers.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IListItemController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public final class IGroupMemberListItemControllerFactory$_CC {

	// Forwards the untyped variant to the SCFriendData overload
	public static IListItemController $default$onCreateController(IGroupMemberListItemControllerFactory _this,
			View view, SCViewDescription viewDescription, Object data) {
		// The cast throws ClassCastException for data that is not an SCFriendData, while null
		// passes straight through to the typed overload.
		IListItemController controller = _this.onCreateController(view, viewDescription, (SCFriendData)data);
		return controller;
	}
}
