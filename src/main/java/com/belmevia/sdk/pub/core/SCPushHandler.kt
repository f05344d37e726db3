/*
 * Receives push messages and routes them by kind. Chat and call-me pushes are either posted right
 * away as board events or, when they carry no action or BCStartCall and no session key exists,
 * held in deferredMessageQueue while the device wakes and connects. The SCLoginSuccessEvent
 * handler later replays that queue through onTextMessage. Incoming call pushes are throttled by a
 * 5000 ms window kept in lastIncomingCall, which also drives lastCallNotification and
 * wasIncomingCall. System pushes with the credit prefix trigger a credit refresh when online, and
 * the constructor registers the instance through the core facade's subscribe.
 */
package com.belmevia.sdk.pub.core

import android.content.Context
import android.content.Intent

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.sip.SipConnectionHandler
import com.belmevia.sdk.runtime.WakeupHandler
import com.belmevia.sdk.service.mediator.C2CallServiceMediator
import com.belmevia.sdk.groupcall.GroupCallTracker
import com.belmevia.sdk.lib.util.device.WakeLockManager
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource
import com.belmevia.sdk.pub.client.C2CallSessionHandler
import com.belmevia.sdk.pub.common.SCMessageActionType
import com.belmevia.sdk.pub.common.SCPushMessage
import com.belmevia.sdk.pub.db.datamanager.SCBoardEventManager
import com.belmevia.sdk.pub.eventbus.SCEventCallback
import com.belmevia.sdk.pub.eventbus.SCThreadMode
import com.belmevia.sdk.pub.eventbus.events.SCGroupCallStartedEvent
import com.belmevia.sdk.pub.eventbus.events.SCIncomingBoardEvent
import com.belmevia.sdk.pub.eventbus.events.SCLoginSuccessEvent
import com.belmevia.sdk.pub.facade.SCCoreFacade
import com.belmevia.sdk.thirdparty.eventbus.EventBus
import com.belmevia.sdk.thirdparty.gcm.NotificationQueue
import com.belmevia.sdk.thirdparty.gcm.PushUidCache

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.regex.Pattern

open class SCPushHandler : IPushHandler {

	companion object {
		/**
		 * Push type codes compared with SCPushMessage.pushType; only PUSH_TYPE_SINFO is checked,
		 * in isCreditPush.
		 */
		val PUSH_TYPE_ALERT = 0
		val PUSH_TYPE_SINFO = 1
		val PUSH_TYPE_BADGE = 2
		val MESSAGE_TYPE_CHAT = 0
		val MESSAGE_TYPE_CALL_ME = 1
		val MESSAGE_TYPE_INCOMING_CALL = 2
		/**
		 * Group 1 captures the digits, e.g. "FriendCaller Credit : 250 Cent" gives "250"; \s*
		 * allows any number of spaces after the colon.
		 */
		private val creditPattern = Pattern.compile("FriendCaller Credit :\\s*(\\d+) Cent")
		private val incomingCallPattern = Pattern.compile("[^ ]* [^ ]* (.*)...")
	}



	/**
	 * Filled by onTextMessage and drained on login success; a concurrent queue because the drain
	 * runs on a background thread.
	 */
	private var deferredMessageQueue = ConcurrentLinkedQueue<SCPushMessage>()

	/**
	 * Weak so the stored context is not kept alive here; replaced only when absent or cleared, so
	 * every deferred message uses the first still-live context.
	 */
	private var deferredContext : WeakReference<Context>? = null
	/**
	 * Epoch ms of the last accepted call push; 0 until then, so the first call always passes the
	 * 5000 ms check.
	 */
	private var lastIncomingCall: Long = 0

	constructor() {
		subscribe()

	}


	override fun onForeignMessage(ctx: Context, intent: Intent) {

	}

	override fun onRegisteredOnServer(ctx: Context, regid: String) {
	}

	override fun onUnregisteredOnServer(ctx: Context, regid: String) {
	}

	private fun handleCreditPush(context: Context, message: SCPushMessage) {
		if(message.message == null){
			Ln.e("fc_gcm", "SCPushHandler -- Message text is null -> ignore!")
			return
		}

		// When connected, the server refresh replaces any parsing of the text; otherwise the text
		// is only checked against creditPattern.
		if (isOnline()) {
			Ln.d("fc_gcm", "SCPushHandler -- Credit Message - User is online -> refresh credits")
			C2CallServiceMediator.getInstance().refreshUserCredit()
		}
		else{
			val m =creditPattern.matcher(message.message)

			if(m != null && m.find()){
				val cents = m.group(1)
				if(cents == null)
					return



				try{
					// Only validates the amount; the result is not used
					Integer.parseInt(cents)

				}
				catch(t : Throwable){
					Ln.e("fc_gcm", "SCPushHandler -- Credit Message is malformed - cents: %s", cents)
					t.printStackTrace()
				}
			}
			else{
				Ln.e("fc_gcm", "SCPushHandler -- Credit Message is malformed -> ignore! %d", m?.groupCount() ?: 0)
			}
		}
	}

	/**
	 * Choices, traced: an action other than null or BCStartCall makes doAction false, so the
	 * message is delivered now; null or BCStartCall is delivered now only with a session key,
	 * otherwise it is deferred until login.
	 */
	override fun onTextMessage(context: Context, message: SCPushMessage?) {

		Ln.d("sc_fcm", "SCPushHandler -- onTextMessage() - message: %s", message)
		if(message == null) {
			Ln.d("fc_gcm", "* * * Warning: GCM -- Chat Message - message is null -> igonre")
			return
		}

		val doAction = message.actionType == null || message.actionType == SCMessageActionType.BCStartCall


		if(!doAction || C2CallSessionHandler.instance().sessionKey != null) {

			// Queued before the mediator checks, so the notification is kept even when the event
			// post below is skipped.
			NotificationQueue.instance().add(message)

			val mediator = C2CallServiceMediator.getInstance()
			if(mediator == null) {
				Ln.d("fc_gcm", "* * * Error: GCM -- handleAlertChat() - C2CallServiceMediator.instance is null!")
				return
			}
			if (mediator.getHelper() == null) {
				Ln.d("fc_gcm", "* * * Error: GCM -- handleAlertChat() - C2CallEventListener is null!")
				return
			}

			val data = SCBoardEventManager.fromPushMessage(message)

			EventBus.getDefault().post(SCIncomingBoardEvent(SCEventSource.FCM, data, false))

		}
		else {
			// Starts the wake and connect so that a login can follow and drain the deferred queue.
			WakeupHandler.getInstance().wakeupAndConnect(context, true, true, 60 * 1000)
			Ln.d("sc_fcm", "Queueing Message, wait for login...")

			deferredMessageQueue.add(message)

			if(deferredContext == null || deferredContext?.get() == null)
				deferredContext = WeakReference(context)
		}
	}

	/**
	 * Gives the push a default action, then handles it as text. A friend group uid defaults to
	 * StartCall and posts SCGroupCallStartedEvent only when markSeen(mid) returns true; other uids
	 * default to ContactMe. Neither default is BCStartCall, so in onTextMessage doAction is false
	 * and the message is delivered without waiting for a session.
	 */
	override fun onCallmeMessage(context: Context, message: SCPushMessage) {
		Ln.d("fc_gcm", "SCPushHandler -- onCallmeMessage() - message: %s", message)

		if(SCCoreFacade.instance().isFriendGroup(message.uid)) {
			try {
				if(message.actionType == null || message.actionType == SCMessageActionType.None)
					message.actionType = SCMessageActionType.StartCall

				val doNotify = GroupCallTracker.getInstance().markSeen(message.mid)
				Ln.d("fc_gcm", "SCPushHandler -- onCallmeMessage() - doNotify: %b", doNotify)
				if(doNotify)
					EventBus.getDefault().post(SCGroupCallStartedEvent(SCEventSource.APP, message.uid))
			} catch (ex: Exception) {
				ex.printStackTrace()
			}
		}
		else{
			if(message.actionType == null || message.actionType == SCMessageActionType.None)
				message.actionType = SCMessageActionType.ContactMe
		}

		onTextMessage(context, message)
	}

	/**
	 * Each message is removed before the context checks, so it is dropped if no live context is
	 * stored; otherwise onTextMessage makes its delivery choice again.
	 */
	@SCEventCallback(threadMode = SCThreadMode.BackgroundThread)
	private fun onEvent(evt: SCLoginSuccessEvent){
		Ln.w("sc_fcm", "SCPushHandler - Handle Events")

		while(!deferredMessageQueue.isEmpty()){
			val msg = deferredMessageQueue.remove()

			val ref = deferredContext ?: continue
			val ctx = ref.get() ?: continue

			onTextMessage(ctx, msg)
		}

	}


	/**
	 * Drops call pushes within 5000 ms of the last accepted one; e.g. last at 10000, a push at
	 * 14000 is ignored and one at 15000 passes. The timestamp is set before the null check, so a
	 * malformed push also starts a new window. On an exception the partial wake lock is released.
	 */
	override fun onIncomingCall(context: Context, message: SCPushMessage?, caller: String) {
		val now : Long= System.currentTimeMillis()


		//First filter out multiple call messages in short period
		if(now < lastIncomingCall + 5000){
			C2CallSdk.instance().writeServerLog("* * * Warning: SCPushHandler.onIncomingCall() - received multiple call messages in a short period: %dms -> ignore this one", now - lastIncomingCall)
			return
		}

		lastIncomingCall = System.currentTimeMillis()

		try{
			if(message == null || message.uid == null) {
				C2CallSdk.instance().writeServerLog("* * * Warning: SCPushHandler -- handleAlertIncomingCall() - message is null or malformed: %s -> ignore", message);
				return;
			}

			// Exceptions are caught inside, so the wakeup below still runs.
			storeMessageUid(message, caller);
			WakeupHandler.getInstance().wakeupAndConnect(context, true, true, 60 * 1000);
		}
		catch(ex : Exception){
			ex.printStackTrace();
			WakeLockManager.getInstance().releasePartialWakeLock();
		}
	}

	/**
	 * Other system messages are ignored.
	 */
	override fun onSystemMessage(context: Context, message: SCPushMessage) {
		if(isCreditPush(message)){
			handleCreditPush(context, message)
		}

	}

	/**
	 * False for a null message, null text, a non-SINFO type or text without the credit prefix.
	 */
	private fun isCreditPush(message: SCPushMessage?): Boolean {
		val msg = message?.message
		return message?.pushType == PUSH_TYPE_SINFO && msg != null && msg.startsWith("FriendCaller Credit :")
	}

	private fun storeMessageUid(message: SCPushMessage, caller: String) {
		try {

			PushUidCache.instance().put(message.uid, caller);


		} catch (ex: Exception) {
			ex.printStackTrace()
		}

	}

	fun subscribe(){
		SCCoreFacade.instance().subscribe(this)
	}


	fun unsubscribe(){
		SCCoreFacade.instance().unsubscribe(this)
	}

	/**
	 * Mediator null check comes before isConnected, and SIP must be online too.
	 */
	protected fun isOnline(): Boolean{
		return SipConnectionHandler.getInstance().isOnline() && C2CallServiceMediator.getInstance() != null && C2CallServiceMediator.getInstance().isConnected()
	}

	/**
	 * Whole seconds since the last accepted call, truncated, e.g. 7800 ms gives 7; before any call
	 * this counts from the epoch.
	 */
	override fun lastCallNotification(): Int {
		val now = System.currentTimeMillis()
		val diff = (((now - lastIncomingCall) / 1000.0).toInt())
		Ln.w("fc_tmp", "SCPushHandler.lastCallNotification() : " + diff + "s")
		return (diff)
	}

	/**
	 * Same 5000 ms window as the filter in onIncomingCall; both outcomes go to the server log.
	 */
	fun wasIncomingCall(): Boolean{
		val now = System.currentTimeMillis()
		if(now < lastIncomingCall + 5000){
			C2CallSdk.instance().writeServerLog("SCPushHandler.wasIncomingCall() : true")
			return true
		}
		else{
			C2CallSdk.instance().writeServerLog("SCPushHandler.wasIncomingCall() : false")
			return false
		}

	}
}
