/*
 * Hosts a broadcast screen. On creation it turns the speakerphone on and adds the chat fragment
 * when the intent carries a broadcast user id. It then subscribes to the core event bus until
 * destroyed. Three paths end the screen: a terminating call event, a broadcast-terminated event,
 * or the back button. The shared terminating flag lets only the first of them act. Back press and
 * the terminated event hang up on a worker thread. The call event and the terminated event show a
 * toast and finish one second later.
 */
package com.belmevia.sdk.pub.gui.broadcasting.chat;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.AudioUtil2;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.activities.core.SCBaseFragmentActivity;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCBroadcastTerminatedEvent;
import com.belmevia.sdk.pub.eventbus.events.SCCallEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;

public class SCBroadcastActivity extends SCBaseFragmentActivity {

	/**
	 * Set by the first terminating call event, back press or termination event; later ones return
	 * early, so hangup and finish run at most once.
	 */
	protected boolean terminating = false;

	/**
	 * findFragmentById returns null when the current layout holds no fragment with this id.
	 */
	private Fragment getControlsFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.sc_broadcast_video_controls_fragment);
	}

	private Fragment getVideoFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.sc_broadcast_video_fragment);
	}

	/**
	 * Delivered on the main thread once onCreate has subscribed. Only termination statuses act
	 * here, and unlike the other two exit paths this one issues no hangup.
	 */
	@SCEventCallback(isSticky = false, threadMode = SCThreadMode.MainThread)
	private void onEvent(final SCCallEvent evt) {
		if (terminating) {
			return;
		}

		Ln.d("fc_tmp", "SCBroadcastRecordActivity.onEvent() - evt: %s", evt);

		if (evt.getStatus().isTerminationStatus()) {
			terminating = true;
			onBroadcastTerminated();
		}
	}

	/**
	 * Runs the facade call on a fresh thread, so the caller, usually the main thread, does not
	 * wait for it.
	 */
	protected void hangup() {
		new Thread() {

			@Override
			public void run() {
				SCCoreFacade.instance().hangup();
			}
		}.start();
	}
	
	@Override
	public void onBackPressed() {
		if(terminating){
			return;
		}
		// The flag is set before the hangup, so a termination event arriving during it returns
		// early.
		terminating = true;
		hangup();
		finish();
	}

	public void onBroadcastTerminated() {
		final Toast toast = Toast.makeText(this, R.string.sc_broadcast_terminated, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.show();
		// The handler binds to the calling thread's looper, which must exist. The one-second delay
		// leaves the toast on screen before finishing, and the isFinishing check skips a second
		// finish.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isFinishing()) {
					finish();
				}
			}
		}, 1000L);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The platform action bar can be null, for example under a theme without one.
		if (getActionBar() != null) {
			getActionBar().hide();
		}

		setContentView(R.layout.sc_broadcast);
		
		if (!AudioUtil2.isSpeakerphoneOn(this)) {
			AudioUtil2.setSpeakerphone(this, true);
		}
		
		String bcastId = getIntent().getStringExtra("com.belmevia.sdk.Broadcast.userid");
		Ln.d("fc_tmp", "SCBroadcastActivity.onCreate() - bcastid: %s",bcastId);
		
		// The id is forwarded under the same key in a new bundle, because the chat fragment reads
		// it from its arguments to build its controller.
		if(!StringUtil2.isEmpty(bcastId)){
			Bundle args = new Bundle();
			args.putString("com.belmevia.sdk.Broadcast.userid", bcastId);
			SCBroadcastChatFragment bcastChat = SCBroadcastChatFragment.create(args);
			getSupportFragmentManager().beginTransaction().add(R.id.sc_broadcast_video_chat_container, bcastChat, "tag_chat").commit();
		} else {
			Ln.w("fc_tmp", "* * * Warning: SCBroadcastActivity.onCreate() - not broadcast id found in intent extras -> unable to show chat!");
		}

		// Subscribing last means events are handled only after the layout and chat fragment exist.
		// onDestroy unsubscribes before super.onDestroy.
		SCCoreFacade.instance().subscribe(this);
	}

	@Override
	protected void onDestroy() {
		SCCoreFacade.instance().unsubscribe(this);
		super.onDestroy();
	}

	@SCEventCallback(threadMode = SCThreadMode.MainThread)
	protected void onEvent(final SCBroadcastTerminatedEvent evt) {
		if (terminating) {
			return;
		}

		terminating = true;

		Ln.d("fc_tmp", "SCBroadcastTerminatedEvent.onEvent() - evt: %s", evt);
		hangup();
		onBroadcastTerminated();
	}
}
