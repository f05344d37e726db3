/*
 * Builds the group-detail screen: the view description is the group-detail entry from the
 * C2CallSdk singleton, and once the base factory has created the controller, onInitController
 * hands it the SCFriendGroup given at construction.
 */
package com.belmevia.sdk.pub.gui.groupdetail.controller;

import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class GroupDetailFactory extends SCBaseFactory<IGroupDetailController> {
	// ////////////////////////////////////////////////////
	// Member
	// ////////////////////////////////////////////////////
	private final SCFriendGroup _data;
	
	// //////////////////////////////////////////////
	// Construction / initialization
	// ////////////////////////////////////////////////////
	public GroupDetailFactory(SCFriendGroup data){
		// Uses the default SCGroupDetailControllerFactory, built with a null argument.
		this(new SCGroupDetailControllerFactory(null), data);
	}
	
	public GroupDetailFactory(IGroupDetailControllerFactory controllerFactory, SCFriendGroup data) {
		super(controllerFactory);		
		_data = data;
	}

	// ====================================================
	// [Protected] 
	// ====================================================
	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().groupDetail();
	}

	@Override
	protected void onInitController(IGroupDetailController controller) {
		// With no group supplied, the controller is returned without setData being called.
		if(_data == null){
			return;
		}
		
		controller.setData(_data);		
	}
}
