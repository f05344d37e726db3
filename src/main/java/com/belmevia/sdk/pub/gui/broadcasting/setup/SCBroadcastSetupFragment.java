/*
 * Runs the broadcast setup screen. It inflates the layout, builds the record, start and controls
 * controllers over it, starts camera video through a video slave, and subscribes to the core event
 * bus. When the start controller posts a broadcast-created event, the fragment stores the
 * broadcast id, builds a chat controller, shows the chat and controls containers, and hides the
 * start container. The flag and the id survive recreation through saved state. A group call event
 * starts a thread that reports the presentation until a terminating call event or onDestroy clears
 * `active` and wakes it through `mutex`.
 */
package com.belmevia.sdk.pub.gui.broadcasting.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.video.VideoCallManager;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCActivity;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCCallEvent;
import com.belmevia.sdk.pub.eventbus.events.SCGroupCallEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.broadcasting.chat.SCBroadcastChatController;
import com.belmevia.sdk.pub.gui.broadcasting.controls.SCBroadcastControlsController;
import com.belmevia.sdk.pub.gui.broadcasting.recording.controller.SCBroadcastRecordController;
import com.belmevia.sdk.pub.gui.broadcasting.start.SCBroadcastStartController;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.video.IVideoSlave;

public class SCBroadcastSetupFragment extends Fragment {

	protected SCBroadcastRecordController _recordController;
	protected SCBroadcastStartController _startController;
	protected SCBroadcastChatController _chatController;
	protected SCBroadcastControlsController _controlsController;

	/**
	 * Holds the most recently started reporter; each group call event with a known id replaces it.
	 */
	protected BroadcastProgress progress = null;

	protected View _view = null;
	/**
	 * Written to and read from the saved state under the key "BroadcastCreated"; "BroadcastId"
	 * holds the id.
	 */
	protected boolean broadcastCreated = false;
	protected String broadcastId = null;


	public static SCBroadcastSetupFragment create(Bundle bundle){
		SCBroadcastSetupFragment result = new SCBroadcastSetupFragment();
		result.setArguments(bundle);
		return result;
	}

	public SCBroadcastSetupFragment() {
	}

	/**
	 * The video is stopped before the record controller is destroyed. The chat controller exists
	 * only after showBroadcast has run, so it may be null here.
	 */
	private void onDestroyControllers() {
		// first, make sure the video is really stopped
		_recordController.onVideoStopped();
		_recordController.onDestroy();
		_startController.onDestroy();
		_controlsController.onDestroy();
		if(_chatController != null){
			_chatController.onDestroy();
		}
	}

	/**
	 * Needs `_recordController`, so it must run after onCreateControllers. If the manager has no
	 * slave, resetVideoSlave supplies one before video starts.
	 */
	private void onInitVideoSlave() {
		IVideoSlave slave = VideoCallManager.getInstance().getVideoSlave();
		if(slave == null){
			Ln.w("fc_tmp", "* * * Warning: SCBroadcastSetupFragment.onCreate() - video slave is null -> re-initialize!");
			slave = VideoCallManager.getInstance().resetVideoSlave();
		}
		_recordController.setVideoSlave(slave);		
		_recordController.startVideo();		
	}

	public int getLayout() {
		return R.layout.sc_broadcast_setup2;
	}

	protected SCBroadcastChatController onCreateChatController(View view, String broadcastId) {
		return new SCBroadcastChatController(view, C2CallSdk.vd().broadcastChat(), broadcastId);
	}

	/**
	 * Reads `_view` and the restored state, both set by onCreateView before this call. A fragment
	 * recreated after the broadcast was created shows chat and controls again at once; otherwise
	 * those two containers stay hidden until the created event arrives.
	 */
	protected void onCreateControllers(View view) {
		_recordController = new SCBroadcastRecordController(view, C2CallSdk.vd().broadcastRecording());
		_startController = new SCBroadcastStartController(view, C2CallSdk.vd().broadcastStart());
		_controlsController = new SCBroadcastControlsController(view, C2CallSdk.vd().broadcastControls());

		_recordController.onCreate(getActivity(), new SCActivityResultDispatcher());
		_startController.onCreate(getActivity(), new SCActivityResultDispatcher());
		_controlsController.onCreate(getActivity(), new SCActivityResultDispatcher());

		Ln.e("tc_tmp", "onCreateControllers: " + broadcastId +" / " + broadcastCreated);
		if(broadcastCreated && broadcastId != null){
			showBroadcast();
		}
		else{


			SCBaseController.setVisibility(_view.findViewById(R.id.sc_broadcast_start_container_chat), false);
			SCBaseController.setVisibility(_view.findViewById(R.id.sc_broadcast_start_container_controls), false);
		}

	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayout(), container, false);
		// Stored before the controllers are built because onCreateControllers and showBroadcast
		// look up containers through `_view`.
		_view = view;

		if(savedInstanceState != null){
			broadcastCreated = savedInstanceState.getBoolean("BroadcastCreated");
			broadcastId = savedInstanceState.getString("BroadcastId");

			Ln.e("fc_tmp", "onCreateView - broadcastCreated: " + broadcastCreated);
			Ln.e("fc_tmp", "onCreateView -      broadcastId: " + broadcastId );
		}

		onCreateControllers(view);
		onInitVideoSlave();

		// Subscribed only after the controllers exist, so an event delivered right away finds them
		// ready.
		SCCoreFacade.instance().subscribe(this);


		return view;
	}

	/**
	 * Cleared by onDestroy or by a terminating call event; the reporting loop checks it before
	 * each report.
	 */
	protected boolean active = true;

	@Override
	public void onDestroy() {
		active = false;
		// Notifying wakes the reporting loop from its five-second wait, so it sees `active` as
		// false and exits without waiting out the timeout.
		synchronized (mutex) {
			mutex.notify();
		}

		SCCoreFacade.instance().unsubscribe(this);
		onDestroyControllers();
		super.onDestroy();
	}

	@SCEventCallback(threadMode = SCThreadMode.MainThread)
	protected void onEvent(SCBroadcastStartController.BroadcastCreatedEvent evt) {
		Ln.e("fc_tmp", "SCBroadcastSetupFragment.onEvent() - evt: %s,", evt);
		broadcastId = evt.broadcastId;
		broadcastCreated = true;
		showBroadcast();
		Ln.e("fc_tmp", "SCBroadcastSetupFragment.onEvent() - container_start: %s", _view.findViewById(R.id.sc_broadcast_start_container_start));
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		Ln.e("fc_tmp", "onSaveInstanceState: " + broadcastCreated);
		Ln.e("fc_tmp", "onSaveInstanceState: " + broadcastId);
		outState.putBoolean("BroadcastCreated", broadcastCreated);
		// The id is written only when it is set; on restore, getString then returns null and the
		// start view is shown again.
		if(broadcastId != null){
			outState.putString("BroadcastId", broadcastId);
		}
		super.onSaveInstanceState(outState);
	}

	protected void showBroadcast(){
		// Creates a fresh chat controller on each call, bound to the current `broadcastId`, with
		// text input turned off for the broadcaster.
		_chatController = onCreateChatController(_view, broadcastId);
		_chatController.setShowTextInput(false);
		_chatController.onCreate(getActivity(), new SCActivityResultDispatcher());

		SCBaseController.setVisibility(_view.findViewById(R.id.sc_broadcast_start_container_chat), true);
		SCBaseController.setVisibility(_view.findViewById(R.id.sc_broadcast_start_container_controls), true);

		//hide start container
		SCBaseController.setVisibility(_view.findViewById(R.id.sc_broadcast_start_container_start), false);
	}


	/**
	 * Sleeps one second, then reports the presentation with a value of 1 and waits up to five
	 * seconds on `mutex`, repeating while `active` holds. If nothing notifies it, reports go out
	 * at about 1 s, 6 s, 11 s and so on.
	 */
	public class BroadcastProgress implements Runnable {
		@Override
		public void run() {
			Ln.e("fc_tmp", "BroadcastProgress- run()");
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {}
			while (active) {
				SCActivity.reportBroadcastPresentation(broadcastId, 1);
				synchronized (mutex) {
					try {
						mutex.wait(5000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	@SCEventCallback(threadMode = SCThreadMode.MainThread)
	private void onEvent(SCGroupCallEvent evt) {
		// Without a broadcast id, no reporter starts. Each qualifying event starts its own thread,
		// so two events run two loops.
		if (broadcastId != null) {
			progress = new BroadcastProgress();

			new Thread(progress).start();
		}
	}

	// lock used to wake up the presentation reporting loop
	protected final String mutex = "_MUTEX_";
	@SCEventCallback(isSticky = false, threadMode = SCThreadMode.MainThread)
	private void onEvent(SCCallEvent evt) {
		Ln.d("fc_tmp", "SCBroadcastSetupFragment.onEvent() - evt: %s", evt);

		// On termination the loop is stopped and woken, the presentation end is reported on a
		// separate thread so the main thread does not block on it, and the hosting activity is
		// finished.
		if (evt.getStatus().isTerminationStatus()) {
			active = false;
			synchronized (mutex) {
				mutex.notify();

			}
			new Thread(new Runnable() {

				@Override
				public void run() {
					SCActivity.reportBroadcastPresentationEnd(broadcastId);
				}
			}).start();
			getActivity().finish();

		}
	}



}
