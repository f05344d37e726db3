/*
 * Runs the startup sequence. A helper thread waits for the SIP handler, hands it to the client,
 * subscribes, registers and starts presence. Meanwhile the calling thread starts contact sync and,
 * when allowed, the friends, session, history, calls-board and invite refreshes, passing each a
 * ThreadListener. initThreadIds holds the pending work: TYPE_FRIENDS, added at construction, and
 * the helper thread's id. When both have been removed, onProcessFinished marks the client
 * initialized. It posts the finished and online events only if SIP is ready and dispose() has not
 * run. dispose() clears the listener and the client, so later callbacks are dropped and client
 * calls do nothing.
 */
package com.belmevia.sdk.b.c.refresh

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.R
import com.belmevia.sdk.sip.AndroidSipHandler
import com.belmevia.sdk.sip.SipConnectionHandler
import com.belmevia.sdk.sip.SipMediator
import com.belmevia.sdk.lib.util.ThreadCallback
import com.belmevia.sdk.pub.broadcast.RegistrationGuard
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource
import com.belmevia.sdk.pub.common.SCOnlineStatus
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.core.SCVisibilityManager
import com.belmevia.sdk.pub.eventbus.events.SCFinishedInitializationEvent
import com.belmevia.sdk.pub.eventbus.events.SCStatusChangeEvent
import com.belmevia.sdk.thirdparty.eventbus.EventBus
import java.lang.ref.WeakReference
import java.util.Properties

/**
 * Executes several sub-threads like:
 *
 *
 * * Init SipHandler
 * * Subscribe for presence
 * * Refresh contacts and friends
 * * Refresh full history (messages, calls, missed...)
 * * Refresh settings
 * * Refresh open invites
 *
 */
class InitThread
/**
 * Constructor initializing the Mediator Client
 * @param client The Mediator Client
 * @param sh The SIP handler
 */
(
    client: SipMediator,
    sh: AndroidSipHandler,
    /** If this is true no refreshes are started  */
    private val noRefresh: Boolean
) : Runnable, ThreadCallback {

    /** Sip Mediator, cleared on dispose  */
    private var client: SipMediator? = client

    /** Can handle SIP-Protocol  */
    val sipHandler: AndroidSipHandler = sh

    /** Ids of threads being currently executed indicating that a process is running  */
    private val initThreadIds = HashSet<Int>()

    /** Listener for getting notified on thread finish  */
    private var listener: ThreadListener? = null

    // Set by dispose(). Only onProcessFinished reads it, to suppress the events, and it is logged.
    private var disposed = false

    // Holds the InitThread weakly, so threads keeping this listener do not keep it reachable.
    // After clear() or collection, start callbacks are silently dropped.
    inner class ThreadListener : ThreadCallback {
        private var parentRef: WeakReference<InitThread>? = null

        constructor(parent: InitThread) {
            parentRef = WeakReference(parent)
        }

        fun clear() {
            parentRef = null
        }

        /**
         * A null thread is ignored. Otherwise the start is forwarded to InitThread.onThreadStart.
         */
        override fun onThreadStart(thread: Thread?) {
            if (thread != null) {
                val parent = parentRef?.get()
                parent?.onThreadStart(thread)
            }
        }

    }


    // After this, `client?.` calls in run() and the helper thread become no-ops. sipHandler is
    // still used.
    fun dispose() {
        Ln.d("fc_mediator", "InitThread.dispose()")
        this.disposed = true
        if(null != this.listener) this.listener?.clear()
        client = null
    }

    // Registers TYPE_FRIENDS at construction, so the set is non-empty before run() starts any
    // work.
    init {
        registerThread()
    }

    // Adding an id that is already present has no effect, because the set is a HashSet.
    fun registerThread() {
        synchronized(initThreadIds) {
            initThreadIds.add(TYPE_FRIENDS)
        }
    }

    // Called under the initThreadIds lock once the set empties. setInitialized(true) happens even
    // when the SIP handler failed to initialize. Only the events depend on that state.
    private fun onProcessFinished() {
        client?.setInitialized(true)
        val isInitialized = sipHandler.isInitialized
        C2CallSdk.instance()
            .writeServerLog("InitThread.onProcessFinished() - SipHandler initialized: %b",
                isInitialized)
        C2CallSdk.instance().pushServerLog()

        if (!isInitialized) return

        if (!disposed) {
            EventBus.getDefault().post(SCFinishedInitializationEvent())
            EventBus.getDefault().post(SCStatusChangeEvent(SCEventSource.APP,
                SCOnlineStatus.Online))
        }

    }


    // Synchronized on this instance, so concurrent run() calls execute one after another.
    @Synchronized override fun run() {
        Ln.d("fc_mediator",
            "Init...")
        try {
            Thread.currentThread().name = "InitThread"

            val threadListener = ThreadListener(this)
            listener = threadListener


            // The helper thread's id is added to initThreadIds before it starts, and that id is
            // removed in its finally block. The process counts as finished only after both this id and
            // TYPE_FRIENDS have left the set.
            val runnable = Runnable {
                // The helper's own id, truncated to Int. It is the same value added to the set
                // before start(), so the removal in finally matches it.
                val threadId = Thread.currentThread().id.toInt()

                try {
                    C2CallSdk.instance().writeServerLog("Wait for init....")
                    // Blocks until the handler reports initialized or the wait ends. Registration
                    // is skipped when this returns false.
                    val isInitialized = sipHandler.waitForInit(120)
                    C2CallSdk.instance().writeServerLog("Wait for init.... - done: " + isInitialized)
                    // Init SIP handler
                    if(isInitialized) {
                        client?.setSipHandler(sipHandler)

                        SipConnectionHandler.getInstance().subscribe()

                        sipHandler.register(RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL,
                            false)
                    }

                    if (!noRefresh) {
                        client?.startPresenceThread()
                    }


                } catch (e: Exception) {
                    C2CallSdk.instance().writeServerLog("Error init....:" + e.message)
                    e.printStackTrace()
                } finally {
                    C2CallSdk.instance().writeServerLog("Wait for init.... - finished!")
                    // Always removes the helper's id, even after an exception, so a failed init
                    // still lets the process finish.
                    onThreadFinished(threadId)
                }
            }

            val helperThread = Thread(runnable)
            // Added before start() so the helper cannot finish and remove its id before the id is
            // in the set.
            synchronized(initThreadIds) { initThreadIds.add(helperThread.id.toInt()) }
            helperThread.start()

            client?.startContactSync(threadListener)

            val sdk: C2CallSdk? = C2CallSdk.instance()
            // Defaults to 11 when there is no SDK instance or no value. That default passes the `>
            // 10` check, so refreshes run. A value of 5 would skip all of them.
            val pushInterval = sdk?.pushHandler?.lastCallNotification() ?: 11
            if (!noRefresh && pushInterval > 10) {
                // Compared ignoring case, so "TRUE" also enables recall.
                val enableRecall1: Boolean = "true".equals(C2CallSdk.context().getString(
                    R.string.sc_enable_message_recall), true)
                val localListener = listener
                if (localListener != null) {
                    client?.refreshFriends(localListener)
                    client?.startSessionCheck(localListener)

                    val visMgr: SCVisibilityManager? = SCVisibilityManager.instance()
                    // Falls back to 30 days when there is no visibility manager.
                    val nDaysRefreshMessageHistory: Int =
                        if (visMgr == null) 30 else visMgr.maxDaysForDataRefresh()

                    // True only for a non-default window. For example, 7 days gives true and 30
                    // days gives false.
                    val enableRecall2 = nDaysRefreshMessageHistory != 30
                    client?.refreshHistory(localListener, enableRecall1, enableRecall2,
                        nDaysRefreshMessageHistory)
                    client?.refreshCallsBoard(localListener, enableRecall2,
                        nDaysRefreshMessageHistory)
                    client?.refreshOpenInvites(localListener)
                    client?.startPresenceService()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Maps a finished thread to the type id registered for it.
     */
    private fun threadType(thread: Thread): Int {
        // A RefreshProfileTask maps to TYPE_FRIENDS, the id registered in init. Any thread type
        // not listed maps to -1, which is never added, so its removal changes nothing.
        if (thread is RefreshProfileTask) {
            return TYPE_FRIENDS
        } else if (thread is FriendsThread) {
            return TYPE_FRIENDS_EXTRA
        } else if (thread is FriendsExtraThread) {
            return TYPE_PRESENCE
        } else if (thread is MessageHistoryThread) {
            return TYPE_HISTORY
        } else if (thread is CallsBoardThread) {
            return TYPE_BOARD
        }
        return -1
    }

    // The argument is either a type id or the helper's thread id. If the set is already empty, the
    // method returns early, so onProcessFinished fires at most once per emptying. Removing an
    // absent id leaves the set unchanged.
    fun onThreadFinished(type: Int) {
        Ln.d("fc_mediator", "InitThread finished: %d / disposed: %b", type, disposed)

        synchronized(initThreadIds) {


            if (initThreadIds.isEmpty()) {
                Ln.d("fc_mediator", "InitThread finished: Warning! Thread already finished - %d", type)
                return
            }

            initThreadIds.remove(type)

            if (initThreadIds.isEmpty()) {
                Ln.d("fc_mediator", "InitThread finished: No more unfinished threads")
                onProcessFinished()
            }

        }


    }

    // A listener-reported thread removes its mapped id when it starts, not when it ends.
    override fun onThreadStart(thread: Thread) {
        onThreadFinished(threadType(thread))
    }

    companion object {

        private val TYPE_INIT = 6

        private val TYPE_FRIENDS = 1
        private val TYPE_FRIENDS_EXTRA = 2
        private val TYPE_PRESENCE = 3
        private val TYPE_HISTORY = 4
        private val TYPE_BOARD = 5
        private val TYPE_RELATIONS = 6

        private val NO_THREAD = -1L

        private val DEFAULT_PROPERTIES: Properties = Properties()

        init {
            DEFAULT_PROPERTIES.put("STATUS", "ONLINE")
        }


    }
}
