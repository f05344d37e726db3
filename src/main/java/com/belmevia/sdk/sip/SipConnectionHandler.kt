/*
 * Keeps a process-wide view of SIP registration health and reacts to fragmented SIP packets by
 * re-registering or, after repeated trouble, forcing a re-login. Its two event handlers share
 * retryCount: fragmentation events raise it, any SIP response resets it, and a 200 response marks
 * the SIP handler online. Register and re-login work runs on one background thread, so attempts
 * never overlap. The count is read and written under the instance's own monitor. subscribe() must
 * be called before either handler receives events.
 */
package com.belmevia.sdk.sip

import com.telnevex.sip.SipHandler
import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.service.mediator.C2CallServiceMediator
import com.belmevia.sdk.pub.broadcast.RegistrationGuard
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.eventbus.SCEventCallback
import com.belmevia.sdk.pub.eventbus.events.SCSipPacketFragmentationEvent
import com.belmevia.sdk.pub.eventbus.events.SCSipResponseEvent
import com.belmevia.sdk.pub.facade.SCCoreFacade
import java.util.concurrent.Executors

/**
 * Process-wide singleton. Its handlers get events only after subscribe().
 */
class SipConnectionHandler private constructor() {
    /**
     * Counts fragmentation events since the last SIP response; guarded by this instance's monitor
     * because the executor task reads and resets it too.
     */
    private var retryCount = 0
    private var subscribed = false
    private var lastResponseTime = 0L
    /**
     * A single thread so queued re-register or re-login attempts run one at a time, off the
     * event-delivery thread.
     */
    private val executor = Executors.newSingleThreadExecutor()

    companion object {
        private val MAX_RETRIES = 3
        private val INSTANCE = SipConnectionHandler()
        @JvmStatic
        fun getInstance(): SipConnectionHandler {
            return INSTANCE
        }
    }

    @SCEventCallback
    @Synchronized
    private fun onEvent(evt: SCSipPacketFragmentationEvent) {
        Ln.w("fc_session", "* * * Warning: SipConnectionHandler.onEvent(SCSipPacketFragmentationEvent) - retry: %d/%d, evt: %s", retryCount, MAX_RETRIES, evt)
        try {
            retryCount += 1
            executor.execute {
                var needRelogin = true
                // Reads the count when the task runs, not when it was queued. Example: with no
                // response in between, the first and second events each try a register (1 and 2
                // are below 3), and the third forces a re-login.
                if (synchronized(this@SipConnectionHandler) { retryCount } < MAX_RETRIES) {
                    Ln.d("fc_session", "SipConnectionHandler.onEvent(SCSipPacketFragmentationEvent) - new register attempt")
                    if (!C2CallServiceMediator.getInstance().register(RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL, false)) {
                        Ln.w("fc_session", "* * * Warning: SipConnectionHandler.onEvent(SCSipPacketFragmentationEvent) - sending register failed -> re-login")
                    } else {
                        needRelogin = false
                    }
                } else {
                    Ln.w("fc_session", "* * * Warning: SipConnectionHandler.onEvent(SCSipPacketFragmentationEvent) - got too many fragmented SIP packets -> reconnect.")
                }
                if (needRelogin) {
                    Ln.w("fc_session", "SipConnectionHandler.onEvent(SCSipPacketFragmentationEvent) - relogin.")
                    evt.sipHandler.setOnlineStatus(false)
                    SCCoreFacade.instance().autoLoginIfPossible(C2CallSdk.context(), false)
                    // Resetting after the re-login starts a fresh retry cycle for the next
                    // fragmentation event.
                    synchronized(this@SipConnectionHandler) { retryCount = 0 }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The result is the SIP handler's own online flag as it stands; no handler means offline.
     */
    fun isOnline(): Boolean {
        val handler: SipHandler? = SipMediator.getSipHandler()
        if(handler == null) {
            Ln.w("fc_tmp", "* * * Warning: SipConnectionHandler.isOnline() - SipHandler is null -> offline!")
            return false
        }
        val sipTimeout = 60000L
        val isHandlerOnline = handler.onlineStatus
        val curTime = System.currentTimeMillis()
        var ret = isHandlerOnline

        Ln.d("fc_tmp", "SipConnectionHandler.isOnline() - handler: %s, isHandlerOnline: %b, sipTimeout: %d, lastResponseTime: %d, curTime: %d -> %b",
                handler, isHandlerOnline, sipTimeout, lastResponseTime, curTime, ret)
        return ret
    }

    fun subscribe() {
        // This guard keeps repeated calls from registering the same instance with the facade
        // twice.
        if(subscribed) {
            Ln.d("fc_tmp", "SipConnectionHandler.isOnline() - already subscribed!")
            return
        }
        SCCoreFacade.instance().subscribe(this)
        subscribed = true
    }

    fun unsubscribe() {
        subscribed = false
        SCCoreFacade.instance().unsubscribe(this)
    }

    @SCEventCallback
    @Synchronized
    private fun onEvent(evt: SCSipResponseEvent) {
        Ln.d("c2app", "SipConnectionHandler.onEvent() - evt: %s", evt)
        retryCount = 0
        // Any response clears the retry count, but only a 200 with a non-null value refreshes
        // lastResponseTime and sets the handler online.
        if(evt.value != null && evt.value.response.statusCode == 200) {
            lastResponseTime = System.currentTimeMillis()
            evt.sipHandler.setOnlineStatus(true)
        }
    }
}
