/*
 * Follows call status events to start and stop per-call work, and answers questions about the
 * current call. A Connected event records the start time and starts a credit polling timer plus
 * wake locks. A termination status stops that timer, schedules a call history refresh, restores
 * media settings, releases wake locks and removes the sticky call event. The status properties
 * read the last sticky SCCallEvent, so after stopCallThreads removes it they report None and not
 * connected.
 */
package com.belmevia.sdk.comments.events

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.call.CallTimer
import com.belmevia.sdk.service.mediator.C2CallServiceMediator
import com.belmevia.sdk.sip.AndroidSipHandler
import com.belmevia.sdk.lib.util.device.PreferenceUtil
import com.belmevia.sdk.lib.util.device.WakeLockManager
import com.belmevia.sdk.pub.common.SCCallStatus
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.eventbus.SCEventCallback
import com.belmevia.sdk.pub.eventbus.SCThreadMode
import com.belmevia.sdk.pub.eventbus.events.SCCallEvent
import com.belmevia.sdk.pub.facade.SCCoreFacade
import com.belmevia.sdk.pub.facade.SCMediaFacade
import com.belmevia.sdk.pub.video.NativeRtpManager
import com.belmevia.sdk.thirdparty.eventbus.EventBus
import java.util.Timer
import java.util.TimerTask

class CallEventListener  private constructor(): BaseEventListener() {
    private var callTimer: Timer? = null
    /**
     * Set on each Connected event; callDuration measures from it.
     */
    private var callStartTime: Long = 0

    companion object {
        private var instance: CallEventListener? = null
        private const val POLL_INTERVAL_MS: Long = 60000

        @JvmStatic
        fun getInstance(): CallEventListener {
            if (null != instance) {
                return instance!!
            }
            synchronized(CallEventListener::class.java) {
                if (null != instance) {
                    return instance!!
                }
                instance = CallEventListener()
                return instance!!
            }
        }
    }

    @SCEventCallback(threadMode = SCThreadMode.SingleBackground)
    fun onEvent(evt: SCCallEvent) {
        Ln.d("fc_tmp", "CallEventListener.onEvent() - evt: %s", evt)
        // Ringing only starts the proximity handler; Connected and termination statuses drive the
        // timers below.
        if (evt.status == SCCallStatus.Ringing) {
            C2CallSdk.instance().getProximityHandler().start()
        }
        if (evt.status == SCCallStatus.Connected) {
            Ln.d("fc_tmp", "CallEventListener.onEvent() - CONNECTED")
            callStartTime = System.currentTimeMillis()
            startCallThreads()
        } else if (evt.status.isTerminationStatus) {
            Ln.d("fc_tmp", "CallEventListener.onEvent() - TERMINATED")
            stopCallThreads()
        }
        Ln.d("fc_eventlistener", "CallEventListener.handleEvent() - Is call running: %b", C2CallServiceMediator.getInstance().isSessionActive)
    }

    private fun startCallThreads() {
        Ln.d("fc_tmp", "--- Starting call threads...")

        // A running timer is cancelled first, so a repeated Connected event leaves only one
        // poller. The new timer runs CreditPollingTask at once and then every 60 seconds.
        callTimer?.apply {
            cancel()
        }
        callTimer = Timer().also {
            it.schedule(CreditPollingTask(), 0, POLL_INTERVAL_MS)
        }

        Ln.d("fc_tmp", "--- Call threads started.")

        CallTimer.getInstance().signal()

        WakeLockManager.getInstance().acquireProximityLock()

        WakeLockManager.getInstance().acquireWifiHighPerfLock()
        WakeLockManager.getInstance().acquirePartialWakeLock()
    }

    val callDuration : Long
    get() {
        // Example: connected at 1,000 ms with now at 61,000 ms gives 60,000. When not connected,
        // the result is 0 whatever callStartTime holds.
        return if (isConnected) System.currentTimeMillis()- callStartTime else 0L
    }

    val callStatus: SCCallStatus
    get() {
            // No sticky call event is reported as None.
            val lastEvt = SCCoreFacade.instance().getStickyEvent(SCCallEvent::class.java) ?: return SCCallStatus.None
            return lastEvt.status
    }

    val isCallActive : Boolean
    get()  = (callStatus == SCCallStatus.Ringing || isConnected)

    val isConnected : Boolean
    get() {
        val status = callStatus;
        // The mediator connection and the last status must both hold; either one alone gives
        // false.
        return C2CallServiceMediator.getInstance().isConnected() && status == SCCallStatus.Connected;
    }

    fun stopCallThreads() {


        SCMediaFacade.instance().stopCallIndication(C2CallSdk.context())

        callTimer?.cancel()
        callTimer = null

        // A separate one-shot timer runs the history refresh after 1500 ms. It cancels itself in
        // finally, so its thread ends even if the refresh throws.
        val cleanupTimer = Timer()
        cleanupTimer.schedule(object : TimerTask() {
            override fun run() {
                try {
                    CallCleanupTask().run()
                } finally {
                    cleanupTimer.cancel()
                }
            }
        }, 1500)

        NativeRtpManager.setNativeAllowed(true)

        PreferenceUtil.getPreferredCodecs()?.let {
            AndroidSipHandler.setCodecs(it)
        }

        WakeLockManager.getInstance().releaseProximityWakeLock()
        WakeLockManager.getInstance().releaseWifiHighPerfLock()
        WakeLockManager.getInstance().releasePartialWakeLock()
        WakeLockManager.getInstance().releaseFullWakeLock()

        EventBus.getDefault().removeStickyEvent(SCCallEvent::class.java)
    }
}
