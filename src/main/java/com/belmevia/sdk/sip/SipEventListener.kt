/*
 * Bridges the SIP stack to the app: each SipListener callback becomes an EventBus event, a
 * message-status update or a call into the owned SipMediator. In the other direction it subscribes
 * to network and register-request events to bring the SIP handler back online. Construction
 * subscribes it to the facade, so dispose() must be called to unsubscribe and to drop delayed
 * tasks still queued on its Handler. Network changes schedule work on that Handler with a 2 s
 * delay, while register requests run on an async thread; both paths end in reinitializing the
 * handler or rebuilding it from the last credentials.
 */
package com.belmevia.sdk.sip

import android.os.Handler
import com.telnevex.logger.SipLogger
import com.telnevex.sip.SipHandler
import com.telnevex.sip.SipListener
import com.belmevia.lib.androidlog.Ln
import com.belmevia.lib.tunnel.AndroidUDPTunnelConnection
import com.belmevia.sdk.R
import com.belmevia.sdk.affiliate.AffiliateManager
import com.belmevia.sdk.affiliate2.AppUse
import com.belmevia.sdk.groupcall.GroupCallTracker
import com.belmevia.sdk.service.mediator.C2CallServiceMediator
import com.belmevia.sdk.lib.util.device.StringUtil2
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource
import com.belmevia.sdk.pub.c2callclient.events.SCSipEvent
import com.belmevia.sdk.pub.common.SCBoardEventType
import com.belmevia.sdk.pub.common.SCCallStatus
import com.belmevia.sdk.pub.common.SCGroupCall
import com.belmevia.sdk.pub.common.SCMessageActionType
import com.belmevia.sdk.pub.core.SCMessageStatusHandler
import com.belmevia.sdk.pub.eventbus.SCEventCallback
import com.belmevia.sdk.pub.eventbus.SCThreadMode
import com.belmevia.sdk.pub.eventbus.events.SCBroadcastTerminatedEvent
import com.belmevia.sdk.pub.eventbus.events.SCCallEvent
import com.belmevia.sdk.pub.eventbus.events.SCGroupCallEvent
import com.belmevia.sdk.pub.eventbus.events.SCGroupCallStartedEvent
import com.belmevia.sdk.pub.eventbus.events.SCGroupCallTerminatedEvent
import com.belmevia.sdk.pub.eventbus.events.SCIncomingCallEvent
import com.belmevia.sdk.pub.eventbus.events.SCMessageResponseEvent
import com.belmevia.sdk.pub.eventbus.events.SCNetworkDisconnectedEvent
import com.belmevia.sdk.pub.eventbus.events.SCNewNetworkConnectedEvent
import com.belmevia.sdk.pub.eventbus.events.SCReadReportEvent
import com.belmevia.sdk.pub.eventbus.events.SCRequestSipRegisterEvent
import com.belmevia.sdk.pub.eventbus.events.SCTypingEvent
import com.belmevia.sdk.pub.facade.SCCoreFacade
import com.belmevia.sdk.pub.util.SCResourceUtil
import com.belmevia.sdk.thirdparty.eventbus.EventBus
import com.belmevia.sdk.thirdparty.flurry.Flurry
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType
import java.util.LinkedList
import java.util.Properties
import java.util.concurrent.atomic.AtomicBoolean

class SipEventListener : SipListener {
    private var lastRemoteId: String? = ""
    private var lastHangupTime = 0L
    private var lastCallId = ""
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the constructing
     * thread, and that thread must have one.
     */
    private val handler = Handler()
    private val started = AtomicBoolean(false)

    /**
     * Owned here and disposed in dispose(); it also stores incoming messages, handles presence and
     * rebuilds the handler.
     */
    private val sessionManager = SipMediator()

    init {
        SCCoreFacade.instance().subscribe(this)
    }

    private fun requestRegister() {
        EventBus.getDefault().post(SCRequestSipRegisterEvent(SCEventSource.APP))
    }

    fun dispose() {
        // Passing null removes every pending callback, so a delayed register or reinitialize
        // cannot fire after disposal.
        handler.removeCallbacksAndMessages(null)
        sessionManager.dispose()
        SCCoreFacade.instance().unsubscribe(this)
    }

    fun getSessionManager(): SipMediator {
        return sessionManager
    }

    /**
     * Only the broadcast id is forwarded; callId is not part of the event.
     */
    override fun broadcastTerminated(callId: String, bcastId: String) {
        EventBus.getDefault().post(SCBroadcastTerminatedEvent(SCEventSource.SIP, bcastId))
    }

    override fun connected(sipHandler: SipHandler, line: SipHandler.Line, isGroupCallFull: Boolean) {
        Ln.d("fc_tmp", "**********connected************** - isGroupCallFull: %b", isGroupCallFull)
        // The cast requires the stack to hand over an AndroidSipHandler; any other SipHandler
        // throws ClassCastException here.
        val userId = (sipHandler as AndroidSipHandler).getUserId()
        val evt = userId.let { SCCallEvent(SCEventSource.SIP, it, SCCallStatus.Connected) }
        evt.setGroupVideoFull(isGroupCallFull)
        // Sticky so a screen that subscribes later still gets the latest call state.
        EventBus.getDefault().postSticky(evt)
    }

    override fun connectionFailed(sipHandler: SipHandler, line: SipHandler.Line, errorCode: Int) {
        Ln.d("fc_tmp", "**********connectionFailed: %d", errorCode)
        var callStatus: SCCallStatus = SCCallStatus.None
        // SIP final response codes map to call states: 486 or 600 give Busy, and 603 gives
        // Decline. Any unlisted code, such as 404, ends as Error, so None is never posted.
        when (errorCode) {
            603 -> callStatus = SCCallStatus.Decline
            480 -> callStatus = SCCallStatus.TemporaryUnavailable
            402 -> callStatus = SCCallStatus.PaymentRequired
            486, 600 -> callStatus = SCCallStatus.Busy
            else -> callStatus = SCCallStatus.Error
        }
        // No user id is known here, so the event carries null.
        val evt = SCCallEvent(SCEventSource.SIP, null, callStatus)
        EventBus.getDefault().postSticky(evt)
    }

    override fun groupCall(callid: String, groupId: String, members: LinkedList<String?>?, isVideo: Boolean) {
        Ln.d("fc_mediator", "GroupCall: id: %s, isVideo: %b, members: %d", groupId, isVideo, members?.size ?: 0)
        val groupCall = SCGroupCall(groupId, members, isVideo)
        // An empty or missing member list first announces termination, and the group call event is
        // still posted after it.
        if (members == null || members.isEmpty()) {
            EventBus.getDefault().post(SCGroupCallTerminatedEvent(SCEventSource.SIP, groupId))
        }
        EventBus.getDefault().post(SCGroupCallEvent(SCEventSource.SIP, groupCall))
    }

    override fun groupcallTerminated(callId: String, groupId: String) {
        EventBus.getDefault().post(SCGroupCallTerminatedEvent(SCEventSource.SIP, groupId))
    }

    override fun hungUp(sipHandler: SipHandler, line: SipHandler.Line, remoteCancelled: Boolean) {
        // Without the VoIP feature nothing happens: audio stays up and no Hungup event is posted.
        if (!AffiliateManager.getInstance().checkFeature(AppUse.USE_VOIPCALL)) {
            return
        }

        SipLogger.debug("hungup()")
        lastHangupTime = System.currentTimeMillis()
        line.shutdownAudio()
        var userId: String? = (sipHandler as AndroidSipHandler).getUserId()
        // Falls back to the remote user when the handler has no user id.
        userId = userId ?: sipHandler.getRemoteUser()
        val evt = userId.let { SCCallEvent(SCEventSource.SIP, it, SCCallStatus.Hungup) }
        evt.setRemoteCancelled(remoteCancelled)
        val dlg = line.getDialog()
        // The call id comes from the line's dialog and is null when there is none.
        evt.setCallId(dlg?.dialogId)
        EventBus.getDefault().postSticky(evt)
    }

    override fun message(sipHandler: SipHandler, from: String, userId: String?, fromIdOrig: String?, userName: String?, msg: String?, callid: String, groupId: String?, action: String?, pushId: String?, time: String?) {
        var fromId: String? = from
        val pushIdParam = pushId
        val isGroup = SCCoreFacade.instance().isFriendGroup(from)
        // A non-numeric or missing pushId counts as 0.
        val iPushId = if (StringUtil2.isInteger(pushId)) Integer.parseInt(pushId ?: "0") else 0
        // A push with no action and pushId 1 becomes a start-call type: GCStartCall when the
        // sender is a friend group, ContactMe otherwise. Example: action null, pushId "1", sent
        // from a group gives GCStartCall. Any other case keeps action as given.
        val pushType = if (StringUtil2.isEmpty(action) && iPushId == 1) {
            if (isGroup) {
                SCMessageActionType.GCStartCall.toString()
            } else {
                SCMessageActionType.ContactMe.toString()
            }
        } else {
            action
        }

        Ln.d("fc_mediator", "AndroidSipListener.message() -- %s - %s - %s - %s / %s, pushtype: %s (%d), isGroup: %b",
                callid, from, userName, msg, groupId, pushId, iPushId, isGroup)
        // When present, the original sender id replaces from as the stored fromId.
        if (!StringUtil2.isEmpty(fromIdOrig)) {
            fromId = fromIdOrig
        }
        val timeL = System.currentTimeMillis()

        // Group messages are stored as two rows: the first carries groupId as its text under
        // callid, the second carries the message under callid#1. The second is stamped one
        // millisecond later so the rows keep their order.
        if (!StringUtil2.isEmpty(groupId)) {
            sessionManager.insertMessageForUser(callid, from, userId, fromId, userName, groupId, SCBoardEventType.MessageIn, pushType, timeL, time)
            sessionManager.insertMessageForUser(callid + "#1", from, userId, fromId, userName, msg, SCBoardEventType.MessageIn, pushType, timeL + 1, time)

        } else {
            sessionManager.insertMessageForUser(callid, from, userId, fromId, userName, msg, SCBoardEventType.MessageIn, pushType, timeL, time)
        }

        try {
            // Only a group sender with pushId exactly "1" and non-empty ids can start a group
            // call; markSeen decides per callid whether the started event is posted.
            if (!StringUtil2.anyEmpty(from, pushIdParam, callid) && "1" == pushIdParam && isGroup) {
                val doNotify = GroupCallTracker.getInstance().markSeen(callid)
                Ln.d("fc_mediator", "AndroidSipListener.message() -- group call started - doNotify: %b", doNotify)
                if (doNotify) {
                    EventBus.getDefault().post(SCGroupCallStartedEvent(SCEventSource.SIP, from))
                }
            }
        } catch (e: Exception) {
            // Errors here are only printed; the messages stored above stay in place.
            e.printStackTrace()
        }
    }

    override fun messageResponse(sipHandler: SipHandler, callid: String, resultCode: Int, description: String?) {
        Ln.d("fc_tmp", "*---------> messageResponse(): %s / %d", callid, resultCode)
        // map the SIP response code to the stored message status
        var status = 3

        if (resultCode == 200) {
            status = 2
        } else if (402 == resultCode) {
            status = 5
        } else if (404 == resultCode) {
            status = 6
        }

        // Any other code, such as 500, keeps status 3. The status is stored under callid, so later
        // lookups of that message see it.
        SCMessageStatusHandler.instance().put(callid, status)

        EventBus.getDefault().post(SCMessageResponseEvent(resultCode, callid, description))
    }

    override fun notifyStatusChange(code: Int, prop: Properties?) {
        Ln.d("fc_onlinestatus", "notifyStatusChange()")
    }

    @SCEventCallback(isSticky = false)
    protected fun onEvent(evt: SCNewNetworkConnectedEvent) {
        Ln.d("fc_session", "AndroidSipListener.onEvent() - evt: %s", evt)
        // A missing network value is treated as offline.
        val isNetworkOnline = evt.value?.isConnected ?: false
        val sipHandler = SipMediator.getSipHandler()

        // Four cases follow: no handler; network up with the handler offline; network down with
        // the handler online; and network and handler already agreeing.
        if (sipHandler == null) {
            if (isNetworkOnline) {
                // With no handler, the old tunnel is dropped and, 2 s later, an
                // SCRequestSipRegisterEvent is posted, the type the async onEvent below handles.
                val instance = AndroidUDPTunnelConnection.instance();
                instance?.dispose();
                handler.postDelayed({
                    requestRegister()
                }, 2000)
            }
            return
        } else if (isNetworkOnline && !sipHandler.onlineStatus) {
            val instance = AndroidUDPTunnelConnection.instance()
            instance?.dispose()
            Ln.d("fc_session", "AndroidSipListener.onEvent(SCNewNetworkConnectedEvent) - network change: Network: $isNetworkOnline / SipHandler: ${sipHandler.onlineStatus}")
            Ln.d("fc_session", "SCNewNetworkConnectedEvent - reinitialize")
            // Runs on the Handler after 2 s and is cancelled by dispose() if still pending; it
            // calls reinitialize(true) on the handler captured now.
            handler.postDelayed({
                reinitialize(sipHandler)
            }, 2000)

        } else if (!isNetworkOnline && sipHandler.onlineStatus) {

            Ln.d("fc_session", "AndroidSipListener.onEvent(SCNewNetworkConnectedEvent) - network change: Network: $isNetworkOnline / SipHandler: ${sipHandler.onlineStatus}")
            Ln.d("fc_session", "SCNewNetworkConnectedEvent - set offline")

            sipHandler.setOnlineStatus(false)

        } else {
            Ln.d("fc_session", "AndroidSipListener.onEvent(SCNewNetworkConnectedEvent) - network change: Network: $isNetworkOnline / SipHandler: ${sipHandler.onlineStatus} - do sanity check!")
            // Network and handler state already agree, so checkAndReinitialize(true) is left to
            // decide whether anything is redone.
            sipHandler.checkAndReinitialize(true)
        }
    }

    /**
     * A lost network takes an online handler offline, so the next new network reinitializes it
     * (a new REGISTER).
     */
    @SCEventCallback(isSticky = false)
    protected fun onEvent(evt: SCNetworkDisconnectedEvent) {
        Ln.d("fc_session", "AndroidSipListener.onEvent() - evt: %s", evt)
        val sipHandler = SipMediator.getSipHandler()
        if (sipHandler != null && sipHandler.onlineStatus) {
            sipHandler.setOnlineStatus(false)
        }
    }

    /**
     * Lets the delayed lambda call reinitialize with true.
     */
    private fun reinitialize(h: AndroidSipHandler) {
        h.reinitialize(true)
    }

    @SCEventCallback(isSticky = false, enableSingleRunGuard = true, threadMode = SCThreadMode.Async)
    protected fun onEvent(evt: SCRequestSipRegisterEvent) {
        try {
            var needRelogin = false
            var sipHandler: AndroidSipHandler? = SipMediator.getSipHandler()
            // A null handler counts as not alive, which leads to the re-login path.
            val isAlive = sipHandler?.isStackAlive() ?: false
            Ln.d("fc_session", "AndroidSipListener.onEvent() - evt: %s, sipHandler: %s, alive: %b", evt, sipHandler, isAlive)

            if (isAlive) {
                try {
                    Ln.d("fc_session", "SCRequestSipRegisterEvent - reinitialize: isAlive: %b", isAlive)
                    // A live stack is only reinitialized: success returns at once, and an
                    // exception falls through to the re-login path below.
                    sipHandler?.reinitialize(false)
                    return
                } catch (e: Exception) {
                    Ln.e("fc_session", "SCRequestSipRegisterEven", e)
                    Ln.w("fc_session", "* * * Warning: AndroidSipListener.onEvent(SCRequestSipRegisterEvent) - reinitialize failed -> try re-login")
                    needRelogin = true;
                }
            }

            if (needRelogin || !isAlive) {
                Ln.d("fc_session", "AndroidSipListener.onEvent() - sipHandler is null -> try to re-initialize with last credentials...")
                Ln.d("fc_session", "AndroidSipListener.onEvent() - update affiliate data...")
                // The refresh result is only logged; login proceeds either way.
                val result = AffiliateManager.getInstance().refresh()

                Ln.d("fc_session", "AndroidSipListener.onEvent() - update affiliate data... - done. success: %b", result)
                // Logs in again with the stored credentials, passing whether the session key has
                // timed out; any non-zero result stops here without creating a handler.
                val ret = sessionManager.initWithLastCredentials(sessionManager.isSessionKeyTimeout())
                Ln.d("fc_session", "AndroidSipListener.onEvent() - initWithLastCredentials result: %d", ret)
                if (ret != 0) {
                    Ln.w("fc_session", "AndroidSipListener.onEvent() - login failed -> unable to initialize SipHandler")
                    return
                }

                // The handler is built only after a successful login, with this listener passed
                // in.
                sessionManager.initSipHandler(true, this)
                Ln.d("fc_session", "AndroidSipListener.onEvent() - sipHandler is null -> try to re-initialize with last credentials... done.")

            }

        } catch (e: Exception) {
            // Any failure in the register path is printed and swallowed; no retry is scheduled
            // here.
            e.printStackTrace()
        }
    }

    override fun onEvent(id: Int, roomId: String?) {
        try {
            Ln.d("fc_mediator", "AndroidSipListener.onEvent() - %d / %s", id, roomId)
            // Only id 100 gets extra logging and an analytics event; every id then leads to the
            // same reconnect decision.
            when (id) {
                100 -> {
                    //Offline by packet fragmentation
                    Ln.e("fc_onlinestatus", "* * * Warning: Offline by packet fragmentation!")
                    Flurry.onEvent(FlurryEventType.OfflineByPacketFragmentation)
                }
            }
            // Reconnecting is skipped while a call runs, so a running call is left alone.
            if (!C2CallServiceMediator.getInstance().isCallRunning) {
                C2CallServiceMediator.getInstance().reconnect(true)
            } else {
                Ln.w("fc_onlinestatus", "* * * Warning: Running call recognized -> don't reconnect now!")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Raw SIP events are forwarded unchanged; posting failures are printed, not rethrown.
     */
    override fun onSCEvent(from: String, event: String, content: String?) {
        try {
            EventBus.getDefault().post(SCSipEvent(from, event, content))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun presence(presenceList: LinkedList<String?>) {
        Ln.d("fc_mediator", "Presence - size: %d", presenceList.size)
        // The cast is unchecked, so any null entries reach handlePresence as they are.
        sessionManager.handlePresence(presenceList as LinkedList<String>)
    }

    override fun readreport(callid: String, errorCode: Int) {
        Ln.d("fc_tmp", "*--------> readreport(): %s / %d\n", callid, errorCode)
        // Unlike messageResponse, this stores the raw errorCode as the status, with no mapping.
        SCMessageStatusHandler.instance().put(callid, errorCode)
        EventBus.getDefault().post(SCReadReportEvent(callid, errorCode))
    }

    override fun ring(sipHandler: SipHandler, callid: String, line: SipHandler.Line, fromId: String?, callerName: String?) {
        Ln.e("fc_tmp", "**********ring************** callid: %s, from: %s; video: %b", callid, fromId, line.isIncomingVideoCall)
        // Any stale incoming-call event is cleared before the feature check, so it is cleared even
        // when this call is then ignored.
        EventBus.getDefault().removeStickyEvent(SCIncomingCallEvent::class.java)
        // Plus-prefixed numbers ring even without the VoIP feature; other callers need it.
        if (!StringUtil2.isPlusPrefixedNumber(fromId) && !AffiliateManager.getInstance().checkFeature(AppUse.USE_VOIPCALL)) {
            return
        }

        // Removing the sticky call event drops the previous call's state before the new incoming
        // call is announced.
        EventBus.getDefault().removeStickyEvent(SCCallEvent::class.java)
        val evt: SCIncomingCallEvent = SCIncomingCallEvent(SCEventSource.SIP, fromId, callerName, callid, line.isIncomingVideoCall)
        EventBus.getDefault().post(evt)
    }

    override fun ringing(sipHandler: SipHandler) {
        Ln.d("fc_tmp", "**********ringing**************")
        // Sticky with a null user id, like the failure event, so later subscribers see the Ringing
        // state.
        EventBus.getDefault().postSticky(SCCallEvent(SCEventSource.SIP, null, SCCallStatus.Ringing))
    }

    override fun statusMessage(sipHandler: SipHandler, text: String?) {
    }

    override fun typing(userid: String) {
        Ln.d("fc_tmp", "AndroidSipListener.typing() - userid: %s", userid)
        // A resource flag can turn typing events off; when it is false nothing is posted.
        if (!SCResourceUtil.getBool(R.string.sc_enable_typing_events)) {
            Ln.w("fc_tmp", "* * * Warning: AndroidSipListener.typing() - typing events disabled by R.string.sc_enable_typing_events")
            return
        }
        EventBus.getDefault().post(SCTypingEvent(userid))
    }
}
