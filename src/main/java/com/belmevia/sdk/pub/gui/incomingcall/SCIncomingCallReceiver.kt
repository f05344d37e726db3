/*
 * Handles broadcasts that accept an incoming call, as audio or video, or reject it. onReceive
 * compares the intent action with three fixed strings and routes to takeCall or rejectCall. Each
 * of these reads the pending call from SCCallManager and stops the ringing indication. It then
 * clears the caller's missed calls and sends the call-control request on a new background thread.
 */
package com.belmevia.sdk.pub.gui.incomingcall

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.R
import com.belmevia.sdk.service.mediator.C2CallServiceMediator
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.core.StartType
import com.belmevia.sdk.pub.db.datamanager.SCMissedCallManager
import com.belmevia.sdk.pub.facade.SCCoreFacade
import com.belmevia.sdk.pub.facade.SCMediaFacade
import com.belmevia.sdk.pub.util.SCCallManager

class SCIncomingCallReceiver : BroadcastReceiver() {
	override fun onReceive(context: Context?, intent: Intent?) {
		// Without a context the indication cannot be stopped or the call bar opened, so the
		// broadcast is dropped.
		if(context == null) return
		// A null intent or an unknown action matches none of the three checks and is ignored.
		if(intent?.action == "com.belmevia.incoming.call.AUDIO_CALL") {
			Ln.d("sc_call", "Received Take AudioCall Intent")
			takeCall(context, false)
		}
		if(intent?.action == "com.belmevia.incoming.call.VIDEO_CALL") {
			Ln.d("sc_call", "Received Take VideoCall Intent")
			takeCall(context, true)
		}
		if(intent?.action == "com.belmevia.incoming.call.REJECT_CALL") {
			Ln.d("sc_call", "Received Reject Call Intent")
			rejectCall(context)
		}
	}


	fun rejectCall(context: Context) {
		val incomingCallData = SCCallManager.getIncomingCallData() ?: return
		try {
			SCMediaFacade.instance().stopCallIndication(context)
			// The try only covers starting the thread; exceptions thrown inside the thread body
			// are not caught here.
			Thread {
				SCMissedCallManager.clear(incomingCallData.callerId)
				C2CallServiceMediator.getInstance().endCall()
			}.start()
		} catch (e: Exception) {
			e.printStackTrace()
		}

	}

	fun takeCall(context: Context, useVideo: Boolean) {
		val incomingCallData = SCCallManager.getIncomingCallData() ?: return
		SCMediaFacade.instance().stopCallIndication(context)
		// The call bar opens before the call is accepted, using the caller id and the to value of
		// the pending call.
		C2CallSdk.startControl().openCallbar(context, null, incomingCallData.callerId, incomingCallData.to, R.layout.sc_callbar, StartType.Activity)
		// The call is then accepted, with or without video, on a separate thread.
		Thread {
			SCMissedCallManager.clear(incomingCallData.callerId)
			SCCoreFacade.instance().takeCall(useVideo)
		}.start()
	}

}
