/*
 * Wires an anonymous controller factory that builds SCAddGroupController from the caller's filter
 * provider and selection key. The layout comes from the SDK's select-contacts view description,
 * and the controller needs no further setup here.
 */
package com.belmevia.sdk.pub.gui.addgroup.controller;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.filter.IBaseFilter;
import com.belmevia.sdk.pub.gui.core.filter.SCFriendFilterFactory;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.StringPair;

/**
 * Popup that picks the members of a new group.
 */
public class SCAddGroupFactory extends SCBaseFactory<IAddGroupController> {
	/**
	 * Each call to onCreateFilter makes a new friend filter from SCFriendFilterFactory.create with
	 * null and 64 as its arguments, so controllers never share one filter object.
	 */
	public static final IFilterProvider<SCFriendData, String> DEFAULT_FILTER_PROVIDER = new IFilterProvider<SCFriendData, String>() {
		@Override
		public IBaseFilter<SCFriendData, String> onCreateFilter() {
			return SCFriendFilterFactory.create(null, 64);
		}
	};

	public SCAddGroupFactory(final IFilterProvider<SCFriendData, String> filterProvider, final StringPair selectionKey) {
		// The inner factory is built with null in place of a result dispatcher.
		super(new SCBaseControllerFactory<IAddGroupController>(null) {
			@Override
			public IAddGroupController onCreateController(View view, SCViewDescription vd) {
				// Unlike the contact invite factory, the whole StringPair key is passed on rather
				// than only its first string.
				return new SCAddGroupController(view, vd, filterProvider, selectionKey);
			}
		});
	}

	@Override
	protected void onInitController(IAddGroupController controller) {
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().selectContacts();
	}
}
