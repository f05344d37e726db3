/*
 * Shows the timeline: SCBaseFragment receives the sc_timeline layout, the timeline view
 * description and an SCTimelineController whose third argument is null. Every time the fragment is
 * created, it first asks SCCoreFacade to update the timeline.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.timeline.core.ITimelineController;
import com.belmevia.sdk.pub.gui.timeline.core.SCTimelineController;

public class SCTimelineFragment extends SCBaseFragment<ITimelineController, IFragmentCallbacks> {
	
	/**
	 * The only factory: the arguments are passed through untouched, and the implicit constructor
	 * gives the base class no callbacks class.
	 */
	public static SCTimelineFragment create(Bundle data) {
		SCTimelineFragment frag = new SCTimelineFragment();
		frag.setArguments(data);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on every onCreate, including when the system recreates the fragment, so each
		// instance triggers an update.
		SCCoreFacade.instance().updateTimeline(0L);
	}

	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_timeline;
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().timeline();
	}
	
	@Override
	protected ITimelineController onCreateController(View view, SCViewDescription vd) {
		return new SCTimelineController(view, vd, null);
	}
	
}
