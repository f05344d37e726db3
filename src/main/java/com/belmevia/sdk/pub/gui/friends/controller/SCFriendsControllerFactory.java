/*
 * Builds the friends controller from three parts: the row view description taken from the SDK's
 * global view descriptions, a new friend row factory that shares this factory's result dispatcher,
 * and the request listener given at construction.
 */
package com.belmevia.sdk.pub.gui.friends.controller;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.SCFriendListItemControllerFactory;

public class SCFriendsControllerFactory extends SCBaseControllerFactory<IFriendsController> {
	public SCFriendsControllerFactory(SCActivityResultDispatcher resultDispatcher, IControllerRequestListener requestListener) {
		super(resultDispatcher, requestListener);
	}

	@Override
	public IFriendsController onCreateController(View view, SCViewDescription vd) {
		// A new row factory is made on each call, so no two controllers share one.
		return new SCFriendsController(view, vd, C2CallSdk.instance().getVD().friendListItem(), new SCFriendListItemControllerFactory(getResultDispatcher()), getRequestListener());
	}
}
