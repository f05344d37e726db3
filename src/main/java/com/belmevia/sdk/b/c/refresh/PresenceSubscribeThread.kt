/*
 * Keeps an instant-presence SIP subscription alive. run() loops while active: it stops if the
 * "sc_services_started" preference is false, otherwise calls sendSubscribe() and waits
 * intervalSeconds on lock. setActive notifies lock, so a stop wakes either wait at once.
 * sendSubscribe() waits for registration, pauses up to 5 s, then refreshes the current dialog or
 * creates a new one. run() and sendSubscribe() are both synchronized on this thread object, so
 * while run() loops, a call from another thread waits until run() returns.
 */
package com.belmevia.sdk.b.c.refresh

import com.telnevex.sip.SipHandler
import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.prefs.GlobalPrefs
import com.belmevia.sdk.sip.SipMediator
import javax.sip.Dialog
import javax.sip.DialogState

/**
 * Thread that periodically subscribes for instant presence.
 */
class PresenceSubscribeThread
/**
 * Constructor
 */
(
    /** The interval. */
    private val intervalSeconds: Int) : Thread() {

    /** The dialog.  */
    private var dialog: Dialog? = null

    /** The active.  */
    private var active: Boolean = true

    /** The lock.  */
    private val lock = Object()


    /**
     * Sets the active.
     *
     * @param active the new active
     */
    fun setActive(active: Boolean) {
        Ln.d("fc_mediator", "InstantPresenceSubscribeThread.setActive() - this: %s, %b", this,
            active)

        // notifyAll wakes the interval wait in run() and the 5-second pause in sendSubscribe(), so
        // a stop applies without waiting out the timeout.
        synchronized(lock) {
            this.active = active
            lock.notifyAll()
        }
    }

    @Synchronized
    override fun run() {
        try {
            // True from construction, so a setActive(false) made before run() began ends the loop.
            while (active) {
                Ln.d("fc_mediator",
                    "InstantPresenceSubscribeThread.run() - Subscribing for instant presence... - thread: %s, this: %s",
                    Thread.currentThread(), this)

                // With no GlobalPrefs instance, the services check is skipped and subscribing
                // continues.
                if (null != GlobalPrefs.getInstance()) {
                    // A missing key counts as running.
                    val areRunning = GlobalPrefs.getInstance().getBoolean("sc_services_started", true)

                    Ln.d("fc_mediator",
                        "InstantPresenceSubscribeThread.run() - services running: %b",
                        areRunning
                    )
                    if (!areRunning) {
                        Ln.d("fc_mediator",
                            "InstantPresenceSubscribeThread.run() - services are not running -> stop this, too")
                        active = false
                        break
                    }
                }

                sendSubscribe()
                // Skips the wait if a stop already arrived. For an interval of 60, the wait is
                // 60000 ms unless setActive wakes it.
                synchronized(lock) { if (active) lock.wait((intervalSeconds * 1000).toLong()) }
                Ln.d("fc_mediator",
                    "InstantPresenceSubscribeThread.run() - Subscribing for instant presence... done. active: %b - thread: %s",
                    active, Thread.currentThread())
            }
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } finally {
            // Marks the thread inactive however the loop ends, including by interruption.
            active = false
        }
    }

    /**
     * Sends a new presence subscription or refreshes the current one.
     */
    @Synchronized fun sendSubscribe() {
        try {
            val sipHandler = SipMediator.getSipHandler()

            // Returns without subscribing. run() then waits a full interval before trying again.
            if (sipHandler == null || !sipHandler.isInitialized) {
                Ln.w("fc_tmp", "* * * Warning: InstantPresenceSubscribeThread.sendSubscribe() - SipHandler is not initialized!")
                return
            }

            sipHandler.waitForRegister()
            // An extra pause of up to 5000 ms after registration, cut short by setActive. A stop
            // during the pause skips subscribing.
            synchronized(lock) { if (active) lock.wait(5 * 1000L) }
            if (!active) {
                return
            }

            /* short intervals subscribe for 330 seconds */
            var seconds = intervalSeconds
            // For example, an interval of 60 gives 90 < 300, so 330 s is used. An interval of 270
            // gives 300, so 270 stays.
            if (seconds + 30 < 300) {
                seconds = 330
            }

            Ln.d("fc_mediator",
                "InstantPresenceSubscribeThread.sendSubscribe - thread: %s",
                Thread.currentThread())

            // An existing non-terminated dialog is refreshed. A failed refresh or a terminated
            // dialog falls back to createDialog.
            if (null != dialog) {   // refresh
                if (dialog?.state != DialogState.TERMINATED) {
                    Ln.d("fc_mediator",
                        "InstantPresenceSubscribeThread.sendSubscribe() - Dialog is not terminated -> refresh.")
                    val res = sipHandler.refreshSubscribe(seconds, dialog)
                    if (!res) {
                        createDialog(seconds, sipHandler)
                    }
                } else {
                    createDialog(seconds, sipHandler)
                }
            } else {
                createDialog(seconds, sipHandler)
            }

        } catch (e: InterruptedException) {
            // An interrupted wait keeps the interrupt flag, so the loop in run() ends.
            e.printStackTrace()
            Thread.currentThread().interrupt()
        } catch (e: Exception) {
            // Any other failure is printed and leaves the loop in run() going.
            e.printStackTrace()
        }

    }

    // Deletes the old dialog first and ignores errors from that. If sendSubscribe throws, dialog
    // keeps its previous value and the next round checks its state again.
    private fun createDialog(seconds: Int, sipHandler: SipHandler) {
        Ln.d("fc_mediator",
            "InstantPresenceSubscribeThread.sendSubscribe - Dialog is invalid -> create a new one. (sipHandler: %s)",
            sipHandler)

        if(null != dialog) {
            try {
                dialog?.delete()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        try {
            dialog = sipHandler.sendSubscribe(seconds)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    init {
        Ln.d("fc_mediator", "InstantPresenceSubscribeThread.<init> - done")
    }

}
