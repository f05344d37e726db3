/*
 * Video-call screen fragment built on SCBaseFragment's setup: it supplies the video-call view
 * description from C2CallSdk and an SCVideoCallController built on the inflated view. It falls
 * back to the sc_videocall layout when no layout id is given.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.videocall.controller.IVideoCallController;
import com.belmevia.sdk.pub.gui.videocall.controller.SCVideoCallController;

public class SCVideoCallFragment extends SCBaseFragment<IVideoCallController, SCVideoCallFragment.Callbacks>  {



	





	public static interface Callbacks extends IFragmentCallbacks{
	
	}	


	
	public SCVideoCallFragment() {
		// Passing Callbacks.class makes onAttach require the hosting activity to implement
		// Callbacks, or onAttach throws IllegalStateException.
		super(Callbacks.class);
	}
	
	

	
	public static SCVideoCallFragment create(int layout){
		Bundle args = new Bundle();
		// Stored under the same key that SCBaseFragment.onCreate reads; a value of 0 there means
		// getDefaultLayout is used instead.
		args.putInt("com.belmevia.sdk.layout", layout);
		SCVideoCallFragment fragment = new SCVideoCallFragment();
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_videocall;
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().videoCall();
	}


	@Override
	protected IVideoCallController onCreateController(View view, SCViewDescription viewDescription) {
		return new SCVideoCallController(view, viewDescription);
	}

}
